/*
 * Wraps one named private SharedPreferences file with typed put and get helpers. The file and its
 * editor open lazily on first use. put returns the same wrapper, so writes chain, as in put("a",
 * 1).put("b", true).
 */
package com.branora.bfwsapp.util

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesUtil(context: Context, filename: String) {
    companion object {
        /**
         * Builds a new wrapper on each call; nothing is cached.
         */
        fun instance(context: Context,filename: String): SharedPreferencesUtil {
            return SharedPreferencesUtil(context,filename)
        }
    }

    val preferences: SharedPreferences by lazy { context.getSharedPreferences(filename, Context.MODE_PRIVATE) }
    val editor: SharedPreferences.Editor by lazy { preferences.edit() }

    /**
     * Each recognised type is written and applied at once through the one shared editor; a value
     * of any other type is skipped without error, and the wrapper is still returned.
     */
    fun put(key: String, value: Any): SharedPreferencesUtil {
        when (value) {
            is Int -> editor.putInt(key, value).apply()
            is Float -> editor.putFloat(key, value).apply()
            is Boolean -> editor.putBoolean(key, value).apply()
            is String -> editor.putString(key, value).apply()
            is Long -> editor.putLong(key, value).apply()
        }
        return this
    }

    fun boolean(key: String, defaultValue: Boolean = false): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun string(key: String, default: String = ""): String {
        return preferences.getString(key, default) ?: default
    }

    fun int(key: String, defaultValue: Int = -1): Int {
        return preferences.getInt(key, defaultValue)
    }

    fun float(key: String, defaultValue: Float = -1F): Float {
        return preferences.getFloat(key, defaultValue)
    }

    fun long(key: String, defaultValue: Long = -1L): Long {
        return preferences.getLong(key, defaultValue)
    }

}
