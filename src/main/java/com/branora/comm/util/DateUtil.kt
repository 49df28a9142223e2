package com.branora.comm.util

import com.branora.bfydapp.ble.BlueDataUtil
import com.branora.library.comm.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Date helpers in the callers' argument order, on top of library.comm.DateFormat: a source that
 * fails to parse reads as now.
 */
object DateUtil {

    fun dateFormat(format: String, date: Date): String = DateFormat.format(date, format)

    fun dateFormat(toFormat: String, source: String?, fromFormat: String): String =
            DateFormat.format(fromFormat, toFormat, source ?: "")

    /**
     * The source's format is taken as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd",
     * the first that parses.
     */
    fun dateFormat(toFormat: String, source: String?): String {
        val fromFormat = listOf(DateFormat.yyyy_MM_dd_HH_mm_ss, DateFormat.yyyy_MM_dd_HH_mm)
                .firstOrNull { runCatching { DateFormat.format(it).parse(source) }.isSuccess } ?: DateFormat.yyyy_MM_dd
        return dateFormat(toFormat, source, fromFormat)
    }

    fun parseDate(format: String, source: String?): Date = DateFormat.parse(source ?: "", format)

    /**
     * Today plus offset days, as "yyyy-MM-dd".
     */
    fun getDate(offset: Int): String {
        val calendar = instance()
        calendar.add(Calendar.DAY_OF_MONTH, offset)
        return dateFormat(DateFormat.yyyy_MM_dd, calendar.time)
    }

    fun instance(): Calendar = Calendar.getInstance()

    /**
     * True if date is after other; equal dates give false.
     */
    fun isAfter(date: String?, other: String?, format: String): Boolean =
            parseDate(format, date).after(parseDate(format, other))

    /**
     * The day of date at hour:minute:second.
     */
    fun date(date: Date, hour: Int, minute: Int, second: Int): Date {
        val calendar = instance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, second)
        return calendar.time
    }

    /**
     * The Calendar field of date, e.g. Calendar.YEAR.
     */
    fun getTime(date: Date, field: Int): Int {
        val calendar = instance()
        calendar.time = date
        return calendar.get(field)
    }

    /**
     * The number of days in month (1 to 12) of year.
     */
    fun monthOfDayCount(year: Int, month: Int): Int {
        val calendar = instance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * Minutes since midnight as "HH:mm": 1290 gives "21:30".
     */
    fun timeFormat(minutes: Int): String = String.format("%02d:%02d", minutes / 60 % 24, minutes % 60)

    /**
     * Minutes from start to end, across midnight when end is earlier (bedtime to wake time).
     */
    fun dateDiffer(start: Int, end: Int): Int = (end - start + 1440) % 1440

    fun timeFormatChina(minutes: Int): String = BlueDataUtil.timeFormatChina(minutes)
}
