package com.branora.util

import android.widget.EditText

/**
 * The text as a String; the function form of the value property in Extension.kt.
 */
fun EditText.getValue(): String = value
