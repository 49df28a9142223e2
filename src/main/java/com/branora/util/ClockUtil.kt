package com.branora.util

import com.branora.library.comm.JsonUtil
import java.util.Calendar

/**
 * A clock's days: seven flags, 1 = on, index 0 = Monday to 6 = Sunday, stored as JSON in fxq.
 */
object ClockUtil {

    private val names = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * The seven flags of fxq; anything else gives seven zeros.
     */
    fun getWeeks(fxq: String?): IntArray {
        val weeks = try {
            JsonUtil.gson.fromJson(fxq, IntArray::class.java)
        } catch (e: Exception) {
            null
        }
        return if (weeks != null && weeks.size == 7) weeks else IntArray(7)
    }

    /**
     * 10: only today, 9: work days, 8: weekend, 11: other days, -1: no day.
     */
    fun getWeekType(select: IntArray): Int = when {
        select.size != 7 || select.all { it == 0 } -> -1
        select.contentEquals(getCurrOfWeek()) -> 10
        select.contentEquals(intArrayOf(1, 1, 1, 1, 1, 0, 0)) -> 9
        select.contentEquals(intArrayOf(0, 0, 0, 0, 0, 1, 1)) -> 8
        else -> 11
    }

    /**
     * The names of the days on, e.g. "周一 周三".
     */
    fun day(select: IntArray): String =
            select.indices.filter { it < 7 && select[it] != 0 }.joinToString(" ") { names[it] }

    fun day(fxq: String?): String = day(getWeeks(fxq))

    /**
     * A 1 at today's index only.
     */
    fun getCurrOfWeek(): IntArray {
        val weeks = IntArray(7)
        weeks[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7] = 1
        return weeks
    }
}
