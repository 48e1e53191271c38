/*
 * Builds the mall's personal-center tab, which shows the signed-in user's avatar, name, collection
 * and coupon counts and per-status order badges, and sends taps to order, collection, coupon,
 * address and settings screens. A refresh runs as a chain: loadAdPicture fetches the promo image,
 * and then, if someone is signed in, fetches buyer or seller figures depending on the current
 * personal type. That second request reports the refresh result to the pull layout. Login state
 * arrives through EventBus, and the avatar's selected flag serves as the signed-in marker that the
 * avatar and name tap handlers check. data holds the last bound figures, and while it is null
 * onSelect starts a refresh.
 */
package com.dorreria.mall.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.http.HttpManager
import com.base.library.setMultipleClick
import com.base.library.showError
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.UserInfoBean
import com.jjl.app.checkLoginClick
import com.jjl.app.config.glide.BaseGlideApp
import com.jjl.app.event.LoginEvent
import com.jjl.app.fm.JiaJiaLeFm
import com.shihang.pulltorefresh.view.SwipeRefreshLayout
import com.dorreria.mall.MallApplication
import com.dorreria.mall.R
import com.dorreria.mall.bean.AdPictureBean
import com.dorreria.mall.bean.UserDataBean
import com.dorreria.mall.enum_.OrderStatus
import com.dorreria.mall.enum_.PersonalType
import com.dorreria.mall.event.OrderEvent
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.CollectCommodityListUI
import com.dorreria.mall.ui.CollectStoreListUI
import com.dorreria.mall.ui.CustomerServiceUI
import com.dorreria.mall.ui.MallSettingUi
import com.dorreria.mall.ui.MallWebUI
import com.dorreria.mall.ui.MyCouponListUI
import com.dorreria.mall.ui.OrderListUI
import com.dorreria.mall.ui.XiuChoosingInterestUi
import com.jjl.app.bean.StringDataBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class XiuMallMineFm : JiaJiaLeFm() {


    override fun getLayout(): Int = R.layout.xiu_mall_fm_home_mine

    /**
     * Last user figures bound by bindData; it is reset to null on logout, which makes the next
     * onSelect start a refresh.
     */
    private var data: UserDataBean.UserData? = null

    /**
     * Role taken from the storeType in the buyer-info response; it starts as Buyer.
     */
    private var storeType: PersonalType = PersonalType.Buyer

    /**
     * Runs when the tab is chosen. A refresh starts only when nothing has been bound yet and the
     * pull layout is not already refreshing, so selecting a tab that already has figures does not
     * fetch them again.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        setDayStatus()

        if (data == null && !requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).pullRefreshing(true, true)
        }
    }

    override fun initViews() {
        initStatusBarHeight(requireView().findViewById<FrameLayout>(R.id.titleLayout))

        requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setColorSchemeResources(R.color.loadingColor)
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setProgressViewEndTarget(false, DisplayUtil.dp2px(140f))
        // Pulling down restarts the whole chain from the ad picture, which then loads the user
        // figures.
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setOnRefreshListener { loadAdPicture() }

        requireView().findViewById<TextView>(R.id.tvGoodsCollect).setOnClickListener { context.openUI(CollectCommodityListUI::class.java) }
        requireView().findViewById<TextView>(R.id.tvShopCollect).setOnClickListener { context.openUI(CollectStoreListUI::class.java) }
        requireView().findViewById<TextView>(R.id.tvCouponNum).setOnClickListener { }
        requireView().findViewById<TextView>(R.id.btnShopUrl).setOnClickListener { loadShopUrl() }
        requireView().findViewById<ImageView>(R.id.btnSetting).setMultipleClick { MallSettingUi.start(context) }

        requireView().findViewById<TextView>(R.id.btnUnPay).setOnClickListener { OrderListUI.start(context, OrderStatus.Paid, MallApplication.getCurrentPersonalType()) }
        requireView().findViewById<TextView>(R.id.btnUnReceive).setOnClickListener { OrderListUI.start(context, OrderStatus.UnReceive, MallApplication.getCurrentPersonalType()) }
        requireView().findViewById<TextView>(R.id.btnUnEvaluate).setOnClickListener { OrderListUI.start(context, OrderStatus.UnEvaluate, MallApplication.getCurrentPersonalType()) }
        requireView().findViewById<TextView>(R.id.btnAfterSale).setOnClickListener { OrderListUI.start(context, OrderStatus.AfterSale, MallApplication.getCurrentPersonalType()) }

        requireView().findViewById<TextView>(R.id.btnOrderAll).setOnClickListener { OrderListUI.start(context, OrderStatus.ALL, MallApplication.getCurrentPersonalType()) }
        requireView().findViewById<TextView>(R.id.tvCouponNum).setOnClickListener { context.openUI(MyCouponListUI::class.java)}
        requireView().findViewById<TextView>(R.id.btnSpell).setOnClickListener { OrderListUI.start(context, OrderStatus.UnShare, MallApplication.getCurrentPersonalType()) }
        requireView().findViewById<TextView>(R.id.btnAddress).setOnClickListener { (context.application as JiaJiaLeApplication).openAddressListUI(context) }
        requireView().findViewById<TextView>(R.id.btnHobby).setOnClickListener { context.openUI(XiuChoosingInterestUi::class.java) }
        requireView().findViewById<TextView>(R.id.btnCustomerService).setOnClickListener { context.openUI(CustomerServiceUI::class.java) }

        // Applies the current login state to the header before subscribing, so the view is correct
        // even if no LoginEvent arrives later; this registration pairs with the unregister in
        // onDestroy.
        loginEvent(LoginEvent(JiaJiaLeApplication.getLoginData()))
        EventBus.getDefault().register(this)

        // Marks the tab as selected; because data is still null here, the refresh indicator is
        // started unless it is already running.
        onSelect(2)
        loadAdPicture()

        // The avatar is selected only after loginEvent has seen login data, so a tap while it is
        // unselected goes to login instead of the user info screen.
        requireView().findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            if (!it.isSelected) {
                (context.application as JiaJiaLeApplication).toLogin(null)
                return@setOnClickListener
            }

            (context.application as JiaJiaLeApplication).openUserInfoUI(context)
        }

        // Uses the same signed-in check as the avatar, read from the avatar's selected flag and
        // not from the login data.
        requireView().findViewById<TextView>(R.id.tvName).setOnClickListener {
            if (!requireView().findViewById<ImageView>(R.id.ivAvatar).isSelected) {
                (context.application as JiaJiaLeApplication).toLogin(null)
                return@setOnClickListener
            }

            (context.application as JiaJiaLeApplication).openUserInfoUI(context)
        }

        requireView().findViewById<TextView>(R.id.btnLogout).setOnClickListener { loginOut() }

        requireView().findViewById<TextView>(R.id.btnInfo).checkLoginClick { (context.application as JiaJiaLeApplication).openUserSettingUI(context) }
        requireView().findViewById<TextView>(R.id.btnSecurity).checkLoginClick { (context.application as JiaJiaLeApplication).openSecuritySettingUI(context) }
        requireView().findViewById<TextView>(R.id.btnAbout).setOnClickListener { (context.application as JiaJiaLeApplication).openAboutUI(context) }

    }

    /**
     * 退出登录
     */
    private fun loginOut() {
        // Drops any pending request tagged with this fragment first; in this class only the logout
        // request carries that tag, so a repeated tap cancels the earlier logout before the login
        // check.
        HttpManager.cancelHttpWithTag(this)

        // When nobody is logged in there is nothing to sign out of, and no request is sent.
        if (!JiaJiaLeApplication.isLogin()) {
            return
        }

        val params = HttpConfig.createJsonParams()

        context.jsonHttp(HttpConfig.outLogin(params), params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            // Counts as success only when the transport succeeded, the body parsed into BaseBean
            // and its own check passed; the user is then sent to login. Anything else, including
            // JSON that did not parse and left bean null, goes to showError.
            if (isSucceed && bean != null && bean.httpCheck()) {

                (context.application as JiaJiaLeApplication).toLogin(null)
            } else {
                context.showError(result, bean)
            }
        }, tag = this)
    }

    override fun onDestroy() {
        // Matches the register call in initViews, so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    @Suppress("UNUSED")
    fun userInfoEvent(data: UserInfoBean.UserInfo) {
        // A profile change updates only the avatar and name; the counts and badges stay as they
        // are.
        BaseGlideApp.loadCircleAvatar(context, data.headIcon, requireView().findViewById<ImageView>(R.id.ivAvatar))
        requireView().findViewById<TextView>(R.id.tvName).text = data.nickName
    }

    @Subscribe
    @Suppress("UNUSED")
    fun loginEvent(event: LoginEvent) {
        // The logged-in branch marks the avatar as selected, which the tap handlers read as the
        // signed-in flag, and shows the logout button.
        if (event.loginData != null) {
            BaseGlideApp.loadCircleAvatar(context, event.loginData!!.headIcon, requireView().findViewById<ImageView>(R.id.ivAvatar))
            requireView().findViewById<ImageView>(R.id.ivAvatar).isSelected = true
            requireView().findViewById<TextView>(R.id.tvName).text = event.loginData!!.nickName
            requireView().findViewById<TextView>(R.id.btnLogout).visibility = View.VISIBLE

            // 允许刷新时重新加载数据
            if (event.refreshEnable)
                // onSelect fetches again only if data is null. A login that follows a logout,
                // which cleared data, therefore triggers a load, while a tab that already has
                // figures stays as it is.
                onSelect(3)

        } else {
            // Clearing data resets both the figures and the condition onSelect uses to decide on a
            // refresh; the counts then show "-" and all four order badges are hidden.
            data = null
            BaseGlideApp.loadCircleAvatar(context, null, requireView().findViewById<ImageView>(R.id.ivAvatar))
            requireView().findViewById<ImageView>(R.id.ivAvatar).isSelected = false
            requireView().findViewById<TextView>(R.id.tvName).text = "登录/注册"

            requireView().findViewById<TextView>(R.id.tvGoodsCollect).text = "-"
            requireView().findViewById<TextView>(R.id.tvShopCollect).text = "-"
            requireView().findViewById<TextView>(R.id.tvCouponNum).text = "-"

            requireView().findViewById<TextView>(R.id.mall_order_number1).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mall_order_number2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mall_order_number3).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mall_order_number4).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.btnLogout).visibility = View.GONE
        }

    }

    @Subscribe
    @Suppress("UNUSED")
    fun orderEvent(event: OrderEvent) {

        // An order change reruns the whole chain, so the badge counts are refreshed once the ad
        // request succeeds.
        loadAdPicture()

    }

    /**
     * 绑定数据
     */
    private fun bindData(data: UserDataBean.UserData) {
        // Storing the figures here stops onSelect from starting further refreshes.
        this.data = data

        BaseGlideApp.loadCircleAvatar(context, data.headIcon, requireView().findViewById<ImageView>(R.id.ivAvatar))
        requireView().findViewById<TextView>(R.id.tvName).text = data.nickName

        requireView().findViewById<TextView>(R.id.tvGoodsCollect).text = data.goodsCollectionsNum
        requireView().findViewById<TextView>(R.id.tvShopCollect).text = data.storeCollectionsNum
        requireView().findViewById<TextView>(R.id.tvCouponNum).text = data.couponsNum

        // Each badge's visibility first comes from getVisible for its status; the loop below then
        // overrides text and visibility for every status listed in orderGroupList.
        requireView().findViewById<View>(R.id.mall_order_number1).visibility = data.getVisible(OrderStatus.Paid)
        requireView().findViewById<View>(R.id.mall_order_number2).visibility = data.getVisible(OrderStatus.UnReceive)
        requireView().findViewById<View>(R.id.mall_order_number3).visibility = data.getVisible(OrderStatus.UnEvaluate)
        requireView().findViewById<View>(R.id.mall_order_number4).visibility = data.getVisible(OrderStatus.AfterSale)


        // Each group's status is matched against the four badge statuses. Unmatched statuses are
        // ignored, and badges without a group, or all badges when the list is null, keep the
        // visibility set above. Counts over 99 are capped: qty 150 shows "99+", while qty 7 shows
        // "7".
        data.orderGroupList?.forEach {
            when (it.status) {

                OrderStatus.Paid.status -> {
                    requireView().findViewById<TextView>(R.id.mall_order_number1).text = if (it.qty > 99) "99+" else it.qty.toString()
                    requireView().findViewById<TextView>(R.id.mall_order_number1).visibility = View.VISIBLE
                }

                OrderStatus.UnReceive.status -> {
                    requireView().findViewById<TextView>(R.id.mall_order_number2).text = if (it.qty > 99) "99+" else it.qty.toString()
                    requireView().findViewById<TextView>(R.id.mall_order_number2).visibility = View.VISIBLE
                }

                OrderStatus.UnEvaluate.status -> {
                    requireView().findViewById<TextView>(R.id.mall_order_number3).text = if (it.qty > 99) "99+" else it.qty.toString()
                    requireView().findViewById<TextView>(R.id.mall_order_number3).visibility = View.VISIBLE
                }

                OrderStatus.AfterSale.status -> {
                    requireView().findViewById<TextView>(R.id.mall_order_number4).text = if (it.qty > 99) "99+" else it.qty.toString()
                    requireView().findViewById<TextView>(R.id.mall_order_number4).visibility = View.VISIBLE
                }

            }

        }

    }

    /**
     * 加载买家信息
     */
    private fun loadBuyerInfo() {

        val params = HttpConfig.createJsonParams()

        context.jsonHttp(HttpConfig.mineBuyerInfo(params), params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, UserDataBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck() && bean.data != null) {
                // A storeType equal to the Buyer type maps to Buyer and one equal to the Seller
                // type maps to Seller; any other value falls to Show.
                storeType = if (bean.data!!.storeType == PersonalType.Buyer.type)
                    PersonalType.Buyer
                else if (bean.data!!.storeType == PersonalType.Seller.type)
                    PersonalType.Seller
                else PersonalType.Show

                bindData(bean.data!!)

                // For a signed-in user the refresh is ended by this request and not by the ad
                // request, so success is reported only after the figures are bound.
                requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(true)
            } else {
                // A failed response or missing data leaves the previous figures and data in place;
                // the refresh is only stopped as failed.
                requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(false)
                context.showError(result, bean)
            }

        })
    }

    /**
     * 加载卖家信息
     */
    private fun loadSellerInfo() {
        val params = HttpConfig.createJsonParams()

        // Same flow as loadBuyerInfo, except that storeType is not derived.
        context.jsonHttp(HttpConfig.mineSellerInfo(params), params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, UserDataBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck() && bean.data != null) {

                bindData(bean.data!!)
                requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(true)
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(false)
                context.showError(result, bean)
            }

        })
    }

    /**
     * 获取广告图片
     */
    private fun loadAdPicture() {
        val params = HttpConfig.createJsonParams()

        context.jsonHttp(HttpConfig.adPicture(params), params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, AdPictureBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck()) {

                // A successful response with no ad hides the image but still goes on to load the
                // user figures.
                if (bean.data == null) {
                    requireView().findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
                } else {
                    val ad = bean.data
                    requireView().findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
                    BaseGlideApp.load(context, ad.picture, requireView().findViewById<ImageView>(R.id.ivIcon))
                    // The click handler captures this ad's link, so a later refresh replaces it
                    // along with the picture.
                    requireView().findViewById<ImageView>(R.id.ivIcon).setOnClickListener { JiaJiaLeApplication.instance.bannerClick(context, ad.link) }
                }

                // Signed-out users have no figures to load, so the refresh ends here as
                // successful.
                if (JiaJiaLeApplication.getLoginData() == null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(true)
                    return@jsonHttp
                }

                // Any personal type other than Buyer, including Show, loads the seller figures.
                if (MallApplication.getCurrentPersonalType() == PersonalType.Buyer) {
                    loadBuyerInfo()
                } else {
                    loadSellerInfo()
                }
            } else {
                // When the ad request fails, the user figures are not requested for this refresh
                // either.
                requireView().findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(false)
                context.showError(result, bean)
            }

        })
    }


    /**
     * 加载卖家协议链接
     */
    private fun loadShopUrl() {
        val params = HttpConfig.createJsonParams()

        // The type property selects which agreement URL the server returns; here it asks for the
        // seller agreement.
        params.addProperty("type", "shop_agreement")

        context.dialogJsonHttp(true, HttpConfig.getAgreementUrl(params), params, { isSucceed, result ->
            val bean = JsonUtil.getBean(result, StringDataBean::class.java)
            // On success, bean.data is used as the page address and opened under the
            // seller-agreement title.
            if (isSucceed && bean != null && bean.httpCheck()) {
                // 进入指定的链接页面
                MallWebUI.start(context, "卖家协议", bean.data, "0")
            } else {
                context.showError(result, bean)
            }
        })

    }


}
