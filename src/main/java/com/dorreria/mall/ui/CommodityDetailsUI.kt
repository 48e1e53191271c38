package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The details of one goods (ID). Filled by the goods work.
 */
class CommodityDetailsUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, goodsId: String?) {
            val intent = Intent(context, CommodityDetailsUI::class.java)
            intent.putExtra("ID", goodsId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "商品详情")
        titleHelper.setActionBarLine(true)
    }
}
