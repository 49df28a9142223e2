/*
 * Extensions that show a toast from a string or a string resource id, short by default. They use
 * the application context, so the toast holds no reference to the calling Activity or Service.
 */
package com.branora.library.expand

import android.app.Service
import android.content.Context
import android.widget.Toast

fun Context.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, msg, duration).show()
}

fun Context.toast(res: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, res, duration).show()
}

/**
 * Service is itself a Context, and these overloads do the same as the Context ones.
 */
fun Service.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, msg, duration).show()
}

fun Service.toast(res: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(applicationContext, res, duration).show()
}
