/*
 * Shows the service phone in a list header above a paged list of help articles. Both loads go
 * through the one pull listener: a refresh fetches the phone and the first help page, while
 * loading more fetches only the next help page. The phone field is shared state, written by
 * loadPhone and read by the header's button at tap time. HelpAdapter opens an article either as a
 * web page or as its inline contents.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.showError
import com.base.library.ui.WebUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.bean.HelpBean
import com.dorreria.mall.bean.ServicePhoneBean
import com.dorreria.mall.http.HttpConfig

/**
 * 客服中心: the service phone (a tap dials it) and the help articles, paged (a tap opens one).
 */
class CustomerServiceUI : MallFullActionbarUI() {
    private lateinit var pullView: PullRecyclerView
    private lateinit var headerView: View
    private lateinit var adapter: HelpAdapter
    /**
     * Stays null until loadPhone succeeds; a tap before then does nothing.
     */
    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "客服中心")
        titleHelper.setActionBarLine(true)
        pullView = findViewById(R.id.mallPullView)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setDivider(DisplayUtil.dp2px(1f)))
        // Inflated against the recycler view but not attached (false); addHeaderView attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.mall_header_customer_service, pullView.swipeRecyclerView, false)
        headerView.findViewById<View>(R.id.btnServicePhone).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            if (!phone.isNullOrEmpty()) startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
        pullView.swipeRecyclerView.addHeaderView(headerView)
        adapter = HelpAdapter(this)
        // Set without an empty view, unlike the other lists here.
        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // The phone is refetched only on refresh, so paging does not repeat that request.
                if (isRefresh) loadPhone()
                loadHelpList(isRefresh, page)
            }
        })
        pullView.pullRefreshing(true)
    }

    private fun loadPhone() {
        val params = HttpConfig.createJsonParams()
        jsonHttp(HttpConfig.getServicePhone(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, ServicePhoneBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // A response without data sets phone to null, which turns the dial button into a
                // no-op.
                phone = bean.data?.contactPhone
                headerView.findViewById<TextView>(R.id.tvServicePhone).text = phone
            } else {
                // A failed phone load leaves the earlier phone and its text as they were.
                showError(json, bean)
            }
        }
    }

    private fun loadHelpList(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        jsonHttp(HttpConfig.getHelpList(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, HelpBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                // A refresh replaces the articles and a further page appends to them.
                if (isRefresh) adapter.resetNotify(bean.data!!.items) else adapter.addNotify(bean.data!!.items)
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)
            } else {
                showError(json, bean)
                pullView.loadError(isRefresh)
            }
        }
    }

    class HelpAdapter(context: Context) : BaseRecyclerAdapter<HelpBean.HelpData>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_help, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: HelpBean.HelpData) {
            holder.itemView.findViewById<TextView>(R.id.tvHelpTitle).text = bean.title
            // An article without its own page shows its contents.
            holder.itemView.setOnClickListener {
                // Type "1" makes MallWebUI treat contents as HTML and wrap it in a base64 data
                // URL; the title falls back to empty because that method takes a non-null title.
                if (bean.url.isNullOrEmpty()) MallWebUI.start(mContext, bean.title ?: "", bean.contents, "1")
                else WebUI.start(mContext, bean.title, bean.url)
            }
        }
    }
}
