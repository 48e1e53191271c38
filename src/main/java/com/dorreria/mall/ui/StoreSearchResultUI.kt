package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The goods of one store (ID), of one category when given (CATE_ID). Filled by the store work.
 */
class StoreSearchResultUI : MallFullActionbarUI() {
    companion object {
        fun startUI(context: Context, storeId: String, goodsCateId: String?) {
            val intent = Intent(context, StoreSearchResultUI::class.java)
            intent.putExtra("ID", storeId)
            intent.putExtra("CATE_ID", goodsCateId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "店铺商品")
        titleHelper.setActionBarLine(true)
    }
}
