package com.dorreria.mall.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.jjl.app.config.glide.BaseGlideApp
import com.dorreria.mall.R
import com.dorreria.mall.bean.Commodity
import com.dorreria.mall.ui.CommodityDetailsUI

/**
 * The goods grid cell: picture, name, price and the struck-out original price. A tap opens the
 * goods' details.
 */
open class BaseCommodityAdapter(context: Context) : BaseRecyclerAdapter<Commodity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_commodity, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
        BaseGlideApp.load(mContext, bean.picture, holder.itemView.findViewById<ImageView>(R.id.ivCommodityPicture))
        holder.itemView.findViewById<TextView>(R.id.tvCommodityName).text = bean.name
        holder.itemView.findViewById<TextView>(R.id.tvCommodityPrice).text = mContext.getString(R.string.dollar) + (bean.salesPrice ?: "")
        val tvOriginal = holder.itemView.findViewById<TextView>(R.id.tvCommodityOriginalPrice)
        if (bean.originalPrice.isNullOrEmpty() || bean.originalPrice == bean.salesPrice) {
            tvOriginal.visibility = View.GONE
        } else {
            tvOriginal.visibility = View.VISIBLE
            tvOriginal.text = mContext.getString(R.string.dollar) + bean.originalPrice
            tvOriginal.paintFlags = tvOriginal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.itemView.setOnClickListener { CommodityDetailsUI.start(mContext, bean.goodsId) }
    }
}
