/*
 * Lists one store's goods in a paged pull grid, and unlike the group-buy list, setPullEnable gets
 * true twice. initGrid gets loadList, which receives the refresh flag and the page number.
 * loadList sends the store id and the optional category id from the extras, and leaves paging and
 * filling the adapter to SearchResultUI.loadPage with storeCommoditySearch.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_ui_pull_list.*

/**
 * The goods of one store (ID), of one category when given (CATE_ID), paged.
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

    private lateinit var adapter: BaseCommodityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "店铺商品")
        titleHelper.setActionBarLine(true)
        // loadList is passed by reference, so its (isRefresh, page) signature has to match the
        // callback that initGrid expects.
        adapter = SearchResultUI.initGrid(this, getString(R.string.mall_fm_store_commodity_empty), ::loadList)
        mallPullView.setPullEnable(true, true)
        mallPullView.pullRefreshing(true)
    }

    private fun loadList(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("storeId", intent.getStringExtra("ID"))
        // When no category was given, cateId is still added, with a null value, instead of being
        // left out.
        params.addProperty("cateId", intent.getStringExtra("CATE_ID"))
        SearchResultUI.loadPage(this, adapter, isRefresh, page, params, HttpConfig::storeCommoditySearch)
    }
}
