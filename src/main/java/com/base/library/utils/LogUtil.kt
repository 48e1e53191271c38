/*
 * Passes error messages straight to Android's Log.e, under the given tag.
 */
package com.base.library.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
