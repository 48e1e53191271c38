package com.dorreria.mall.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * The goods grid of the home and store pages. When given, tvEmpty (a view of the list's header)
 * is shown while the list is empty.
 */
class HomeCommodityAdapter(context: Context, private val tvEmpty: View? = null) : BaseCommodityAdapter(context) {

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = updateEmpty()

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmpty()

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmpty()
        })
    }

    private fun updateEmpty() {
        tvEmpty?.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
    }
}
