/*
 * Gives EditText a string property that reads and replaces its text.
 */
package com.branora.library.expand

import android.widget.EditText

var EditText.textValue:String
get() = text.toString()
set(value) = setText(value)
