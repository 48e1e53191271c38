/*
 * Shows the group-buy goods in a pull-to-refresh grid built by SearchResultUI.initGrid. onCreate
 * sends no request itself, so loadList runs only through the callback handed to initGrid. That
 * callback ignores both of its arguments, so every load fetches the whole list with no added
 * parameters and replaces the adapter's contents.
 */
package com.dorreria.mall.ui

import android.os.Bundle
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.bean.SpellGoodsBean
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_ui_pull_list.*

/**
 * The group-buy goods; each opens its details.
 */
class SpellCommodityListUI : MallFullActionbarUI() {
    private lateinit var adapter: BaseCommodityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "拼团")
        titleHelper.setActionBarLine(true)
        // The two callback arguments are dropped, so refreshing never pages and always asks for
        // the full list again.
        adapter = SearchResultUI.initGrid(this, "暂无拼团商品") { _, _ -> loadList() }
        mallPullView.setPullEnable(true, false)
        mallPullView.pullRefreshing(true)
    }

    private fun loadList() {
        val params = HttpConfig.createJsonParams()
        jsonHttp(HttpConfig.homeSpellList(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, SpellGoodsBean::class.java)
            // A failed request, a body that cannot be parsed and a failed httpCheck all take the
            // error branch, and a null groupList is passed to resetNotify as it is.
            if (success && bean != null && bean.httpCheck()) {
                adapter.resetNotify(bean.data?.groupList)
                mallPullView.loadFinish(true, false, false)
            } else {
                showError(json, bean)
                mallPullView.loadError(true)
            }
        }
    }
}
