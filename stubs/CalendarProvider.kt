// Stand-in for the device's Calendar provider (CalendarContract, authority com.android.calendar),
// which Robolectric lacks: an in-memory SQLite table per uri (calendars, events, reminders).
package unnamed

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract

class CalendarProvider : ContentProvider() {
    private val db = SQLiteDatabase.create(null)

    override fun onCreate(): Boolean {
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, visible INTEGER, calendar_color INTEGER, calendar_access_level INTEGER, sync_events INTEGER, calendar_timezone, ownerAccount, canOrganizerRespond INTEGER)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, description, eventLocation, eventTimezone, eventEndTimezone, dtstart INTEGER, dtend INTEGER, allDay INTEGER, hasAlarm INTEGER, rrule, customAppUri)")
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)")
        return true
    }

    private fun table(uri: Uri) = uri.pathSegments[0]

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Only a sync adapter may create a calendar.
        if (table(uri) == "calendars" && uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER) != "true") return null
        // Stores whatever columns arrive, whereas the platform provider requires columns such as
        // dtstart and eventTimezone on events.
        val id = db.insert(table(uri), null, values)
        return if (id == -1L) null else ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
        db.update(table(uri), values, selection, selectionArgs)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * Deletes nothing and returns 0, unlike the platform provider, which removes the matching
     * rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
