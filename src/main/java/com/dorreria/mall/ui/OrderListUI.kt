/*
 * Lists the member's orders of one status, as buyer or seller, ten at a time. The status and role
 * arrive as serializable extras and decide both the title and which order-list endpoint loadList
 * calls. The screen subscribes to OrderEvent on the default EventBus for its lifetime, and any
 * such event, for example one from OrderRefundUI, restarts the list from its first page.
 * OrderAdapter is an inner class so its taps can pass the screen's role on to OrderDetailsUI.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.jjl.app.config.glide.BaseGlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.bean.OrderCommodity
import com.dorreria.mall.enum_.OrderStatus
import com.dorreria.mall.enum_.PersonalType
import com.dorreria.mall.event.OrderEvent
import com.dorreria.mall.http.HttpConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The member's orders of one status (STATUS), as buyer or seller (TYPE), paged; a tap opens the
 * order's details. Reloads when an order changed.
 */
class OrderListUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, status: OrderStatus, personalType: PersonalType) {
            val intent = Intent(context, OrderListUI::class.java)
            intent.putExtra("STATUS", status)
            intent.putExtra("TYPE", personalType)
            context.startActivity(intent)
        }
    }

    /**
     * Response wrapper for one page of orders, read by JsonUtil in loadList.
     */
    class OrderListBean : BaseBean() {
        val data: BaseBean.Page<Order>? = null
    }

    /**
     * One order as the list response gives it; amounts and counts stay strings and are shown as
     * received.
     */
    class Order {
        val orderId: String? = null
        val status: String? = null
        val storeName: String? = null
        val orderAmount: String? = null
        val goodsNum: String? = null
        val orderGoods: List<OrderCommodity>? = null
    }

    private lateinit var status: OrderStatus
    private lateinit var personalType: PersonalType
    private lateinit var pullView: PullRecyclerView
    private lateinit var adapter: OrderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_pull_list)
        setDayStatus()
        // Both extras are required; start always supplies them, and a missing one fails the cast.
        status = intent.getSerializableExtra("STATUS") as OrderStatus
        personalType = intent.getSerializableExtra("TYPE") as PersonalType
        titleHelper.showBack(true, 0)
        // ALL shows a general title; any other status shows its own text.
        titleHelper.showTitle(true, if (status == OrderStatus.ALL) "我的订单" else status.text)
        titleHelper.setActionBarLine(true)
        pullView = findViewById(R.id.mallPullView)
        adapter = OrderAdapter(this)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无订单"
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadList(isRefresh, page)
            }
        })
        // Registered before the first load; onDestroy must unregister, or the bus keeps a
        // reference to the finished screen and goes on calling orderEvent.
        EventBus.getDefault().register(this)
        pullView.pullRefreshing(true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun orderEvent(event: OrderEvent) {
        pullView.pullRefreshing(true)
    }

    private fun loadList(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        // status.status is the code sent to the server; the same code later maps each row's status
        // back to its text.
        params.addProperty("status", status.status)
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        // Buyer uses orderList; every other role uses sellerOrderList.
        val url = if (personalType == PersonalType.Buyer) HttpConfig.orderList(params) else HttpConfig.sellerOrderList(params)
        jsonHttp(url, params) { success, json ->
            val bean = JsonUtil.getBean(json, OrderListBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                if (isRefresh) adapter.resetNotify(bean.data!!.items) else adapter.addNotify(bean.data!!.items)
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)
            } else {
                showError(json, bean)
                pullView.loadError(isRefresh)
            }
        }
    }

    inner class OrderAdapter(context: Context) : BaseRecyclerAdapter<Order>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_order_goods, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Order) {
            val goods = bean.orderGoods ?: emptyList()
            // The first goods' picture stands for the whole order; an order with no goods gives a
            // null picture.
            BaseGlideApp.loadRound(mContext, goods.firstOrNull()?.picture, holder.itemView.findViewById(R.id.ivCommodityIcon), 10F)
            // Names are joined with "、", so goods "A" and "B" give "A、B"; a null name adds an
            // empty part.
            holder.itemView.findViewById<TextView>(R.id.tvName).text = goods.joinToString("、") { it.goodsName ?: "" }
            holder.itemView.findViewById<TextView>(R.id.tvSku).text =
                    "${bean.storeName}  ${OrderStatus.values().find { it.status == bean.status }?.text ?: ""}"
            holder.itemView.findViewById<TextView>(R.id.mall_order_price).text = "¥${bean.orderAmount}"
            holder.itemView.findViewById<TextView>(R.id.tvNum).text = "共${bean.goodsNum}件"
            // personalType comes from the outer screen, so the details open in the same role.
            holder.itemView.setOnClickListener { OrderDetailsUI.start(mContext, bean.orderId, personalType) }
        }
    }
}
