/*
 * Shows the mall's personal page: avatar and name, collection and coupon counts, per-status order
 * badges and an ad image, plus entry points to order lists, settings and logout. A refresh from
 * the pull-down layout, from start-up or from an OrderEvent always loads the ad picture first.
 * Only when that succeeds and a user is logged in does it go on to load buyer or seller info,
 * chosen by MallApplication.currentPersonalType; bindData then writes that info to the views and
 * the data field. The data field also acts as a loaded flag: onSelect asks for a refresh while it
 * is null, and a logged-out LoginEvent clears it. Login and user-info events update the header
 * directly, so the fragment registers on EventBus in initViews and unregisters in onDestroy.
 */
package com.dorreria.mall.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.http.HttpManager
import com.base.library.showError
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.StringDataBean
import com.jjl.app.bean.UserInfoBean
import com.jjl.app.checkLoginClick
import com.jjl.app.config.glide.BaseGlideApp
import com.jjl.app.event.LoginEvent
import com.jjl.app.fm.JiaJiaLeFm
import com.dorreria.mall.MallApplication
import com.dorreria.mall.R
import com.dorreria.mall.bean.AdPictureBean
import com.dorreria.mall.bean.UserDataBean
import com.dorreria.mall.enum_.OrderStatus
import com.dorreria.mall.enum_.PersonalType
import com.dorreria.mall.event.OrderEvent
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.XiuChoosingInterestUi
import com.dorreria.mall.ui.CollectCommodityListUI
import com.dorreria.mall.ui.CollectStoreListUI
import com.dorreria.mall.ui.CustomerServiceUI
import com.dorreria.mall.ui.MallWebUI
import com.dorreria.mall.ui.MyCouponListUI
import com.dorreria.mall.ui.OrderListUI
import kotlinx.android.synthetic.main.mall_fm_home_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MallMineFm() : JiaJiaLeFm() {

    /**
     * Last bound user data; null means nothing is loaded yet or the user has logged out, which
     * makes onSelect start a refresh.
     */
    private var data: UserDataBean.UserData? = null

    /**
     * Set from the buyer-info response's storeType: Buyer or Seller on an exact match, Show for
     * any other value.
     */
    private var storeType = PersonalType.Buyer

    override fun getLayout(): Int = R.layout.mall_fm_home_mine

    /**
     * Runs on tab selection and is also called directly from initViews and loginEvent. The refresh
     * starts only when nothing is bound and none is already running, so repeated selection does
     * not stack requests.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        setDayStatus()
        if (data == null && !pullLayout.isRefreshing) pullLayout.pullRefreshing(true, true)
    }

    override fun initViews() {
        val titleLayout = requireView().findViewById<FrameLayout>(R.id.titleLayout)
        initStatusBarHeight(titleLayout)
        pullLayout.setColorSchemeResources(R.color.loadingColor)
        // The spinner comes to rest 140dp (converted to pixels) down, without scaling.
        pullLayout.setProgressViewEndTarget(false, DisplayUtil.dp2px(140f))
        val btnLogout = requireView().findViewById<TextView>(R.id.btnLogout)
        // This sets only the initial state; loginEvent shows or hides the button on later login
        // changes.
        btnLogout.setVisibility(if (JiaJiaLeApplication.isLogin()) View.VISIBLE else View.GONE)

        // Every pull-refresh starts with the ad request, which then chains to the user data load.
        pullLayout.setOnRefreshListener {
            loadAdPicture()
        }

        tvGoodsCollect.setOnClickListener { context.openUI(CollectCommodityListUI::class.java) }
        tvShopCollect.setOnClickListener { context.openUI(CollectStoreListUI::class.java) }

        tvCouponNum.setOnClickListener {}
        btnShopUrl.setOnClickListener { loadShopUrl() }
        btnUnPay.setOnClickListener { OrderListUI.start(context, OrderStatus.Paid, MallApplication.currentPersonalType) }
        btnUnReceive.setOnClickListener { OrderListUI.start(context, OrderStatus.UnReceive, MallApplication.currentPersonalType) }
        btnUnEvaluate.setOnClickListener { OrderListUI.start(context, OrderStatus.UnEvaluate, MallApplication.currentPersonalType) }
        btnAfterSale.setOnClickListener { OrderListUI.start(context, OrderStatus.AfterSale, MallApplication.currentPersonalType) }
        btnOrderAll.setOnClickListener { OrderListUI.start(context, OrderStatus.ALL, MallApplication.currentPersonalType) }

        // This replaces the empty listener set earlier, because a view holds a single click
        // listener.
        tvCouponNum.setOnClickListener { context.openUI(MyCouponListUI::class.java) }
        btnSpell.setOnClickListener { OrderListUI.start(context, OrderStatus.UnShare, MallApplication.currentPersonalType) }
        btnAddress.setOnClickListener {
            (context.application as JiaJiaLeApplication).openAddressListUI(context)
        }
        btnHobby.setOnClickListener {
            context.openUI(XiuChoosingInterestUi::class.java)
        }
        btnCustomerService.setOnClickListener {
            context.openUI(CustomerServiceUI::class.java)
        }

        // Applies the current login state directly before registering, so the header is correct
        // even though no LoginEvent has been posted yet.
        loginEvent(LoginEvent(JiaJiaLeApplication.loginData))
        EventBus.getDefault().register(this)
        onSelect(2)
        // Loads the ad and, when logged in, the user data without waiting for a pull.
        loadAdPicture()
        ivAvatar.setOnClickListener {
            // The selected state of ivAvatar mirrors login: loginEvent sets it true when login
            // data is present and false when it is not, so unselected means go to login.
            if (!ivAvatar.isSelected) {
                (context.application as JiaJiaLeApplication).toLogin(null)
            } else {
                (context.application as JiaJiaLeApplication).openUserInfoUI(context)
            }
        }

        tvName.setOnClickListener {
            if (!ivAvatar.isSelected) {
                (context.application as JiaJiaLeApplication).toLogin(null)
            } else {
                (context.application as JiaJiaLeApplication).openUserInfoUI(context)
            }
        }
        btnLogout.setOnClickListener { loginOut() }

        btnInfo.checkLoginClick {
            (context.application as JiaJiaLeApplication).openUserSettingUI(context)
        }
        btnSecurity.checkLoginClick {
            (context.application as JiaJiaLeApplication).openSecuritySettingUI(context)
        }
        btnAbout.setOnClickListener {
            ((context.application) as JiaJiaLeApplication).openAboutUI(context)
        }
    }


    private fun loginOut() {
        // Cancels pending requests tagged with this fragment; of the calls shown, only the logout
        // request below passes that tag.
        HttpManager.cancelHttpWithTag(this)
        // There is nothing to log out from when no session exists.
        if (!JiaJiaLeApplication.isLogin()) return
        val params = HttpConfig.createJsonParams()
        context.jsonHttp(HttpConfig.outLogin(params), params, { success, result ->
            val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
            // Success needs transport success, a parsed bean and a passing httpCheck; otherwise
            // the raw result and the bean go to showError.
            if (success && baseBean != null && baseBean.httpCheck()) {
                (context.application as JiaJiaLeApplication).toLogin(null)
            } else {
                context.showError(result, baseBean)
            }
        }, tag = this)
    }

    override fun onDestroy() {
        // Matches the register call in initViews, so the bus stops delivering events to this
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun userInfoEvent(userInfo: UserInfoBean.UserInfo) {
        // Updates only the avatar and name; the counters keep their last bound values.
        BaseGlideApp.loadCircleAvatar(context, userInfo.headIcon, ivAvatar)
        tvName.text = userInfo.nickName
    }

    @Subscribe
    fun loginEvent(event: LoginEvent) {
        val userInfoBean = event.loginData
        // Non-null login data means the user is logged in.
        if (userInfoBean != null) {
            BaseGlideApp.loadCircleAvatar(context, userInfoBean.headIcon, ivAvatar)
            ivAvatar.isSelected = true
            tvName.text = userInfoBean.nickName
            // refreshEnable lets the sender ask for a data load; onSelect only refreshes while
            // data is null.
            if (event.refreshEnable) {
                onSelect(3)
            }
            btnLogout.setVisibility(View.VISIBLE)
        } else {
            // Clearing data makes the next onSelect pull a fresh load, and the placeholders below
            // hide the previous user's counts and badges.
            data = null
            BaseGlideApp.loadCircleAvatar(context, null, ivAvatar)
            ivAvatar.isSelected = false
            tvName.text = "登录/注册"
            tvGoodsCollect.text = "-"
            tvShopCollect.text = "-"
            tvCouponNum.text = "-"

            mall_order_number1.setVisibility(View.GONE)
            mall_order_number2.setVisibility(View.GONE)
            mall_order_number3.setVisibility(View.GONE)
            mall_order_number4.setVisibility(View.GONE)

            btnLogout.setVisibility(View.GONE)
        }
    }

    @Subscribe
    fun orderEvent(orderEvent: OrderEvent) {
        // Any order change reloads the whole page, so the badge counts match.
        loadAdPicture()
    }

    private fun bindData(data: UserDataBean.UserData) {
        this.data = data
        // 用户图像，昵称
        BaseGlideApp.loadCircleAvatar(context, data.headIcon, ivAvatar)
        tvName.text = data.nickName

        // 我的收藏
        tvGoodsCollect.text = data.goodsCollectionsNum
        tvShopCollect.text = data.storeCollectionsNum

        // 优惠券
        tvCouponNum.text = data.couponsNum

        // 订单各个状态
        mall_order_number1.setVisibility(data.getVisible(OrderStatus.Paid))
        mall_order_number2.setVisibility(data.getVisible(OrderStatus.UnReceive))
        mall_order_number3.setVisibility(data.getVisible(OrderStatus.UnEvaluate))
        mall_order_number4.setVisibility(data.getVisible(OrderStatus.AfterSale))
        // Entries with a null status are skipped, and statuses other than the four below are
        // ignored because the when has no else branch. Counts above 99 are capped: qty 150 shows
        // 99+, while qty 7 shows 7.
        data.orderGroupList?.forEach {
            when (it.status ?: return@forEach) {
                OrderStatus.Paid.status//付款
                -> {
                    mall_order_number1.text = if (it.qty > 99) "99+" else it.qty.toString()
                    mall_order_number1.setVisibility(View.VISIBLE)
                }
                OrderStatus.UnReceive.status
                -> {//未收货
                    mall_order_number2.text = if (it.qty > 99) "99+" else it.qty.toString()
                    mall_order_number2.setVisibility(View.VISIBLE)
                }
                OrderStatus.UnEvaluate.status
                -> {//未评价
                    mall_order_number3.text = if (it.qty > 99) "99+" else it.qty.toString()
                    mall_order_number3.setVisibility(View.VISIBLE)
                }
                OrderStatus.AfterSale.status
                -> {//售后
                    mall_order_number4.text = if (it.qty > 99) "99+" else it.qty.toString()
                    mall_order_number4.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * On success it maps storeType, binds the data and ends the refresh as successful; any failure
     * ends the refresh as failed and shows the error.
     */
    fun loadBuyerInfo() {
        val jsonParams = HttpConfig.createJsonParams()
        context.jsonHttp(HttpConfig.mineBuyerInfo(jsonParams), jsonParams, { success, result ->
            val userDataBean = JsonUtil.getBean(result, UserDataBean::class.java)
            val data = userDataBean?.data
            if (success && userDataBean != null && userDataBean.httpCheck() && data != null) {
                val storeType = data.storeType
                // For example, a storeType equal to PersonalType.Seller.type gives Seller, while a
                // null or unknown value falls through to Show.
                this.storeType = if (storeType == PersonalType.Buyer.type) PersonalType.Buyer
                else if (storeType == PersonalType.Seller.type) PersonalType.Seller
                else PersonalType.Show
                bindData(data)
                pullLayout.setRefreshResult(true)
            } else {
                pullLayout.setRefreshResult(false)
                context.showError(result, userDataBean)
            }
        })
    }

    /**
     * Same flow as loadBuyerInfo against the seller endpoint, except that storeType is left
     * unchanged.
     */
    fun loadSellerInfo() {
        val jsonParams = HttpConfig.createJsonParams()
        context.jsonHttp(HttpConfig.mineSellerInfo(jsonParams), jsonParams, { success, result ->
            val userDataBean = JsonUtil.getBean(result, UserDataBean::class.java)
            val data = userDataBean?.data
            if (success && userDataBean != null && userDataBean.httpCheck() && data != null) {
                bindData(data)
                pullLayout.setRefreshResult(true)
            } else {
                pullLayout.setRefreshResult(false)
                context.showError(result, userDataBean)
            }
        })
    }

    /**
     * First step of every refresh. A null ad hides the icon; a present ad loads its picture and
     * makes the icon open its link.
     */
    private fun loadAdPicture() {
        val jsonParams = HttpConfig.createJsonParams()
        context.jsonHttp(HttpConfig.adPicture(jsonParams), jsonParams, { success, result ->
            val bean = JsonUtil.getBean(result, AdPictureBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                val adData = bean.data
                if (adData == null) {
                    ivIcon.setVisibility(View.GONE)
                } else {
                    ivIcon.setVisibility(View.VISIBLE)
                    BaseGlideApp.load(context, adData.picture, ivIcon)
                    ivIcon.setOnClickListener {
                        JiaJiaLeApplication.instance.bannerClick(context, adData.link)
                    }
                }
                // When logged out, the ad is all there is to load, so the refresh ends here. When
                // logged in, the refresh result is left to the buyer or seller load.
                if (JiaJiaLeApplication.loginData == null) {
                    pullLayout.setRefreshResult(true)
                } else {//有账号
                    if (MallApplication.currentPersonalType == PersonalType.Buyer) {
                        loadBuyerInfo()
                    } else {
                        loadSellerInfo()
                    }
                }
            } else {
                // If the ad request fails, the refresh ends without loading user data.
                pullLayout.setRefreshResult(false)
                context.showError(result, bean)
            }
        })
    }

    private fun loadShopUrl() {
        val params = HttpConfig.createJsonParams()
        // Asks for the shop agreement; the returned data string is passed to MallWebUI with the
        // title 卖家协议.
        params.addProperty("type", "shop_agreement")
        context.dialogJsonHttp(true, HttpConfig.getAgreementUrl(params), params, { success, s ->
            val bean = JsonUtil.getBean(s, StringDataBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                MallWebUI.start(context, "卖家协议", bean.data, "0")
            } else {
                context.showError(s, bean)
            }
        })
    }

}
