package com.dorreria.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dorreria.mall.bean.OrderCommodity
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The evaluation of one goods (GOODS) of an order (ID); started for a result. Filled by the orders work.
 */
class EvaluateUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, requestCode: Int, orderId: String, goods: OrderCommodity) {
            val intent = Intent(context, EvaluateUI::class.java)
            intent.putExtra("ID", orderId)
            intent.putExtra("GOODS", goods)
            if (context is Activity) context.startActivityForResult(intent, requestCode)
            else context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "发表评价")
        titleHelper.setActionBarLine(true)
    }
}
