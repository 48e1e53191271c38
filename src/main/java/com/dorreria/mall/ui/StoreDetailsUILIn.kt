package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The store screen of one store (ID); it will host the store pages. Filled by the store work.
 */
class StoreDetailsUILIn : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, storeId: String?) {
            val intent = Intent(context, StoreDetailsUILIn::class.java)
            intent.putExtra("ID", storeId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "店铺")
        titleHelper.setActionBarLine(true)
    }

    /**
     * Switches to the store's goods tab (the store pages come with the store work).
     */
    fun toGoodsTabGroup() {
    }
}
