package com.branora.library.comm

object ValueFormat {
    fun toInt( value: String?, default: Int = 0):Int{
        // Null, empty, non-numeric or out-of-range text gives default; "42" gives 42, "4x" gives 0 by
        // default.
        return value?.let { if ("" != value) value.toIntOrNull()?:default else default }?:default

    }
}
