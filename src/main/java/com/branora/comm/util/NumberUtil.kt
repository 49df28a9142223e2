package com.branora.comm.util

import com.branora.library.comm.ValueFormat

object NumberUtil {

    /**
     * Same as ValueFormat.toInt: null, empty or non-numeric text gives default.
     */
    fun toInt(value: String?, default: Int = 0): Int = ValueFormat.toInt(value, default)

    fun toFloat(value: String?, default: Float = 0f): Float = value?.toFloatOrNull() ?: default

    /**
     * value as a percentage of total, from 0 to 100; 0 when total is missing or 0.
     */
    fun percent(value: String?, total: String?): Float {
        val t = toFloat(total)
        if (t == 0f) return 0f
        return Math.min(toFloat(value) * 100 / t, 100f)
    }
}
