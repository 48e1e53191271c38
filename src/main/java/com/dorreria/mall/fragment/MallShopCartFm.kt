/*
 * Shows the member's cart as one list in which each store row is followed by its goods lines. The
 * member can change quantities, delete lines, tick lines and settle the ticked ones into an order.
 * Every change is sent to the server and then followed by a full reload, which bind() flattens
 * into the adapter before pruning the selection and recomputing the total. The selection set,
 * keyed by cartsId, is state shared by the adapter's checkboxes, showTotal() and settle(). Login
 * events reload the cart on sign-in and clear it on sign-out.
 */
package com.dorreria.mall.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.dialog.MessageDialog
import com.base.library.http.HttpManager
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.google.gson.JsonObject
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.config.glide.BaseGlideApp
import com.jjl.app.event.LoginEvent
import com.jjl.app.fm.JiaJiaLeFm
import com.dorreria.mall.R
import com.dorreria.mall.bean.CreateOrderBean
import com.dorreria.mall.bean.ShopCarBean
import com.dorreria.mall.enum_.PersonalType
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.OrderDetailsUI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 购物车: the member's cart lines grouped by store; the selected lines are settled into one order.
 */
class MallShopCartFm : JiaJiaLeFm() {
    override fun getLayout(): Int = R.layout.mall_fm_shop_cart

    /**
     * This is created in initViews; bind(), lines() and showTotal() all read it, so none of them
     * may run before that.
     */
    private lateinit var adapter: CartAdapter

    /** cartsId of the selected lines; kept across reloads while the line can still be bought. */
    private val selected = mutableSetOf<String?>()

    override fun initViews() {
        adapter = CartAdapter()
        getView<RecyclerView>(R.id.cartRecycler).layoutManager = LinearLayoutManager(context)
        getView<RecyclerView>(R.id.cartRecycler).adapter = adapter
        getView<TextView>(R.id.btnSettle).setOnClickListener { settle() }
        // Binding an empty list first shows the empty hint and a ¥0.00 total before any answer
        // arrives.
        bind(null)
        EventBus.getDefault().register(this)
        // Without a login no request is sent here; the later login event starts the load.
        if (JiaJiaLeApplication.isLogin()) load()
    }

    override fun onSelect(index: Int, button: HomeTabButton?) {
        setDayStatus()
        // The cart may have changed elsewhere (goods added), so every visit reloads it.
        if (view != null) load()
    }

