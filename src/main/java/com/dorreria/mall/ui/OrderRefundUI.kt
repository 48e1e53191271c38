package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The refund request of an order (ID), in its status (STATUS). Filled by the orders work.
 */
class OrderRefundUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, orderId: String, status: String) {
            val intent = Intent(context, OrderRefundUI::class.java)
            intent.putExtra("ID", orderId)
            intent.putExtra("STATUS", status)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "申请退款")
        titleHelper.setActionBarLine(true)
    }
}
