package com.base.library.config

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores taps coming within half a second of the last one it ran.
 */
class OnMultiClickListener(private val click: (View) -> Unit) : View.OnClickListener {
    private val interval = 500L
    private var lastClick: Long? = null

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last != null && now - last in 0 until interval) return
        lastClick = now
        click(v)
    }
}
