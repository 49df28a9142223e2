package com.branora.util

import android.widget.EditText

/**
 * The text of edit as a String. Kept in its own file: EditTextValue.kt's extension compiles to the
 * same JVM signature.
 */
fun getValue(edit: EditText): String = edit.value
