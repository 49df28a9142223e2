package com.branora.library.comm

object ValueFormat {
    fun toInt( value: String?, i: Int = 0):Int{
        // Null, empty, non-numeric or out-of-range text gives i; "42" gives 42, "4x" gives 0 by
        // default.
        return value?.let { if ("" != value) value.toIntOrNull()?:i else i }?:i

    }
}
