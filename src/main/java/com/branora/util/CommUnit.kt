package com.branora.util

import android.app.Activity
import android.content.Intent
import com.branora.comm.util.DateUtil
import java.util.Date

object CommUnit {

    private val months = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二")

    private var lastClick = 0L

    /**
     * value when it is not empty, else other, else "".
     */
    fun defaultValue(value: String?, other: String?): String = if (!value.isNullOrEmpty()) value else other ?: ""

    /**
     * Offers title and time to the system share sheet. head is "1", "2" or "3" for motion, sleep
     * or heart data.
     */
    fun share(activity: Activity, title: String, head: String, time: String) {
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, "$title $time")
        activity.startActivity(Intent.createChooser(intent, title))
    }

    /**
     * True if the previous call was less than interval ms ago.
     */
    fun isFastClick(interval: Long): Boolean {
        val now = System.currentTimeMillis()
        val fast = now - lastClick < interval
        lastClick = now
        return fast
    }

    /**
     * "1" to "12" (also "01") as "一" to "十二"; other text is returned as it is.
     */
    fun numberToChinese(number: String): String = months.getOrNull((number.toIntOrNull() ?: 0) - 1) ?: number

    /**
     * True if date is a day before today.
     */
    fun isBeforeDay(date: String, format: String): Boolean =
            DateUtil.dateFormat("yyyyMMdd", DateUtil.parseDate(format, date)) < DateUtil.dateFormat("yyyyMMdd", Date())

    fun floatToString(value: Float): String = String.format("%.2f", value)
}
