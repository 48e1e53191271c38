/*
 * Gives each item offsets that spread the border, column gaps and row gaps evenly over a grid or
 * single-column list, and paints those areas once setColor has been called. The setters store
 * sizes in fields and return the decoration for chaining; getItemOffsets reads them on every
 * layout pass. Rows that span the full width get no offsets, and first and last rows are found by
 * walking neighbouring items through the span lookup.
 */
package com.base.library.config.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.base.library.utils.DisplayUtil

/**
 * Spacing for a grid: a border around it and gaps between columns and rows, so that every
 * column gets the same width. Rows that fill the whole width (headers, footers) get none.
 * Sizes are in px except setSize (dp).
 */
class GridDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private var borderLeft = 0
    private var borderTop = 0
    private var borderRight = 0
    private var borderBottom = 0
    private var columnGap = 0
    private var rowGap = 0
    /**
     * Stays null until setColor; onDraw paints nothing while it is null.
     */
    private var paint: Paint? = null

    fun setBorder(all: Int): GridDecoration = setBorder(all, all, all, all)

    fun setBorder(left: Int, top: Int, right: Int, bottom: Int): GridDecoration {
        borderLeft = left
        borderTop = top
        borderRight = right
        borderBottom = bottom
        return this
    }

    /**
     * Gaps in dp: between columns, between rows.
     */
    fun setSize(column: Float, row: Float): GridDecoration =
        setDivider(DisplayUtil.dp2px(column), DisplayUtil.dp2px(row))

    /**
     * Gaps in px: between columns, between rows.
     */
    fun setDivider(column: Int, row: Int): GridDecoration {
        columnGap = column
        rowGap = row
        return this
    }

    /**
     * Paints the spacing in a colour (a colour resource).
     */
    fun setColor(@ColorRes colorRes: Int): GridDecoration {
        paint = Paint().apply { color = ContextCompat.getColor(context, colorRes) }
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val itemCount = state.itemCount
        val layoutManager = parent.layoutManager
        val spanCount: Int
        val lookup: GridLayoutManager.SpanSizeLookup
        val vertical: Boolean
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.spanCount
            lookup = layoutManager.spanSizeLookup
            vertical = layoutManager.orientation == RecyclerView.VERTICAL
        } else {
            spanCount = 1
            // Without a GridLayoutManager every item spans one of one column, so each item is its
            // own row; a missing or non-linear layout manager counts as vertical.
            lookup = GridLayoutManager.DefaultSpanSizeLookup()
            vertical = (layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL
        }
        val spanSize = lookup.getSpanSize(position)
        // A full-width item in a multi-column grid gets zero offsets; with one column this check
        // is skipped, so list items still get borders.
        if (spanCount > 1 && spanSize >= spanCount) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val spanIndex = lookup.getSpanIndex(position, spanCount)
        val group = lookup.getSpanGroupIndex(position, spanCount)

        // Steps back past items in the same row; the row counts as first when nothing precedes it
        // or the item before is full-width, so the row after a header takes the top border again.
        var previous = position - 1
        while (previous >= 0 && lookup.getSpanGroupIndex(previous, spanCount) == group) previous--
        val firstRow = previous < 0 || (spanCount > 1 && lookup.getSpanSize(previous) >= spanCount)
        var next = position + 1
        while (next < itemCount && lookup.getSpanGroupIndex(next, spanCount) == group) next++
        val lastRow = next >= itemCount || (spanCount > 1 && lookup.getSpanSize(next) >= spanCount)

        // Across the spans: each column's two offsets add up to the same share.
        val crossStart = if (vertical) borderLeft else borderTop
        val crossEnd = if (vertical) borderRight else borderBottom
        val crossGap = if (vertical) columnGap else rowGap
        // share is what each column gives up to spacing; start grows and end shrinks by (gap -
        // share) per span, so neighbouring offsets add up to the gap. Example: 3 spans, borders 0,
        // gap 30: share 20, spans get (0,20), (10,10), (20,0), giving 30px between columns.
        val share = (crossStart + crossEnd + (spanCount - 1) * crossGap).toFloat() / spanCount
        val start = crossStart + spanIndex * (crossGap - share)
        // An item covering several spans takes its end offset from its last span, so it also
        // covers the gaps between them.
        val lastSpan = spanIndex + spanSize - 1
        val end = share - (crossStart + lastSpan * (crossGap - share))
        // Along the scrolling direction: borders at the ends, a gap before every later row.
        val mainStart = if (firstRow) (if (vertical) borderTop else borderLeft) else (if (vertical) rowGap else columnGap)
        // Only the last row takes a bottom border; the space between rows comes from the next
        // row's start offset, so it is never doubled.
        val mainEnd = if (lastRow) (if (vertical) borderBottom else borderRight) else 0

        if (vertical) {
            // The two float offsets are rounded separately, so columns can differ in width by a
            // pixel.
            outRect.set(Math.round(start), mainStart, Math.round(end), mainEnd)
        } else {
            outRect.set(mainStart, Math.round(start), mainEnd, Math.round(end))
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val paint = paint ?: return
        val layoutManager = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = layoutManager.getDecoratedLeft(child).toFloat()
            val top = layoutManager.getDecoratedTop(child).toFloat()
            val right = layoutManager.getDecoratedRight(child).toFloat()
            val bottom = layoutManager.getDecoratedBottom(child).toFloat()
            // Full-height strips at left and right, then top and bottom strips between them, fill
            // the decorated area without painting the corners twice.
            canvas.drawRect(left, top, child.left.toFloat(), bottom, paint)
            canvas.drawRect(child.right.toFloat(), top, right, bottom, paint)
            canvas.drawRect(child.left.toFloat(), top, child.right.toFloat(), child.top.toFloat(), paint)
            canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), bottom, paint)
        }
    }
}
