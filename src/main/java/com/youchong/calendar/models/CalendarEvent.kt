package com.youchong.calendar.models

/** An event that createUpdateEvent inserts, or updates when eventId is set; dates are epoch milliseconds. */
class CalendarEvent(
    var eventId: String?,
    var title: String,
    var description: String,
    var startDate: Long,
    var endDate: Long,
    var location: String?,
    var url: String?,
    var isAllDay: Boolean,
    var isHasAlarm: Boolean
)
