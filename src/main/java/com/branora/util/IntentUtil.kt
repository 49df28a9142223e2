/*
 * Reified generic shortcuts that start an activity or service, or build an intent, for the class
 * named as T, passing the key-value pairs on to AnkoInternals. The Fragment variants use the
 * fragment's host activity as the context.
 */
package com.branora.util

import android.app.Activity
import android.app.Fragment
import android.app.Service
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(this, T::class.java, params)
}

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(activity, T::class.java, params)
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)
}

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    // Calling the fragment's own startActivityForResult sends the result to this fragment's
    // onActivityResult rather than only to the host activity.
    startActivityForResult(AnkoInternals.createIntent(activity, T::class.java, params), requestCode)
}

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartService(this, T::class.java, params)
}

inline fun <reified T : Service> Fragment.startService(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartService(activity, T::class.java, params)
}

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Any> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(activity, T::class.java, params)
