/*
 * Reads and writes single values in the app's default shared preferences; each call looks them up
 * again from the given context.
 */
package com.base.library.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Values kept between runs, in the app's default shared preferences.
 */
object PreferenceUtils {
    /**
     * The application context is preferred, so passing an activity does not tie the preferences to
     * it.
     */
    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext ?: context)

    @JvmStatic
    fun setPrefBoolean(context: Context, key: String, value: Boolean) {
        // apply writes to disk in the background.
        prefs(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getPrefString(context: Context, key: String): String? = prefs(context).getString(key, null)

    @JvmStatic
    fun setPrefString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }
}
