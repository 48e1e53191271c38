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
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.http.HttpConfig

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

    private lateinit var pullView: PullRecyclerView
    private lateinit var adapter: BaseCommodityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "店铺商品")
        titleHelper.setActionBarLine(true)
        pullView = findViewById(R.id.mallPullView)
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration(this).setBorder(DisplayUtil.dp2px(13f)).setSize(10f, 10f))
        adapter = BaseCommodityAdapter(this)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).setText(R.string.mall_fm_store_commodity_empty)
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) = loadList(isRefresh, page)
        })
        pullView.pullRefreshing(true)
    }

    private fun loadList(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("storeId", intent.getStringExtra("ID"))
        params.addProperty("cateId", intent.getStringExtra("CATE_ID"))
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        jsonHttp(HttpConfig.storeCommoditySearch(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, CommodityBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                if (isRefresh) adapter.resetNotify(bean.data!!.items) else adapter.addNotify(bean.data!!.items)
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)
            } else {
                showError(json, bean)
                pullView.loadError(isRefresh)
            }
        }
    }
}
