/*
 * Gives each list item the side borders, the first item the leading border, every later item the
 * divider before it, and the last item the trailing border, plus the divider as well when
 * footerLine(true) is set. The setters return the decoration for chaining, and their values are
 * read on every layout pass.
 */
package com.base.library.config.divider

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.base.library.utils.DisplayUtil

/**
 * Spacing for a list: a border around it and a divider gap between items (px, setSize in dp).
 * With footerLine the divider gap follows the last item too.
 */
class LinearDecoration(@Suppress("UNUSED_PARAMETER") context: Context) : RecyclerView.ItemDecoration() {
    private var borderLeft = 0
    private var borderTop = 0
    private var borderRight = 0
    private var borderBottom = 0
    private var divider = 0
    private var footer = false

    fun footerLine(show: Boolean): LinearDecoration {
        footer = show
        return this
    }

    fun setBorder(left: Int, top: Int, right: Int, bottom: Int): LinearDecoration {
        borderLeft = left
        borderTop = top
        borderRight = right
        borderBottom = bottom
        return this
    }

    fun setDivider(divider: Int): LinearDecoration {
        this.divider = divider
        return this
    }

    fun setSize(dp: Float): LinearDecoration = setDivider(DisplayUtil.dp2px(dp))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val first = position == 0
        val last = position == state.itemCount - 1
        // null marks the first item so that it takes the leading border; with a zero divider the
        // later items get 0, not the border.
        val before = if (first) null else divider
        val after = if (last && footer) divider else 0
        // Anything other than a horizontal LinearLayoutManager, including no layout manager, is
        // laid out as vertical.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) {
            outRect.set(before ?: borderLeft, borderTop, after + if (last) borderRight else 0, borderBottom)
        } else {
            outRect.set(borderLeft, before ?: borderTop, borderRight, after + if (last) borderBottom else 0)
        }
    }
}
