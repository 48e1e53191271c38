package com.dorreria.mall.ui

import android.os.Bundle
import com.dorreria.mall.R

/**
 * The search box. Filled by the search work.
 */
class SearchMatchingUI : MallFullActionbarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "搜索")
        titleHelper.setActionBarLine(true)
    }
}
