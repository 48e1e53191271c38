/*
 * Shows a store's home page as a two-column grid of commodities under a header image, loaded page
 * by page from a remote goods list. initViews builds the grid, header and pull listener, requests
 * page 1, and then binds the header from whatever setData stored. setData must therefore run
 * before the views are created, or the header gets a null picture and VR URL. loadGoodsList sends
 * one request tagged with this fragment, replaces or appends adapter items, and tells the pull
 * view whether more pages follow.
 */
package com.dorreria.mall.fragment

import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.base.library.setMultipleClick
import com.base.library.config.divider.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.http.HttpManager
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.jjl.app.config.glide.BaseGlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.HomeCommodityAdapter
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.bean.ZxhzStoreDetailsBean
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.MallWebVrUI
import kotlinx.android.synthetic.main.mall_store_fm_home_index1.*
import kotlinx.android.synthetic.main.zxhz_mall_store_index_head.view.*

class MallStoreIndexFm1 : BaseFm() {
    // Written only by setData and read once in initViews, so calling setData later does not
    // refresh the header.
    private var data: ZxhzStoreDetailsBean.ZxhzStoreDetails? = null
    private lateinit var headerView: View
    private lateinit var adapter: HomeCommodityAdapter

    override fun getLayout(): Int = R.layout.mall_store_fm_home_index1

    override fun initViews() {
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        val gap = DisplayUtil.dp2px(13f)
        pullView.swipeRecyclerView.addItemDecoration(
                GridDecoration(context)
                        .setBorder(gap, gap, gap, gap).setSize(10f, 10f)
                        .setColor(R.color.white)
        )
        adapter = HomeCommodityAdapter(context)
        headerView =
                LayoutInflater.from(context).inflate(R.layout.zxhz_mall_store_index_head, pullView.swipeRecyclerView,false)
        // Inflated against the recycler for its layout params but not attached (false), because
        // addHeaderView attaches it.
        pullView.swipeRecyclerView.addHeaderView(headerView)

        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // A pull at the top resets, cancelling any request still pending; a failed
                // load-more keeps the pages already shown.
                loadGoodsList(isRefresh, true, isRefresh, page)
            }
        })
        // First load: page defaults to 1, cancels earlier tagged requests and replaces the list.
        loadGoodsList(true, true, true)
        bindData(data)
    }

    fun setData(data: ZxhzStoreDetailsBean.ZxhzStoreDetails): MallStoreIndexFm1 {
        this.data = data
        return this
    }

    private fun bindData(data: ZxhzStoreDetailsBean.ZxhzStoreDetails?) {
        // data may still be null here; the null picture and URL are passed on as they are.
        BaseGlideApp.load(context, data?.defaultPicture, headerView.iv)


        headerView.iv.setMultipleClick {
            MallWebVrUI.start(context, "VR", data?.vrUrl)
            Log.e("vrUrl", data?.vrUrl.toString())
        }
    }

    private fun loadGoodsList(
            isReset: Boolean,
            isPull: Boolean,
            isRefresh: Boolean,
            page: Int = 1
    ) {
        pullView.visibility = View.VISIBLE
        if (isReset) {
            // Requests share this fragment as tag, so a reset drops a pending page that would
            // otherwise land after the new one.
            HttpManager.cancelHttpWithTag(this)
        }
        val params = HttpConfig.createJsonParams()
        params.addProperty("salesModel", "5")
        params.addProperty("page", page)
        // With ten per page, page 2 asks for items 11 to 20.
        params.addProperty("pageSize", 10)
        context.jsonHttp("https://mall.example:8461/api/Furniture/GetGoodsPageList", params,
                { success, result ->
                    val bean =
                            JsonUtil.getBean(result, CommodityBean::class.java)
                    // Counts as success only when the call succeeded, the body parsed, httpCheck
                    // passed and data is present; anything else takes the error branch.
                    if (success && bean != null && bean.httpCheck() && bean.data != null) {
                        if (isRefresh) {
                            adapter.resetNotify(bean.data!!.items)
                        } else {
                            adapter.addNotify(bean.data!!.items)
                        }
                        // hasNext(page) decides whether load-more stays enabled after this page.
                        pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)
                    } else {
                        // Only a reset load clears the list on failure, so the grid never shows
                        // items from before the reset.
                        if (isReset) {
                            adapter.resetNotify(null)
                        }
                        pullView.loadError(isRefresh)
                    }
                }, tag = this
        )

    }


}
