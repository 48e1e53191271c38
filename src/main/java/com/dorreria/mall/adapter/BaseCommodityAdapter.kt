/*
 * Binds a Commodity to the goods grid cell and opens its details on tap; HomeCommodityAdapter
 * extends it to add an empty view. The companion showOriginalPrice works on any TextView, so other
 * screens can show a struck original price the same way.
 */
package com.dorreria.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.expansion.strikeLine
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
        // A null sales price shows the currency sign alone.
        holder.itemView.findViewById<TextView>(R.id.tvCommodityPrice).text = mContext.getString(R.string.dollar) + (bean.salesPrice ?: "")
        showOriginalPrice(holder.itemView.findViewById(R.id.tvCommodityOriginalPrice), bean.salesPrice, bean.originalPrice)
        // goodsId is passed to CommodityDetailsUI as it is, even when null.
        holder.itemView.setOnClickListener { CommodityDetailsUI.start(mContext, bean.goodsId) }
    }

    companion object {
        /** The struck-out original price, hidden when there is none or it is the sales price. */
        fun showOriginalPrice(tvOriginal: TextView, salesPrice: String?, originalPrice: String?) {
            // The check compares text, not amounts: "99" and "99" hide the line, while "99" and
            // "99.00" show both prices.
            if (originalPrice.isNullOrEmpty() || originalPrice == salesPrice) {
                tvOriginal.visibility = View.GONE
            } else {
                // Visibility is set in both branches because a recycled cell may still carry the
                // other state from an earlier bind.
                tvOriginal.visibility = View.VISIBLE
                tvOriginal.text = tvOriginal.context.getString(R.string.dollar) + originalPrice
                tvOriginal.strikeLine()
            }
        }
    }
}
