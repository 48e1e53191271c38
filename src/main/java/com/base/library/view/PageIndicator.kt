/*
 * Shows a centered row of dot images and marks one as current. setIndicatorIcon rebuilds every
 * dot, then setCheck sets selected and activated on the dot at the index and clears them on the
 * rest, so a state-list drawable shows which page is current.
 */
package com.base.library.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.base.library.utils.DisplayUtil

/**
 * A row of page dots; the current page's dot is selected (its drawable's selected state).
 */
class PageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * [count] dots of [drawableRes], the one at [selected] selected.
     */
    fun setIndicatorIcon(@DrawableRes drawableRes: Int, selected: Int, count: Int) {
        // Old dots go first, so repeated calls do not pile up.
        removeAllViews()
        // 3dp on each side puts 6dp between neighboring dots.
        val space = DisplayUtil.dp2px(3f)
        for (i in 0 until count) {
            val dot = ImageView(context)
            dot.setImageResource(drawableRes)
            val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(space, 0, space, 0)
            addView(dot, params)
        }
        setCheck(selected)
    }

    /**
     * An index outside 0 until childCount leaves every dot unselected.
     */
    fun setCheck(index: Int) {
        for (i in 0 until childCount) {
            val dot = getChildAt(i)
            dot.isSelected = i == index
            dot.isActivated = i == index
        }
    }
}
