/*
 * Pages the goods of one sales model into a two-column grid with pull-to-refresh and load-more.
 * setModel() has to be called before the views are created, because initViews requests the first
 * page at once and every request sends the stored model. Each answer either replaces the rows on a
 * refresh or appends them on load-more. The pull view is then told whether another page exists.
 */
package com.dorreria.mall.fragment

import android.support.v7.widget.GridLayoutManager
import com.base.library.fragment.BaseFm
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.HomeCommodityAdapter
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_store_fm_home_index1.*

/**
 * A ranking list of the store's featured page; model is the sales model it lists
 * ("0" best sellers, "4" most popular), paged.
 */
class MallStoreIndexListFm : BaseFm() {
    // This stays null until setModel(), and a null value is still added to the request, as JSON
    // null.
    private var model: String? = null
    private lateinit var adapter: HomeCommodityAdapter

    fun setModel(model: String): MallStoreIndexListFm {
        this.model = model
        return this
    }

    override fun getLayout(): Int = R.layout.mall_store_fm_home_index1

    override fun initViews() {
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        adapter = HomeCommodityAdapter(context)
        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) = loadGoodsList(isRefresh, page)
        })
        loadGoodsList(true, 1)
    }

    private fun loadGoodsList(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("salesModel", model)
        params.addProperty("page", page)
        // Ten items are asked for per page; hasNext(page) then decides whether load-more stays
        // available.
        params.addProperty("pageSize", 10)
        context.jsonHttp(HttpConfig.GetGoodsPageList, params) { success, result ->
            val bean = JsonUtil.getBean(result, CommodityBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                if (isRefresh) adapter.resetNotify(bean.data!!.items) else adapter.addNotify(bean.data!!.items)
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)
            } else {
                // A failed answer keeps the existing rows and reports the failure to the pull view
                // with the same refresh flag.
                pullView.loadError(isRefresh)
            }
        }
    }
}
