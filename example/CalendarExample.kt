/*
 * Creates a local calendar, adds a recurring event with a reminder, inserts then updates a second
 * event, and prints the calendars, events and reminders tables so the stored rows can be read.
 */
package unnamed

import android.database.DatabaseUtils
import android.provider.CalendarContract
import com.youchong.calendar.models.CalendarEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The library's example, with Robolectric as the Android host and stubs/CalendarProvider as the
// device's Calendar provider: run it with `mvn -B -q test -Dtest=CalendarExample`.
@RunWith(RobolectricTestRunner::class)
class CalendarExample {
    @Test
    fun run() {
        // Registers the stub for the calendar authority, so every resolver call below reaches its
        // in-memory tables.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        val context = RuntimeEnvironment.getApplication()
        val calendarId = addCalendarAccount(context, "work", "me@example.com", "me@example.com", CalendarContract.ACCOUNT_TYPE_LOCAL, "Work")
        val start = System.currentTimeMillis()
        // 900_000 ms makes a 15-minute event, and the tests expect "ocurrences" to become the
        // rule's COUNT.
        val standup = addEvent(context, "Standup", "Weekly sync", "Room 1", start, start + 900_000, "UTC", false,
            hashMapOf("frequency" to "weekly", "interval" to 1, "ocurrences" to 10), null)
        addReminder(context, standup, 15)
        val review = CalendarEvent(null, "Review", "Sprint review", start, start + 3_600_000, "Room 2", null, false, true)
        // This call inserts because eventId is null and stores the new row's id in review, so the
        // second call updates that row.
        createUpdateEvent(context, calendarId.toString(), review, null)
        review.title = "Review (moved)"
        review.location = null
        createUpdateEvent(context, calendarId.toString(), review, null)
        for (uri in listOf(calendarUri, eventUri, reminderUri)) {
            println(uri)
            print(DatabaseUtils.dumpCursorToString(context.contentResolver.query(uri, null, null, null, null)))
        }
    }
}
