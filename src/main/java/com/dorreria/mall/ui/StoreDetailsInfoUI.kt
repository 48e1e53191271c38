package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The information of one store (ID). Filled by the store work.
 */
class StoreDetailsInfoUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, storeId: String?) {
            val intent = Intent(context, StoreDetailsInfoUI::class.java)
            intent.putExtra("ID", storeId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "店铺信息")
        titleHelper.setActionBarLine(true)
    }
}
