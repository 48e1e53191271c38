/*
 * Shows the followed stores as a pull-to-refresh list that pages ten at a time. onCreate builds
 * the list, its divider and empty view, and routes every pull event to loadList. loadList asks the
 * server for one page, then either replaces the list (refresh) or appends to it (more), and tells
 * the pull view whether another page exists. StoreAdapter binds each store row and opens that
 * store on tap.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.showError
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.jjl.app.config.glide.BaseGlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.bean.Store
import com.dorreria.mall.bean.StoreBean
import com.dorreria.mall.http.HttpConfig

/**
 * 店铺关注: the stores the member follows, paged; a tap opens the store.
 */
class CollectStoreListUI : MallFullActionbarUI() {
    private lateinit var pullView: PullRecyclerView
    private lateinit var adapter: StoreAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "店铺关注")
        titleHelper.setActionBarLine(true)
        pullView = findViewById(R.id.mallPullView)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setDivider(DisplayUtil.dp2px(1f)))
        adapter = StoreAdapter(this)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无关注的店铺"
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadList(isRefresh, page)
            }
        })
        // Called last, after the listener is set, because loadList is only ever reached through
        // onLoadData; this starts the first page.
        pullView.pullRefreshing(true)
    }

    private fun loadList(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        // A page counts only if the request succeeded, the JSON parsed, httpCheck passed and data
        // is present; any other outcome shows the error and reports a failed load to the pull
        // view.
        jsonHttp(HttpConfig.myCollectStore(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, StoreBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                // A refresh replaces the rows and any other load appends; for example, pulling
                // down after three pages leaves only the ten rows of the new first page.
                if (isRefresh) adapter.resetNotify(bean.data!!.items) else adapter.addNotify(bean.data!!.items)
                // hasNext(page) decides whether loading more stays possible after this page.
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)
            } else {
                showError(json, bean)
                pullView.loadError(isRefresh)
            }
        }
    }

    class StoreAdapter(context: Context) : BaseRecyclerAdapter<Store>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_collect_store, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Store) {
            BaseGlideApp.loadCircleAvatar(mContext, bean.logo, holder.itemView.findViewById<ImageView>(R.id.ivStoreLogo))
            holder.itemView.findViewById<TextView>(R.id.tvStoreName).text = bean.storeName
            // Missing counts show as 0, so goodsNum 12 with a null collectionNum gives "商品 12  关注
            // 0".
            holder.itemView.findViewById<TextView>(R.id.tvStoreGoodsNum).text = "商品 ${bean.goodsNum ?: 0}  关注 ${bean.collectionNum ?: 0}"
            // bean is captured at each bind, so a recycled row opens the store it was last bound
            // to.
            holder.itemView.setOnClickListener { StoreDetailsUILIn.start(mContext, bean.storeId) }
        }
    }
}