    override fun onDestroy() {
        // This drops the subscription made in initViews, so the bus no longer delivers login
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    @Suppress("UNUSED")
    fun loginEvent(event: LoginEvent) {
        // A non-null loginData means a member signed in, so their cart is fetched.
        if (event.loginData != null) return load()
        // Signed out: the previous member's cart leaves the screen, with any answer still due.
        HttpManager.cancelHttpWithTag(this)
        bind(null)
    }

    private fun load() {
        val params = HttpConfig.createJsonParams()
        // On success bind() replaces every row. On failure the error is shown and the current rows
        // stay.
        context.jsonHttp(HttpConfig.shopCarList(params), params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, ShopCarBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck()) bind(bean.data) else context.showError(result, bean)
        })
    }

    private fun bind(stores: List<ShopCarBean.CarStore>?) {
        // Stores and their lines become one flat row list, e.g. store A with lines a1, a2 and
        // store B with b1 give A, a1, a2, B, b1.
        val items = mutableListOf<Any>()
        stores?.forEach { store ->
            items.add(store)
            store.goodsList?.let { items.addAll(it) }
        }
        adapter.resetNotify(items)
        // Selected ids whose line is gone or can no longer be bought are dropped, so they never
        // reach the total or a settle request.
        selected.retainAll(lines().filter { canBuy(it) }.map { it.cartsId })
        getView<TextView>(R.id.tvEmpty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        showTotal()
    }

    private fun lines() = adapter.datas.filterIsInstance<ShopCarBean.CarCommodity>()

    /** A line whose goods are out of stock or taken off cannot be selected. */
    private fun canBuy(line: ShopCarBean.CarCommodity) = !line.isZeroStock && line.isOff == 0

    private fun showTotal() {
        // A price that doesn't parse counts as 0, e.g. selected lines "12.50" x 2 and "3" x 1 give
        // 合计：¥28.00.
        val total = lines().filter { it.cartsId in selected }.sumOf { (it.price?.toDoubleOrNull() ?: 0.0) * it.quantity }
        getView<TextView>(R.id.tvTotal).text = String.format("合计：¥%.2f", total)
    }

    /** Sends a cart change; the cart is then reloaded from the server. */
    private fun change(url: String, params: JsonObject) {
        // A progress dialog shows while the request runs. The row is updated only by the reload
        // after success; the line object itself is never changed here.
        context.dialogJsonHttp(true, url, params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck()) load() else context.showError(result, bean)
        })
    }

    private fun setQuantity(line: ShopCarBean.CarCommodity, quantity: Int) {
        // A quantity below 1 is refused locally with a toast, so minus on a line at 1 sends
        // nothing; no upper limit is checked here.
        if (quantity < 1) return context.showToast("商品数量不能少于1")
        val params = HttpConfig.createJsonParams()
        params.addProperty("cartsId", line.cartsId)
        params.addProperty("quantity", quantity)
        change(HttpConfig.setShopCarNum(params), params)
    }

    private fun delete(line: ShopCarBean.CarCommodity) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("cartsId", line.cartsId)
        change(HttpConfig.delShopCar(params), params)
    }

    /** Settles the selected lines into one order and opens it (unpaid). */
    private fun settle() {
        // The chosen lines come in list order, not in the order they were ticked.
        val chosen = lines().filter { it.cartsId in selected }
        if (chosen.isEmpty()) return context.showToast("请选择要结算的商品")
        val params = HttpConfig.createJsonParams()
        // Ids are joined with commas, e.g. "a1,b1"; a null id becomes an empty entry.
        params.addProperty("cartsId", chosen.joinToString(",") { it.cartsId ?: "" })
        context.dialogJsonHttp(true, HttpConfig.orderFromShoppingCar(params), params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, CreateOrderBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck() && bean.data != null) {
                // The new order opens in the buyer's view, and the reload prunes any selected ids
                // that are no longer in the cart.
                OrderDetailsUI.start(context, bean.data!!.orderId, PersonalType.Buyer)
                load()
            } else {
                context.showError(result, bean)
            }
        })
    }

    /** Rows: a store's name (CarStore) followed by its lines (CarCommodity). */
    inner class CartAdapter : BaseRecyclerAdapter<Any>(context) {
        /**
         * Store headers are view type 0 and every other row is type 1, which onCreateViewHolder
         * relies on.
         */
        override fun getItemViewType(position: Int) = if (getItem(position) is ShopCarBean.CarStore) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            if (viewType == 1) return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_cart_goods, parent, false))
            // A store row needs no layout file: a padded TextView is the whole row.
            val title = TextView(mContext)
            title.setPadding(DisplayUtil.dp2px(15f), DisplayUtil.dp2px(12f), 0, DisplayUtil.dp2px(6f))
            return RecyclerHolder(title)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Any) {
            if (bean is ShopCarBean.CarStore) {
                (holder.itemView as TextView).text = bean.storeName
                return
            }
            val line = bean as ShopCarBean.CarCommodity
            BaseGlideApp.load(mContext, line.picture, holder.getView(R.id.ivPicture))
            holder.setText(R.id.tvName, line.name)
                .setText(R.id.tvAttribute, if (canBuy(line)) line.attributeText else "${line.attributeText ?: ""} 无货")
                .setText(R.id.tvPrice, "¥${line.price}")
                .setText(R.id.tvQuantity, line.quantity.toString())
            val box = holder.getView<CheckBox>(R.id.cbSelect)
            // INVISIBLE keeps the box's space, so rows with and without a checkbox stay aligned.
            box.visibility = if (canBuy(line)) View.VISIBLE else View.INVISIBLE
            // The tick is set from the selection set on every bind, so a recycled holder never
            // shows another line's state.
            box.isChecked = line.cartsId in selected
            box.setOnClickListener {
                // Ticking changes only the local set and the total; nothing goes to the server
                // until settle().
                if (box.isChecked) selected.add(line.cartsId) else selected.remove(line.cartsId)
                showTotal()
            }
            // Each tap sends the quantity from the last load plus or minus one; the number on
            // screen changes only after the reload.
            holder.getView<View>(R.id.btnMinus).setOnClickListener { setQuantity(line, line.quantity - 1) }
            holder.getView<View>(R.id.btnPlus).setOnClickListener { setQuantity(line, line.quantity + 1) }
            holder.getView<View>(R.id.btnDelete).setOnClickListener {
                // The line is deleted only after the message dialog's confirm button is pressed.
                MessageDialog(mContext).setMessage("确定删除该商品吗？").setConfirmClick(View.OnClickListener { delete(line) }).show()
            }
        }
    }
}
