package util

import android.content.SharedPreferences

/**
 * The stored string, or an empty one when there is none.
 */
fun SharedPreferences.getString(key: String): String = getString(key, null) ?: ""

fun SharedPreferences.getStringOrDefault(key: String, default: String): String = getString(key, null) ?: default
