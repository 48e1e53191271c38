package com.dorreria.estate.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Keeps the content of a full-screen activity above the soft keyboard: when the visible height
 * of the window changes, the content view is resized to it.
 */
class SoftKeyInputHidWidget private constructor(activity: Activity) {

    companion object {
        fun assistActivity(activity: Activity) {
            SoftKeyInputHidWidget(activity)
        }
    }

    private val childView: View = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    private val params = childView.layoutParams
    private var usableHeightPrevious = 0

    init {
        childView.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val r = Rect()
        childView.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom
        if (usableHeightNow != usableHeightPrevious) {
            val fullHeight = childView.rootView.height
            val heightDifference = fullHeight - usableHeightNow
            // More than a quarter of the screen hidden: the keyboard is up.
            params.height = if (heightDifference > fullHeight / 4) usableHeightNow
            else FrameLayout.LayoutParams.MATCH_PARENT
            childView.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }
}
