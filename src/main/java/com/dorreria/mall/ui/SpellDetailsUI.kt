package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R

/**
 * One group buy (ID). Filled by the group-buy work.
 */
class SpellDetailsUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, assembleId: String?) {
            val intent = Intent(context, SpellDetailsUI::class.java)
            intent.putExtra("ID", assembleId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "拼团详情")
        titleHelper.setActionBarLine(true)
    }
}
