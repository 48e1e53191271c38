/*
 * Inflates one estate_item_house row per house and fills its three text views from the bean's
 * fields.
 */
package com.dorreria.estate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.dorreria.estate.R
import com.dorreria.estate.bean.HouseBean

/**
 * Rows of houses: title, info and price.
 */
class HouseListAdapter(context: Context) : BaseRecyclerAdapter<HouseBean.House>(context) {

    /**
     * The row is inflated against parent without attaching, so the RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.estate_item_house, parent, false))

    override fun onBindViewHolder(holder: RecyclerHolder, bean: HouseBean.House) {
        holder.setText(R.id.tvTitle, bean.title)
        holder.setText(R.id.tvInfo, bean.info)
        // price is set as the bean's string as it is, with no formatting added.
        holder.setText(R.id.tvPrice, bean.price)
    }
}
