/*
 * Converts between date strings and Date values using the SimpleDateFormat patterns held as
 * constants; the three-argument format parses with one pattern and re-renders with another.
 * Failures never throw: parse falls back to the current time and format returns an empty string.
 */
package com.branora.library.comm

import java.text.SimpleDateFormat
import java.util.Date

object DateFormat {
    val MM_ddHHmm = "MM-dd HH:mm"
    val yyyy_MM_dd = "yyyy-MM-dd"
    val yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss"
    val yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm"

    /**
     * @param fromFormat 源格式
     * @param toFormat   结果格式
     * @param source     源时间
     */
    fun format(fromFormat: String, toFormat: String, source: String): String {
        return format(parse(source, fromFormat), toFormat)
    }

    fun format(date: Date, format: String): String {
        return try {
            format(format).format(date)
        } catch (e: Exception) {
            ""
        }
    }

    fun parse(source: String, format: String): Date {
        // The current time is the result for an empty pattern or an unparsable source.
        var date = Date()
        if (format == "") {
            return date
        }
        try {
            date = format(format).parse(source)
        } catch (e: Exception) {
            /* Ignore */
        }
        return date
    }

    fun format(format: String): SimpleDateFormat {
        return SimpleDateFormat(format)
    }
}
