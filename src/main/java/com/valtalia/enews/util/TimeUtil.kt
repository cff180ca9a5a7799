/*
 * Formats dates and times as strings: a date a given number of years from today, today's date, the
 * current timestamp, and a millisecond count shown as a clock time.
 */
package com.valtalia.enews.util

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtil {

    /**
     * Uses getDefaultNextYearDate, so a negative yearAhead gives a past date. With yearAhead 1 you
     * get today's date one year on, as yyyy-MM-dd.
     */
    @JvmStatic
    fun getTimeForward(yearAhead: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(getDefaultNextYearDate(yearAhead))

    @JvmStatic
    fun getFormattedTimeFromMillis(millis: Long): String {
        val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // Formatting in GMT makes the millis read as an elapsed time. For example, 3,723,000 ms
        // gives "01:02:03", and 90,000,000 ms (25 h) wraps to "01:00:00".
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        return dateFormat.format(millis)
    }

    @JvmStatic
    fun getTodayDateString(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @JvmStatic
    fun getDefaultNextYearDate(yearAhead: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Calendar.add clamps invalid days, so Feb 29 plus one year becomes Feb 28.
        calendar.add(Calendar.YEAR, yearAhead)
        return calendar.time
    }

    /**
     * Timestamp.toString gives local time as yyyy-mm-dd hh:mm:ss.fffffffff.
     */
    val currentTimeStamp: String get() = Timestamp(System.currentTimeMillis()).toString()

}
