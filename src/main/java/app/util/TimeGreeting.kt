/*
 * Picks a seasonal greeting from today's month and day, and formats the current time into a string
 * for file names, both using the default time zone.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeGreeting {

    /**
     * Calendar.MONTH is zero-based, so months are compared with Calendar constants. December 20 to
     * 27 gives Christmas, December 28 onward and January 1 to 3 give New Year, and November 18 to
     * 23 gives Thanksgiving. Any other day returns "Happytime".
     */
    @JvmStatic
    fun getHolidayGreeting(): String {
        var holidayGreetings = "Happytime"
        var month: Int
        val calendar = Calendar.getInstance()
        month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        when (month) {
            Calendar.JANUARY -> {
                if (day <= 3) {
                    holidayGreetings = "Happy New Year"
                }
            }
            Calendar.DECEMBER -> {
                if ((20 <= day) && (27 >= day)) {
                    holidayGreetings = "Merry Christmas"
                }
                else if (day >= 28) {
                    holidayGreetings = "Happy New Year"
                }
            }
            Calendar.NOVEMBER -> {
                if ((18 <= day) && (23 >= day)) {
                    holidayGreetings = "Happy Thanksgiving Day"
                }
            }
            else -> {}
        }
        return holidayGreetings
    }

    /**
     * Locale.US keeps the digits ASCII, so the name sorts in time order.
     */
    fun getTimestampFileName(): String {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        return sdf.format(Date())
    }
}
