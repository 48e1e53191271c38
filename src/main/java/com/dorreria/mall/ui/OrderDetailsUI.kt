/*
 * Shows one mall order's details and offers actions that depend on the order's status. onCreate
 * reads the order id and personal type from the intent, sets up the goods list and the
 * group-member grid, registers with EventBus and calls loadOrderDetails. loadOrderDetails stores a
 * successful response in data, then hands it to initBottomLayout and the goods adapter. Action
 * buttons go through menuClick, which asks for confirmation and then either opens the refund
 * screen or calls orderHandler. A successful action posts an OrderEvent, and orderEvent reloads
 * whenever an event names this screen's order.
 */
package com.dorreria.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.getError
import com.base.library.showError
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.OnMultiClickListener
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.dialog.MessageDialog
import com.base.library.ui.FullUI
import com.base.library.ui.WebUI
import com.base.library.utils.ArithUtil
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.jjl.app.config.glide.BaseGlideApp
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.dorreria.mall.MallApplication
import com.dorreria.mall.R
import com.dorreria.mall.bean.OrderCommodity
import com.dorreria.mall.bean.OrderDetailsBean
import com.dorreria.mall.dialog.PayModeDialog
import com.dorreria.mall.enum_.OrderMenu
import com.dorreria.mall.enum_.OrderStatus
import com.dorreria.mall.enum_.PersonalType
import com.dorreria.mall.event.OrderEvent
import com.dorreria.mall.http.HttpConfig

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderDetailsUI : FullUI() {
    companion object {
        /**
         * orderId may be null, and onCreate turns a missing id into an empty string. personalType
         * travels as a Serializable enum extra under "TYPE", and onCreate casts it back, so the
         * keys here must match the ones read there.
         */
        fun start(context: Context, orderId: String? = null,
                  personalType: PersonalType = PersonalType.Buyer) {
            val intent = Intent(context, OrderDetailsUI::class.java)
            intent.putExtra("ID", orderId)
            intent.putExtra("TYPE", personalType)
            context.startActivity(intent)
        }
    }

    /**
     * Fills every order view from one response and rebinds the button listeners. It runs after
     * each successful load, so it can run many times on the same views; each setOnClickListener
     * replaces the listener from the previous run.
     */
    private fun initBottomLayout(data: OrderDetailsBean.Data) {
        // The tracking row only gets a click listener when the express record carries a url.
        if (data.orderExpress?.url != null) {
            findViewById<ConstraintLayout>(R.id.mall_cl_personal_3).setOnClickListener {
                WebUI.start(this, "订单跟踪", data.orderExpress!!.url)
            }
        }
        findViewById<ConstraintLayout>(R.id.mall_ping_cl).setOnClickListener {
            SpellDetailsUI.start(this, data.orderInfo?.assembleId)
        }
        // lessNumber must be non-null; the !! on the next line throws otherwise.
        findViewById<TextView>(R.id.mall_tv).text = "还差" + data.orderInfo?.lessNumber + "人"
        // Grid size is the members still needed plus the members present. For example, lessNumber
        // 2 with 3 members gives maxSize 5, so the grid shows 3 avatars and 2 placeholder cells.
        spellMemberAdapter.maxSize = data.orderInfo?.lessNumber!! + (data.memberList?.size ?: 0)
        spellMemberAdapter.resetNotify(data.memberList)

        // Without an express record, the fallback text is shown and the date is left empty.
        findViewById<TextView>(R.id.mall_order_tv_wuliu).text = data.orderExpress?.context ?: "暂无物流信息"
        findViewById<TextView>(R.id.mall_tv_date).text = data.orderExpress?.time ?: ""

        // Each status branch hides only what it doesn't use. The layout and all three buttons are
        // shown again first so that a reload after a status change doesn't keep earlier GONE
        // states. For non-buyers the whole button area stays hidden.
        findViewById<ConstraintLayout>(R.id.btnLayout).visibility = if (personalType == PersonalType.Buyer) View.VISIBLE else View.GONE

        // mall_bt3 is not reset here, so its visibility stays whatever the last branch set, unless
        // a branch sets it again.
        findViewById<TextView>(R.id.mall_bt1).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mall_bt2).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btn3).visibility = View.VISIBLE
        // 待付款
        if (data.orderInfo?.status == OrderStatus.UnPay.status) {
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.UnPay.text
            //按钮
            findViewById<TextView>(R.id.btn3).text = "去支付"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                showPayDialog(data.orderInfo!!.mId)
            }

            findViewById<TextView>(R.id.mall_bt2).setText(R.string.mall_ui_order_list_btn_chat)
            findViewById<TextView>(R.id.mall_bt2).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
            // For an unpaid order, mall_bt1 stays visible and asks to cancel, mall_bt2 opens the
            // P2P chat with the order's imId, and btn3 opens payment.
            findViewById<TextView>(R.id.mall_bt1).setOnClickListener {
                menuClick(OrderMenu.Cancel)
            }
            findViewById<TextView>(R.id.mall_bt3).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.mall_cl_personal_3).visibility = View.GONE

            //待分享
        } else if (data.orderInfo?.status == OrderStatus.UnShare.status) {
            findViewById<ConstraintLayout>(R.id.mall_ping_cl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.UnShare.text
            //分享
            findViewById<TextView>(R.id.btn3).text = "去分享"
            findViewById<ConstraintLayout>(R.id.mall_cl_personal_3).visibility = View.GONE
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                SpellDetailsUI.start(this, data.orderInfo?.assembleId)
            }
            findViewById<TextView>(R.id.mall_bt1).visibility = View.GONE
            findViewById<TextView>(R.id.mall_bt3).visibility = View.GONE
            findViewById<TextView>(R.id.mall_bt1).setOnClickListener {
                menuClick(OrderMenu.Cancel)
            }
            findViewById<TextView>(R.id.mall_bt3).setOnClickListener {
                menuClick(OrderMenu.Refund)
            }
            findViewById<TextView>(R.id.mall_bt2).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
        } else if (data.orderInfo?.status == OrderStatus.Paid.status) {
            // 待发货
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.Paid.text
            //联系卖家
            findViewById<TextView>(R.id.btn3).text = "联系卖家"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
            // For a paid order, chat and refund (mall_bt2, mall_bt3) are visible next to btn3, and
            // cancel is hidden.
            findViewById<TextView>(R.id.mall_bt1).visibility = View.GONE
            findViewById<TextView>(R.id.mall_bt2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mall_bt3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mall_bt1).setOnClickListener {
                menuClick(OrderMenu.Cancel)
            }
            findViewById<TextView>(R.id.mall_bt3).setOnClickListener {
                menuClick(OrderMenu.Refund)
            }
            findViewById<TextView>(R.id.mall_bt2).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
            findViewById<ConstraintLayout>(R.id.mall_cl_personal_3).visibility = View.GONE
        } else if (data.orderInfo?.status == OrderStatus.UnReceive.status) {
            //待收货
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.UnReceive.text

            //确认收货
            findViewById<TextView>(R.id.btn3).text = "确认收货"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                menuClick(OrderMenu.Received)
            }
            // For an order awaiting receipt, btn3 asks to confirm receipt and only the chat button
            // stays beside it.
            findViewById<TextView>(R.id.mall_bt1).visibility = View.GONE
            findViewById<TextView>(R.id.mall_bt3).visibility = View.GONE
            findViewById<TextView>(R.id.mall_bt1).setOnClickListener {
                menuClick(OrderMenu.Cancel)
            }
            findViewById<TextView>(R.id.mall_bt3).setOnClickListener {
                menuClick(OrderMenu.Refund)
            }
            findViewById<TextView>(R.id.mall_bt2).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
        } else if (data.orderInfo?.status == OrderStatus.UnEvaluate.status) {
            //待评价
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.UnEvaluate.text
            //联系客服
            findViewById<TextView>(R.id.btn3).text = "联系客服"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
            // For an order awaiting evaluation, only the refund button stays beside btn3. Per-item
            // evaluate buttons are handled by OrderDetailsXiuAdapter.
            findViewById<TextView>(R.id.mall_bt1).visibility = View.GONE
            findViewById<TextView>(R.id.mall_bt2).visibility = View.GONE
            findViewById<TextView>(R.id.mall_bt3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mall_bt1).setOnClickListener {
                menuClick(OrderMenu.Cancel)
            }
            findViewById<TextView>(R.id.mall_bt3).setOnClickListener {
                menuClick(OrderMenu.Refund)
            }
            findViewById<TextView>(R.id.mall_bt2).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
        } else if (data.orderInfo?.status == OrderStatus.AfterSale.status) {
            //售后
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.AfterSale.text
            //联系卖家
            findViewById<TextView>(R.id.btn3).text = "联系卖家"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
            // After-sale orders hide the whole button area, overriding the buyer-only visibility
            // set above.
            findViewById<ConstraintLayout>(R.id.btnLayout).visibility = View.GONE
        } else if (data.orderInfo?.status == OrderStatus.Finish.status) {
            //已完成
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.Finish.text
            //联系卖家
            findViewById<TextView>(R.id.btn3).text = "联系卖家"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                val extension = hashMapOf<String, Any>(Pair("menuType", "Other"))
                NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.orderInfo?.imId, extension)
            }
            // Finished orders also hide the whole button area, whatever the personal type.
            findViewById<ConstraintLayout>(R.id.btnLayout).visibility = View.GONE
        } else if (data.orderInfo?.status == OrderStatus.RefundSuccess.status) {
            //退货成功
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.RefundSuccess.text
            // After a successful refund, btn3 deletes the order. OrderMenu.Delete takes the else
            // arm of both when blocks, in menuClick and in orderHandler.
            findViewById<TextView>(R.id.btn3).text = "删除订单"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                menuClick(OrderMenu.Delete)
            }
            listOf(R.id.mall_bt1, R.id.mall_bt2, R.id.mall_bt3).forEach { findViewById<View>(it).visibility = View.GONE }
        } else if (data.orderInfo?.status == OrderStatus.Cancel.status) {
            //取消订单
            findViewById<TextView>(R.id.tvStatus).text = OrderStatus.Cancel.text
            findViewById<TextView>(R.id.btn3).text = "删除订单"
            findViewById<TextView>(R.id.btn3).setOnClickListener {
                menuClick(OrderMenu.Delete)
            }
            listOf(R.id.mall_bt1, R.id.mall_bt2, R.id.mall_bt3).forEach { findViewById<View>(it).visibility = View.GONE }
            // A cancelled order also hides the tracking row.
            findViewById<ConstraintLayout>(R.id.mall_cl_personal_3).visibility = View.GONE
        } else {
            // Any other status value hides the action area.
            findViewById<ConstraintLayout>(R.id.btnLayout).visibility = View.GONE
        }
        findViewById<TextView>(R.id.mall_number_tv).text = data.orderInfo?.code
        findViewById<TextView>(R.id.mall_order_date_tv).text = data.orderInfo?.createDate
        findViewById<TextView>(R.id.tvSmallTotal).text = String.format("${getString(R.string.dollar)}${data.orderInfo?.goodsAmount}")
        findViewById<TextView>(R.id.mall_order_tv_lianxi).text = "${data.orderAddress?.consignee} ${data.orderAddress?.mobile}"
        findViewById<TextView>(R.id.address).text = "${data.orderAddress?.province}${data.orderAddress?.city}${data.orderAddress?.district}${data.orderAddress?.address}"
        findViewById<TextView>(R.id.mall_order_store_name).text = data.orderInfo?.storeName
        findViewById<TextView>(R.id.mall_expressFee).text = "¥ ${data.orderInfo?.expressFee}"
        // Adds the store coupon and the platform coupon through ArithUtil.add, with 2 as the third
        // argument, and shows the result as a deduction. Both amounts must be non-null, or the !!
        // throws.
        findViewById<TextView>(R.id.mall_couponAmount).text = "- ¥ ${ArithUtil.add(data.orderInfo?.couponAmount!!, data.orderInfo?.platformCouponAmount!!, 2)}"
        findViewById<TextView>(R.id.mall_order_store_name).setOnClickListener {
            StoreDetailsUILIn.start(this, data.orderInfo!!.storeId)
        }
    }

    /**
     * Created on first use and then reused for every payment request from this screen.
     */
    private var payDialog: PayModeDialog? = null

    private fun showPayDialog(paymentId: String) {
        if (payDialog == null) {
            payDialog = PayModeDialog(this)
        }
        // The order's mId is passed as the payment id.
        payDialog?.show(paymentId)
    }

    /**
     * Comes from the intent and decides whether the button area and the evaluate buttons appear.
     * The request endpoint is chosen separately, by MallApplication.currentPersonalType.
     */
    private lateinit var personalType: PersonalType
    /**
     * Sent with every request and compared with incoming OrderEvent ids.
     */
    private lateinit var orderId: String

    private lateinit var loadingHelper: LoadingHelper

    private lateinit var adapter: OrderDetailsXiuAdapter


    /**
     * initBottomLayout writes to this adapter, so it must be assigned before the first load
     * response is handled.
     */
    private lateinit var spellMemberAdapter: SpellMemberAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_details_xiu)
        // 初始化状态栏
        setDayStatus()
        // Sizes the status-bar spacer view after setDayStatus sets the bar style.
        initStatusBarHeight(findViewById(R.id.mall_order_info_view))


        orderId = intent.getStringExtra("ID") ?: ""
        // The cast throws if "TYPE" is missing, so this screen must be opened through start or
        // with that extra set.
        personalType = intent.getSerializableExtra("TYPE") as PersonalType

        findViewById<RecyclerView>(R.id.mall_order_rv).layoutManager = LinearLayoutManager(this)
        // Nested scrolling is off, so the list scrolls with the outer NestedScrollView instead of
        // on its own.
        findViewById<RecyclerView>(R.id.mall_order_rv).isNestedScrollingEnabled = false
        adapter = OrderDetailsXiuAdapter(this)
        findViewById<RecyclerView>(R.id.mall_order_rv).adapter = adapter

        // Registered before the first load and unregistered in onDestroy, so the subscription
        // lasts as long as the activity.
        EventBus.getDefault().register(this)
        loadingHelper = LoadingHelper(this, findViewById<View>(R.id.loadingLayout),
                findViewById<NestedScrollView>(R.id.contentView))
        // The loading view stays until loadOrderDetails switches to content or to the error view.
        loadingHelper.showLoadingView()
        loadOrderDetails()

        findViewById<ImageView>(R.id.mall_back).setOnClickListener {
            finish()
        }
        val space = DisplayUtil.dp2px(10F)
        //拼团
        findViewById<RecyclerView>(R.id.mall_rv).layoutManager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.mall_rv).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.mall_rv).addItemDecoration(GridDecoration(this).setDivider(space, space))

        // enable = true pads the grid with placeholder cells up to maxSize.
        spellMemberAdapter = SpellMemberAdapter(this, true)
        findViewById<RecyclerView>(R.id.mall_rv).adapter = spellMemberAdapter

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Reloads only for events about this order, including the events this screen posts itself from
     * orderHandler and onActivityResult.
     */
    @Subscribe
    fun orderEvent(event: OrderEvent) {
        if (orderId == event.orderId) loadOrderDetails()
    }

    /**
     * Holds the last successful response and keeps its old value when a load fails. The goods
     * adapter dereferences it with !!, the member grid reads it at click time, and the refund flow
     * reads its status.
     */
    var data: OrderDetailsBean.Data? = null
    private fun loadOrderDetails() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", orderId)
        // The endpoint follows the global current personal type, not the type passed in the
        // intent.
        val call = if (MallApplication.currentPersonalType == PersonalType.Buyer) {
            HttpConfig.orderDetails(params)
        } else {
            HttpConfig.storeOrderDetails(params)
        }
        jsonHttp(call, params, { success, response ->
            val bean = JsonUtil.getBean(response, OrderDetailsBean::class.java)
            // Content is shown only when the transport succeeded, the JSON parsed, httpCheck
            // passed and data is present. In every other case, the error from getError goes to the
            // error view.
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                loadingHelper.showContentView()
                data = bean.data
                // data is assigned first and the goods list is filled after, so goods rows that
                // read data never see it unset.
                initBottomLayout(bean.data!!)
                adapter.resetNotify(bean.data!!.orderGoods)
            } else {
                showError(response, bean)
                val errorString = getError(response, bean)
                loadingHelper.showErrorView(errorString)
            }
        })
    }


    private var messageDialog: MessageDialog? = null

    /**
     * One MessageDialog is reused. The message and confirm listener are replaced on every call, so
     * confirming always runs the action of the latest button pressed.
     */
    private fun menuClick(menu: OrderMenu) {
        if (messageDialog == null) {
            messageDialog = MessageDialog(this)
        }
        val messageText = when (menu) {
            OrderMenu.Cancel -> getString(R.string.mall_ui_order_list_cancel_message)
            OrderMenu.Received -> getString(R.string.mall_ui_order_list_received_message)
            OrderMenu.Refund -> getString(R.string.mall_ui_order_list_refund_message)
            else -> getString(R.string.mall_ui_order_list_delete_message)
        }
        messageDialog!!.setMessage(messageText)
        messageDialog!!.setConfirmClick(View.OnClickListener {
            if (menu == OrderMenu.Refund) {
                // Refund makes no request here. It opens OrderRefundUI with the current status,
                // which needs a loaded data with non-null orderInfo and status.
                OrderRefundUI.start(this, orderId, data!!.orderInfo!!.status!!)
            } else {
                orderHandler(menu)
            }
        })
        messageDialog!!.show()
    }

    /**
     * Cancel and Received have their own endpoints, and every other menu value goes to
     * orderDelete. Refund never arrives here because menuClick sends it to the refund screen.
     */
    private fun orderHandler(menu: OrderMenu) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("orderId", orderId)
        val call = when (menu) {
            OrderMenu.Cancel -> HttpConfig.orderCancel(params)
            OrderMenu.Received -> HttpConfig.orderReceived(params)
            else -> HttpConfig.orderDelete(params)
        }
        dialogJsonHttp(true, call, params, { success, response ->
            val bean = JsonUtil.getBean(response, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // The event lets other subscribers learn about the change. Delete then closes this
                // screen, and the other actions reload the details.
                EventBus.getDefault().post(OrderEvent(menu, orderId))
                if (menu == OrderMenu.Delete) finish()
                else loadOrderDetails()
            } else {
                showError(response, bean)
            }
        })
    }

    /**
     * Passed to EvaluateUI.start as the request code and matched in onActivityResult; the default
     * is 0.
     */
    var evaluateRequestCode: Int = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK coming back under evaluateRequestCode posts an Evaluate event for this order
        // and closes the screen.
        if (requestCode == evaluateRequestCode && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(OrderEvent(OrderMenu.Evaluate, orderId))
            finish()
        }
    }

    //清单 list 里面的
    inner class OrderDetailsXiuAdapter(mContext: Context) : BaseRecyclerAdapter<OrderCommodity>(mContext) {
        /**
         * Each row inflates mall_item_order_goods, which holds the icon, texts and the evaluate
         * button.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.mall_item_order_goods, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val bean = getItem(position)
            // bean!! throws if the adapter holds a null item at this position. The icon is loaded
            // with a 10F corner radius.
            BaseGlideApp.loadRound(mContext, bean!!.picture, holder.itemView.findViewById(R.id.ivCommodityIcon), 10F)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.goodsName
            holder.itemView.findViewById<TextView>(R.id.tvSku).text = bean.attributeText
            holder.itemView.findViewById<TextView>(R.id.mall_order_price).text = bean.price
            holder.itemView.findViewById<TextView>(R.id.tvNum).text = String.format("x${bean.quantity}")

            // Tapping a row opens the commodity page for that item's goodsId.
            holder.itemView.setOnClickListener(OnMultiClickListener {
                CommodityDetailsUI.start(mContext, bean.goodsId)
            })

            // Only a buyer's order awaiting evaluation touches the evaluate button. In other cases
            // its visibility is left as the layout, or an earlier bind of a recycled row, set it.
            if (OrderStatus.UnEvaluate.status == data!!.orderInfo?.status && personalType == PersonalType.Buyer) {

                // isComment "0" shows the button, and any other value hides it.
                if (bean.isComment == "0") {
                    holder.itemView.findViewById<TextView>(R.id.btnEvaluate).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.btnEvaluate).setOnClickListener {
                        // Passes orderInfo.orderId from the response, not the screen's orderId
                        // field, together with the item itself.
                        EvaluateUI.start(mContext, evaluateRequestCode, data!!.orderInfo!!.orderId!!, bean)
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.btnEvaluate).visibility = View.GONE
                }
            }
        }
    }


    /**
     * getItemCount never goes below maxSize when enable is true, and never above it otherwise.
     * With 4 members and maxSize 3, enabled gives 4 cells and disabled gives 3; with 1 member,
     * enabled gives 3 and disabled gives 1.
     */
    inner class SpellMemberAdapter(context: Context, val enable: Boolean = false) : BaseRecyclerAdapter<OrderDetailsBean.Member>(context) {

        var maxSize: Int = 3
        override fun getItemCount(): Int {
            val superCount = super.getItemCount()
            if (enable) {
                return if (superCount > maxSize) superCount else maxSize
            } else {
                return if (superCount > maxSize) maxSize else superCount
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_spell_member, parent, false)
            val holder = RecyclerHolder(view)
            // The listener is set once per holder but reads data when clicked, so it always uses
            // the latest assembleId.
            holder.itemView.setOnClickListener {
                SpellDetailsUI.start(mContext, data?.orderInfo?.assembleId)
            }
            return holder
        }

        /**
         * Positions past the real members become placeholders.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            val superCount = super.getItemCount()
            if (position < superCount) {
                super.onBindViewHolder(holder, position)
            } else {
                // 空位显示占位头像
                holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setPadding(0, 0, 0, 0)
                holder.itemView.findViewById<TextView>(R.id.tvCaptain).visibility = View.INVISIBLE

                holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.mipmap.mall_spell_avatar)
            }
        }

        /**
         * A member with isHead "1" gets 1dp avatar padding and the captain label. Every other
         * member has both reset, because holders are reused.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderDetailsBean.Member) {
            BaseGlideApp.loadCircleAvatar(mContext, bean.headIcon, holder.itemView.findViewById(R.id.ivAvatar))
            if (bean.isHead == "1") {
                val space = DisplayUtil.dp2px(1F)
                holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setPadding(space, space, space, space)
                holder.itemView.findViewById<TextView>(R.id.tvCaptain).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setPadding(0, 0, 0, 0)
                holder.itemView.findViewById<TextView>(R.id.tvCaptain).visibility = View.INVISIBLE
            }
        }
    }

}
