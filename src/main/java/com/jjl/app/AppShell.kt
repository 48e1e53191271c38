@file:JvmName("AppShell")

package com.jjl.app

import android.content.Context
import android.view.View
import com.base.library.ui.WebUI
import com.base.library.utils.PreferenceUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Runs [click] when a member is signed in; otherwise hands over to sign-in.
 */
fun View.checkLoginClick(click: () -> Unit) {
    setOnClickListener {
        if (JiaJiaLeApplication.isLogin()) {
            click()
        } else {
            JiaJiaLeApplication.getInstance().toLogin(null)
        }
    }
}

/**
 * Reads an object kept with [savePref]; null when there is none or it cannot be read.
 */
fun <T> readPref(context: Context, key: String, cls: Class<T>): T? {
    val json = PreferenceUtils.getPrefString(context, key)
    if (json.isNullOrEmpty()) return null
    return try {
        Gson().fromJson(json, cls)
    } catch (e: JsonParseException) {
        null
    }
}

/**
 * Keeps [value] as JSON under [key]; null clears it.
 */
fun savePref(context: Context, key: String, value: Any?) {
    PreferenceUtils.setPrefString(context, key, if (value == null) "" else Gson().toJson(value))
}

fun openWeb(context: Context, url: String) {
    WebUI.start(context, "详情", url)
}
