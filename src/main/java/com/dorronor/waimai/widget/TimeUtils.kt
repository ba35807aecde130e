/*
 * Builds short labels by comparing a time with now in the device time zone.
 */
package com.dorronor.waimai.widget

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date labels for live streams.
 */
object TimeUtils {

    /** "今天 HH:mm", "昨天 HH:mm", or "MM-dd HH:mm" for an older time in milliseconds. */
    fun formatForDayAndTime(time: Long): String {
        val then = Calendar.getInstance().apply { timeInMillis = time }
        val today = Calendar.getInstance()
        val clock = SimpleDateFormat("HH:mm", Locale.CHINA).format(time)
        val sameYear = then.get(Calendar.YEAR) == today.get(Calendar.YEAR)
        // Days back from today by day of year, used only together with sameYear. Example: today is
        // day 101 and then is day 100, giving 1 and the 昨天 label.
        val days = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)
        return when {
            sameYear && days == 0 -> "今天 $clock"
            sameYear && days == 1 -> "昨天 $clock"
            else -> SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(time)
        }
    }
}
