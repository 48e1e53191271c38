package com.dorreria.mall.fragment

import android.widget.TextView
import com.jjl.app.fm.JiaJiaLeFm
import com.dorreria.mall.R

/**
 * The cart tab of MallHomeUI (filled by the cart work).
 */
class MallShopCartFm : JiaJiaLeFm() {
    override fun getLayout(): Int = R.layout.mall_layout_plain

    override fun initViews() {
        view!!.findViewById<TextView>(R.id.tvMallPlain).text = "购物车"
    }
}
