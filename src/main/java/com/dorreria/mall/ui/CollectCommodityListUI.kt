/*
 * Shows the member's collected goods in a paged grid built with SearchResultUI's shared helpers,
 * with its own empty-list text. Each page request sends fresh default params to the
 * myCollectCommodity address.
 */
package com.dorreria.mall.ui

import android.os.Bundle
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_ui_pull_list.*

/**
 * 商品收藏: the goods the member collected, paged.
 */
class CollectCommodityListUI : MallFullActionbarUI() {
    private lateinit var adapter: BaseCommodityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "商品收藏")
        titleHelper.setActionBarLine(true)
        // The lambda reads adapter only when it runs, so it must not be called before initGrid
        // returns and this assignment completes.
        adapter = SearchResultUI.initGrid(this, "暂无收藏的商品") { isRefresh, page ->
            SearchResultUI.loadPage(this, adapter, isRefresh, page, HttpConfig.createJsonParams(), HttpConfig::myCollectCommodity)
        }
        mallPullView.setPullEnable(true, true)
        mallPullView.pullRefreshing(true)
    }
}
