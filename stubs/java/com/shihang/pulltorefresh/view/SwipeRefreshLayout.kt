// Stands in for the pull-to-refresh library's SwipeRefreshLayout: the support SwipeRefreshLayout plus the calls the app makes.
package com.shihang.pulltorefresh.view

import android.content.Context
import android.util.AttributeSet
import android.support.v4.widget.SwipeRefreshLayout as SupportSwipeRefreshLayout

class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SupportSwipeRefreshLayout(context, attrs) {

    private var refreshListener: SupportSwipeRefreshLayout.OnRefreshListener? = null

    override fun setOnRefreshListener(listener: SupportSwipeRefreshLayout.OnRefreshListener?) {
        refreshListener = listener
        super.setOnRefreshListener(listener)
    }

    /**
     * Shows or hides the refresh indicator; with [notify] a start also runs the refresh listener,
     * as a pull by hand would.
     */
    fun pullRefreshing(refreshing: Boolean, notify: Boolean) {
        isRefreshing = refreshing
        if (refreshing && notify) refreshListener?.onRefresh()
    }

    /**
     * Ends the refresh, whether it loaded ([success]) or not.
     */
    fun setRefreshResult(success: Boolean) {
        isRefreshing = false
    }
}
