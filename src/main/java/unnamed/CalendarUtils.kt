/*
 * Writes calendars, events and reminders into the Android calendar provider through the context's
 * ContentResolver. addCalendarAccount inserts a calendar while acting as a sync adapter, addEvent
 * and createUpdateEvent write event rows, and addReminder attaches a reminder row to an event id.
 * Both event writers turn a recurrence map into RRULE text through buildRRule. The insert paths
 * parse the new row id from the returned URI, so an id from addEvent can then be handed to
 * addReminder.
 */
package unnamed

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.util.Log
import com.youchong.calendar.models.CalendarEvent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.TimeZone

/**
 * Shared provider table URIs; calendarUri is also the base that the sync adapter URI is built on.
 */
val calendarUri: Uri = CalendarContract.Calendars.CONTENT_URI

val eventUri: Uri = CalendarContract.Events.CONTENT_URI

val reminderUri: Uri = CalendarContract.Reminders.CONTENT_URI


fun addCalendarAccount(context: Context, name: String, accountName: String, ownerAccount: String, accountType: String, calendarDisplayName: String): Long {

    val timeZone = TimeZone.getDefault()

    val cv = ContentValues()

    cv.put(CalendarContract.Calendars.NAME, name)

    cv.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName)

    cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)

    cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName)

    cv.put(CalendarContract.Calendars.VISIBLE, 1)

    cv.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)

    cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)

    cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1)

    cv.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)

    cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount)

    cv.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

    // Marking the caller as a sync adapter for this account name and type lets the provider accept
    // a new calendar row tied to that account.
    val syncAdapterUri = calendarUri.buildUpon()

        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")

        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)

        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)

        .build()

    val result = context.contentResolver.insert(syncAdapterUri, cv)

    // A null URI means the insert failed, reported as -1 instead of a row id.
    return if (result == null) -1 else ContentUris.parseId(result)

}

fun addReminder(context: Context, eventId: String?, minutes: Long) {

    val contentResolver = context.contentResolver

    val values = ContentValues()

    values.put(CalendarContract.Reminders.EVENT_ID, eventId)

    values.put(CalendarContract.Reminders.MINUTES, minutes)

    // METHOD_ALERT asks for an on-device alert that fires the given number of minutes before the
    // event starts.
    values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)

    contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)

}

fun addEvent(context: Context,
             title: String, desc: String,
             loc: String, start: Long,
             end: Long, timeZone: String?, allDay: Boolean, recurrence: HashMap<String, Any>?,invites:String?): String? {

    val values = ContentValues()

    values.put(CalendarContract.Events.TITLE, title)

    values.put(CalendarContract.Events.DESCRIPTION, desc)

    values.put(CalendarContract.Events.EVENT_LOCATION, loc)

    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone)

    values.put(CalendarContract.Events.EVENT_END_TIMEZONE, timeZone)

    values.put(CalendarContract.Events.DTSTART, start)

    values.put(CalendarContract.Events.DTEND, end)

    // Every event from this function goes into the calendar with row id 1.
    values.put(CalendarContract.Events.CALENDAR_ID, 1)

    values.put(CalendarContract.Events.ALL_DAY, allDay)


    // Without a recurrence map no RRULE is written, so the event happens once.
    if (recurrence != null)

        values.put(CalendarContract.Events.RRULE, buildRRule(recurrence))

    val uri = context.contentResolver.insert(eventUri, values)

    // Returns null when the provider did not create a row, otherwise the new id as text.
    if (uri == null) return null

    return ContentUris.parseId(uri).toString()

}

// Uses the given rRule, otherwise builds one from frequency, interval, count and end date
private fun buildRRule(recurrence: HashMap<String, Any>): String? {
    // A ready-made "rRule" string takes priority, and the other keys are then ignored.
    var rRule = recurrence["rRule"] as String?
    println("onMethodCall buildRRule=$rRule")
    if (rRule == null) {
        println("onMethodCall buildRRule....aaaaaaaa")
        rRule = ""
        // For example, frequency "weekly", interval 2 and ocurrences 5 give
        // "FREQ=WEEKLY;INTERVAL=2;COUNT=5;".
        val frequency = recurrence["frequency"] as String?
        if (frequency != null) rRule += "FREQ=" + frequency.uppercase() + ";"
        // The interval key is required here: if it is missing, the cast throws.
        rRule += "INTERVAL=" + recurrence["interval"] as Int + ";"
        val occurrences = recurrence["ocurrences"] as Int?
        if (occurrences != null) rRule += "COUNT=" + occurrences + ";"
        val endDate = recurrence["endDate"] as Long?
        if (endDate != null) {
            val date = Date(endDate)
            // The end date is formatted in the default time zone with no zone suffix, so epoch 0
            // on a UTC device becomes "UNTIL=19700101T000000;".
            rRule += "UNTIL=" + SimpleDateFormat("yyyyMMdd'T'HHmmss").format(date) + ";"
        }
    }
    return rRule
}

fun createUpdateEvent(context: Context,calendarId:String,event: CalendarEvent,recurrence: HashMap<String, Any>?){

    val cr = context.contentResolver

    val values = ContentValues()

    // Event times are tagged with the device's current default time zone.
    val timeZone = Calendar.getInstance().timeZone.id

    val eventID = event.eventId


        values.put(CalendarContract.Events.DTSTART, event.startDate)

        values.put(CalendarContract.Events.DTEND, event.endDate)

        values.put(CalendarContract.Events.TITLE, event.title)

        values.put(CalendarContract.Events.DESCRIPTION, event.description)

        values.put(CalendarContract.Events.CALENDAR_ID, calendarId)

        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone)

        values.put(CalendarContract.Events.ALL_DAY, event.isAllDay)

        values.put(CalendarContract.Events.HAS_ALARM, event.isHasAlarm)


        if(event.location!=null){

            values.put(CalendarContract.Events.EVENT_LOCATION, event.location)

        }

        if(event.url!=null){

            values.put(CalendarContract.Events.CUSTOM_APP_URI, event.url)

        }


        if (recurrence != null) values.put(CalendarContract.Events.RRULE, buildRRule(recurrence))

        try {


            // A null eventId means a new event. After the insert, the new row id is written back
            // into the event object. Otherwise, update only touches a row that matches both the
            // calendar id and the event id.
            if (eventID == null) {

                val uri = cr.insert(CalendarContract.Events.CONTENT_URI, values)

                // If the insert returns null, the !! operators throw, and the catch below handles
                // it.
                event.eventId = "" + uri!!.lastPathSegment!!.toLong()

            } else

                cr.update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events.CALENDAR_ID+" = ? AND "+CalendarContract.Events._ID+" = ?", arrayOf(calendarId, eventID))

        }catch (e: java.lang.Exception){

            // Failures are only logged, so the caller gets no error and eventId stays null.
            Log.e("XXX",e.message ?: e.toString())


        }
}
