/*
 * Shows a two-column grid of goods found by keyword, ten per page. The companion holds two helpers
 * for any screen using the mall_ui_pull_list layout: initGrid sets up the grid, adapter, empty
 * view and pull listener, and loadPage fetches one page and fills the adapter. The screen calls
 * initGrid first, then enables pulling and starts the first load, so the listener is in place
 * before it fires. loadList builds fresh params with the keyword each time and hands them to
 * loadPage.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.widget.TextView
import com.base.library.config.divider.GridDecoration
import com.base.library.showError
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_ui_pull_list.*

/**
 * The goods whose name holds a word (KEYWORD), paged.
 */
class SearchResultUI : MallFullActionbarUI() {
    companion object {
        fun startUI(context: Context, keyword: String?) {
            val intent = Intent(context, SearchResultUI::class.java)
            intent.putExtra("KEYWORD", keyword)
            context.startActivity(intent)
        }

        /**
         * Sets up the goods grid of mall_ui_pull_list with an empty view saying [empty].
         */
        fun initGrid(ui: MallFullActionbarUI, empty: String, load: (Boolean, Int) -> Unit): BaseCommodityAdapter {
            // mallPullView is the synthetic view of mall_ui_pull_list, so ui must already have
            // that layout set.
            val pullView = ui.mallPullView
            pullView.swipeRecyclerView.layoutManager = GridLayoutManager(ui, 2)
            pullView.swipeRecyclerView.addItemDecoration(GridDecoration(ui).setBorder(DisplayUtil.dp2px(13f)).setSize(10f, 10f))
            val adapter = BaseCommodityAdapter(ui)
            val emptyView = LayoutInflater.from(ui).inflate(R.layout.layout_empty, pullView, false)
            emptyView.findViewById<TextView>(R.id.tvMessage).text = empty
            pullView.setAdapter(adapter, emptyView)
            pullView.setPullListener(object : PullRecyclerView.PullListener {
                override fun onLoadData(isRefresh: Boolean, page: Int) = load(isRefresh, page)
            })
            // Enabling the pull and starting the first load are left to the caller, after this
            // returns.
            return adapter
        }

        /**
         * Asks for goods page [page] (the url made by [url] from [params]) and shows it in the grid of [initGrid].
         */
        fun loadPage(ui: MallFullActionbarUI, adapter: BaseCommodityAdapter, isRefresh: Boolean, page: Int,
                     params: JsonObject, url: (JsonObject) -> String) {
            // page and pageSize are written into the caller's params, so each load needs fresh
            // params, as loadList provides.
            params.addProperty("page", page)
            params.addProperty("pageSize", 10)
            // url is applied after page and pageSize are set, so it sees the full params.
            ui.jsonHttp(url(params), params) { success, json ->
                val bean = JsonUtil.getBean(json, CommodityBean::class.java)
                if (success && bean != null && bean.httpCheck() && bean.data != null) {
                    // A refresh replaces the goods and any other load appends to them.
                    if (isRefresh) adapter.resetNotify(bean.data!!.items) else adapter.addNotify(bean.data!!.items)
                    ui.mallPullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)
                } else {
                    ui.showError(json, bean)
                    ui.mallPullView.loadError(isRefresh)
                }
            }
        }
    }

    private lateinit var adapter: BaseCommodityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, intent.getStringExtra("KEYWORD"))
        titleHelper.setActionBarLine(true)
        // loadList becomes the listener's callback, so every pull reaches it.
        adapter = initGrid(this, "没有找到相关商品", ::loadList)
        mallPullView.setPullEnable(true, true)
        mallPullView.pullRefreshing(true)
    }

    private fun loadList(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        // A null keyword is added as JSON null by Gson's addProperty.
        params.addProperty("keyword", intent.getStringExtra("KEYWORD"))
        loadPage(this, adapter, isRefresh, page, params, HttpConfig::searchCommodity)
    }
}
