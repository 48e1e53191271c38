package com.dorreria.mall.ui

import android.os.Bundle
import com.dorreria.mall.R

/**
 * The group-buy goods. Filled by the group-buy work.
 */
class SpellCommodityListUI : MallFullActionbarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "拼团")
        titleHelper.setActionBarLine(true)
    }
}
