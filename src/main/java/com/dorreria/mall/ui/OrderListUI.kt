package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import com.dorreria.mall.enum_.OrderStatus
import com.dorreria.mall.enum_.PersonalType
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The member's orders of one status (STATUS), as buyer or seller (TYPE). Filled by the orders work.
 */
class OrderListUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, status: OrderStatus, personalType: PersonalType) {
            val intent = Intent(context, OrderListUI::class.java)
            intent.putExtra("STATUS", status)
            intent.putExtra("TYPE", personalType)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的订单")
        titleHelper.setActionBarLine(true)
    }
}
