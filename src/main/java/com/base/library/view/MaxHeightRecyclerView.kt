/*
 * Caps the list's height: with a positive maxHeight, onMeasure swaps the parent's height spec for
 * AT_MOST maxHeight. So the list wraps its rows up to that size and scrolls beyond it.
 */
package com.base.library.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A RecyclerView that grows with its rows up to [setMaxHeight] pixels, then scrolls.
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    private var maxHeight = 0

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        // Measures again so the new cap takes effect.
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // A maxHeight of 0 or less turns the cap off.
        val spec = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightSpec
        super.onMeasure(widthSpec, spec)
    }
}
