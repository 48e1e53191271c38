/*
 * Shows all of the member's coupons in one unpaged list. A refresh pulls the whole list in a
 * single request. loadList joins the platform coupons and then the store coupons into one list,
 * replaces the adapter's rows with it and reports no further page. CouponAdapter formats the
 * amount, name, condition and validity of each row.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.showError
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.bean.DiscountCoupon
import com.dorreria.mall.bean.DiscountCouponBean
import com.dorreria.mall.http.HttpConfig

/**
 * 我的优惠券: the member's platform coupons, then the store coupons.
 */
class MyCouponListUI : MallFullActionbarUI() {
    private lateinit var pullView: PullRecyclerView
    private lateinit var adapter: CouponAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的优惠券")
        titleHelper.setActionBarLine(true)
        pullView = findViewById(R.id.mallPullView)
        // One 10dp value serves both as the border around the list and as the gap between coupons.
        val space = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setBorder(space, space, space, space).setDivider(space))
        adapter = CouponAdapter(this)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无优惠券"
        pullView.setAdapter(adapter, emptyView)
        // The second flag is false here, where the paged lists pass true, because the whole list
        // arrives in one response.
        pullView.setPullEnable(true, false)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // The page number is ignored; every load fetches the full list.
                loadList()
            }
        })
        pullView.pullRefreshing(true)
    }

    private fun loadList() {
        val params = HttpConfig.createJsonParams()
        jsonHttp(HttpConfig.GetMyCouponList(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, DiscountCouponBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                val coupons = ArrayList<DiscountCoupon>()
                // Either part may be null and is then skipped; when both are null the list is
                // empty and the empty view applies.
                bean.data?.platformList?.let { coupons.addAll(it) }
                bean.data?.storeList?.let { coupons.addAll(it) }
                adapter.resetNotify(coupons)
                // Always reported as a refresh with no next page, matching the single request.
                pullView.loadFinish(true, false, false)
            } else {
                showError(json, bean)
                // Errors are reported as a failed refresh, since there is no paging.
                pullView.loadError(true)
            }
        }
    }

    class CouponAdapter(context: Context) : BaseRecyclerAdapter<DiscountCoupon>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_coupon, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: DiscountCoupon) {
            holder.itemView.findViewById<TextView>(R.id.tvCouponAmount).text = mContext.getString(R.string.dollar) + (bean.amount ?: "")
            // A coupon with a null storeName shows its own name instead.
            holder.itemView.findViewById<TextView>(R.id.tvCouponName).text = bean.storeName ?: bean.name
            holder.itemView.findViewById<TextView>(R.id.tvCouponCondition).text =
                    if (bean.orderAmount.isNullOrEmpty()) "无门槛" else "满${bean.orderAmount}可用"
            // Null dates become empty strings, so a missing end date leaves the text ending after
            // 至.
            holder.itemView.findViewById<TextView>(R.id.tvCouponDate).text = "${bean.startDate ?: ""} 至 ${bean.endDate ?: ""}"
        }
    }
}
