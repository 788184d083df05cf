/*
 * Checks the calendar helpers against an in-memory provider that setUp registers again before each
 * test. The tests cover calendar creation as a sync adapter, recurrence rules built from a map or
 * passed through unchanged, reminder rows, and createUpdateEvent's insert-then-update cycle,
 * including a refused insert and an update under the wrong calendar. Each test reads its results
 * back through rows.
 */
package unnamed

import android.content.ContentProvider
import android.content.ContentValues
import android.database.DatabaseUtils
import android.net.Uri
import android.provider.CalendarContract
import com.youchong.calendar.models.CalendarEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLog
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CalendarUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Pins the default zone to UTC, so the expected eventTimezone and the UNTIL time do not
        // depend on the machine running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
    }

    /**
     * Copies every row, in _id order, into ContentValues until the cursor runs out. The use block
     * closes the cursor, and the !! fails the test if the provider gives no cursor.
     */
    private fun rows(uri: Uri): List<ContentValues> = context.contentResolver.query(uri, null, null, null, "_id")!!.use { c ->
        generateSequence { if (c.moveToNext()) ContentValues().also { DatabaseUtils.cursorRowToContentValues(c, it) } else null }.toList()
    }

    /**
     * The null eventId makes createUpdateEvent insert.
     */
    private fun event(location: String?) = CalendarEvent(null, "Review", "Sprint", 1000, 2000, location, null, false, true)

    @Test
    fun addCalendarAccountInsertsAsSyncAdapter() {
        val id = addCalendarAccount(context, "work", "me", "owner", CalendarContract.ACCOUNT_TYPE_LOCAL, "Work")
        // This row can exist only if the helper's insert URI marked the caller as a sync adapter,
        // because the stub refuses any other calendar insert.
        val row = rows(calendarUri).single()
        assertEquals(id.toString(), row.getAsString("_id"))
        assertEquals("me", row.getAsString("account_name"))
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, row.getAsString("account_type"))
        assertEquals("Work", row.getAsString("calendar_displayName"))
    }

    @Test
    fun addEventBuildsRRuleFromMap() {
        // 1798804800000 ms is exactly twelve hours past a UTC midnight, which gives T120000 in the
        // expected UNTIL. Each map entry is expected to become one upper-cased KEY=value; part.
        val id = addEvent(context, "Standup", "Sync", "Room", 1000, 2000, "UTC", false,
            hashMapOf("frequency" to "weekly", "interval" to 2, "ocurrences" to 5, "endDate" to 1798804800000L), null)
        val row = rows(eventUri).single()
        assertEquals(id, row.getAsString("_id"))
        assertEquals("1", row.getAsString("calendar_id"))
        assertEquals("Standup", row.getAsString("title"))
        assertEquals("FREQ=WEEKLY;INTERVAL=2;COUNT=5;UNTIL=20270101T120000;", row.getAsString("rrule"))
    }

    @Test
    fun addEventTakesGivenRRuleAsIs() {
        // An rRule entry is expected to win over frequency and interval and to be stored
        // unchanged.
        addEvent(context, "Standup", "Sync", "Room", 1000, 2000, "UTC", false,
            hashMapOf("rRule" to "FREQ=DAILY;COUNT=3", "frequency" to "weekly", "interval" to 2), null)
        assertEquals("FREQ=DAILY;COUNT=3", rows(eventUri).single().getAsString("rrule"))
    }

    @Test
    fun addReminderAddsAlert() {
        // Event 7 need not exist, because the stub has no foreign keys. The method is stored as an
        // integer, so it is compared as a string.
        addReminder(context, "7", 15)
        val row = rows(reminderUri).single()
        assertEquals("7", row.getAsString("event_id"))
        assertEquals("15", row.getAsString("minutes"))
        assertEquals(CalendarContract.Reminders.METHOD_ALERT.toString(), row.getAsString("method"))
    }

    @Test
    fun createUpdateEventInsertsThenUpdatesSameRow() {
        val event = event("Room 2")
        createUpdateEvent(context, "3", event, null)
        assertEquals(rows(eventUri).single().getAsString("_id"), event.eventId)
        event.title = "Moved"
        event.location = null
        // This call updates the row with the stored id. A null location is expected to keep the
        // earlier value rather than clear it.
        createUpdateEvent(context, "3", event, null)
        val row = rows(eventUri).single()
        assertEquals("Moved", row.getAsString("title"))
        assertEquals("Room 2", row.getAsString("eventLocation"))
        assertEquals("UTC", row.getAsString("eventTimezone"))
        assertNull(row.getAsString("rrule"))
    }

    @Test
    fun createUpdateEventLogsRefusedInsert() {
        // Replaces the authority's provider with one whose insert returns null, so the insert is
        // refused.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun getType(uri: Uri): String? = null
        })
        val event = event(null)
        createUpdateEvent(context, "3", event, null)
        assertNull(event.eventId)
        // A refused insert leaves eventId null and logs exactly one message under XXX.
        assertEquals(1, ShadowLog.getLogsForTag("XXX").size)
    }

    @Test
    fun createUpdateEventUnderOtherCalendarChangesNothing() {
        val event = event("Room 2")
        createUpdateEvent(context, "3", event, null)
        event.title = "Moved"
        // The same eventId under calendar 4 is expected to match no row, so the original title and
        // calendar_id remain.
        createUpdateEvent(context, "4", event, null)
        val row = rows(eventUri).single()
        assertEquals("Review", row.getAsString("title"))
        assertEquals("3", row.getAsString("calendar_id"))
    }
}
