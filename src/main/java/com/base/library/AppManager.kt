package com.base.library

import android.app.Activity

/**
 * The open screens, oldest first (BaseUI adds and removes itself).
 */
object AppManager {
    @JvmField
    val activitys: MutableList<Activity> = mutableListOf()
}
