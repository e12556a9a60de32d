/*
 * Adds bracket operators to SharedPreferences: an assignment writes one value through its own
 * editor, and a read picks the typed getter from the requested type. Only String, Int, Boolean,
 * Float and Long are handled; any other type throws UnsupportedOperationException on both write
 * and read.
 */
package com.bravitro.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Named and default preference files, read and written with the [] operators:
 * prefs["key"] = value and prefs["key", default].
 */
object PreferenceHelper {

    fun defaultPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun customPrefs(context: Context, name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    operator fun SharedPreferences.set(key: String, value: Any?) {
        val editor = edit()
        // A null value matches String? and goes to putString, which removes the key.
        when (value) {
            is String? -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        // apply updates the in-memory values at once and writes to disk in the background, so each
        // assignment is its own commit.
        editor.apply()
    }

    /**
     * Because T is reified, prefs["count", 0] resolves to getInt at run time. With no default, a
     * missing Int, Float or Long reads as -1, a Boolean as false and a String as null.
     */
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
        return when (T::class) {
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long ?: -1) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }
}
