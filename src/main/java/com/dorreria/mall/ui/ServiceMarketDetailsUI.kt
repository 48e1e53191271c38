/*
 * Shows one market's detail screen: a header with the market's picture, name, address,
 * introduction and distance, a horizontal strip of its stores, and below them a two-column grid of
 * goods loaded page by page. Every load (the first, a pull-to-refresh or a load-more) runs three
 * requests in a chain: market info, then the store list, then one page of goods. Each request
 * starts only when the previous one succeeded, and a failure at any step ends the pull view's
 * load. All three requests send the market id taken from the launching intent. A scroll listener
 * keeps a running scroll offset and fades the title bar and resizes the back button's background
 * as the header scrolls away.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.baidu.MapFactory
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.dialog.MenuDialog
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.dorreria.mall.view.ShadeView
import com.base.library.setMultipleClick
import com.base.library.showError
import com.base.library.showToast
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.config.glide.BaseGlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.HomeCommodityAdapter
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.bean.MarkeInfoBean
import com.dorreria.mall.bean.MarketStoreListBean
import com.dorreria.mall.http.HttpConfig
import kotlin.math.max

class ServiceMarketDetailsUI : FullUI() {
    /**
     * Goods grid adapter. A refresh replaces its items and a load-more appends to them.
     */
    private lateinit var adapter: HomeCommodityAdapter

    companion object {
        /**
         * marketId is stored under "ID" and sent as marketId by all three requests. With the
         * default null, they send a null marketId.
         */
        fun startUI(
            context: Context,
            marketId: String? = null
        ) {
            context.startActivity(
                Intent(
                    context,
                    ServiceMarketDetailsUI::class.java
                ).putExtra("ID", marketId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_service_market_details)
        setDayStatus()
        val titleLayout = findViewById<FrameLayout>(R.id.titleLayout)
        initStatusBarHeight(titleLayout)
        val btnBack = findViewById<ShadeView>(R.id.btnBack)
        btnBack.setMultipleClick {
            finish()
        }

        val pullView = findViewById<PullRecyclerView>(R.id.pullView)

        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        // The grid gets a 13dp border around it and 10-unit gaps between cells.
        val dp13 = DisplayUtil.dp2px(13f)
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(
            GridDecoration(this).setBorder(dp13).setSize(10f, 10f)
        )

        // Inflated against the list with attachToRoot false, so it takes the list's layout params
        // but is added only through addHeaderView.
        headerView = LayoutInflater.from(this).inflate(
            R.layout.ui_service_market_details_head, findViewById<PullRecyclerView>(
                R.id.pullView
            ).swipeRecyclerView, false
        )
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(headerView)
        // Moves the refresh indicator's resting position down to 140dp, without scaling it.
        findViewById<PullRecyclerView>(R.id.pullView).refreshLayout.setProgressViewEndTarget(
            false, DisplayUtil.dp2px(140f)
        )

        adapter = HomeCommodityAdapter(this)
        findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter)
        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object :
            PullRecyclerView.PullListener {
            // isRefresh is true for a refresh and false for loading more; page is the page the pull
            // view asks for.
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                getMarkeInfo(isRefresh, page)
            }
        })

        // The store strip gets a 15dp border on its left and right ends and 13-unit gaps between
        // stores.
        val dp_15 = DisplayUtil.dp2px(15f)

        headerView.findViewById<RecyclerView>(R.id.rv)
            .addItemDecoration(
                LinearDecoration(this).setBorder(dp_15, 0, dp_15, 0).setSize(13f)
            )
        headerView.findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Must be set before the first getMarkeInfo call, because a successful chain calls
        // resetNotify on it. An uninitialised lateinit would throw at that point.
        brandAdapter = BrandAdapter(this)
        headerView.findViewById<RecyclerView>(R.id.rv).adapter = brandAdapter


        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addOnScrollListener(
            scrollListener
        )

        // Before layout the title's measured height is 0, so the scroll listener would fall
        // through to its fully opaque state. Running it once after layout, with moveY still 0,
        // starts the title transparent. The listener then removes itself, so this happens only
        // once.
        titleLayout.viewTreeObserver
            .addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    scrollListener.onScrolled(
                        findViewById<PullRecyclerView>(
                            R.id.pullView
                        ).swipeRecyclerView,
                        0, 0
                    )
                    titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

        // The first load is treated as a refresh of page 1.
        getMarkeInfo(true, 1)
    }

    /**
     * page plays no part in this request. It is only passed along the chain to the goods request.
     * lng and lat come from the application's stored location and are sent as JSON null when that
     * location is null.
     */
    private fun getMarkeInfo(isRefresh: Boolean, page: Int = 1) {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("marketId", intent.getStringExtra("ID"))

        jsonObject.addProperty("lng", JiaJiaLeApplication.latLng?.longitude)
        jsonObject.addProperty("lat", JiaJiaLeApplication.latLng?.latitude)

        jsonHttp(HttpConfig.GetMarkeInfo, jsonObject, { isSuccess, json ->
            val bean = JsonUtil.getBean(json, MarkeInfoBean::class.java)
            // Success needs four things: a successful transport, a parsed bean, a passing
            // httpCheck and non-null data.
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                BaseGlideApp.load(
                    this,
                    bean.data!!.picture,
                    headerView.findViewById<ImageView>(R.id.iv)
                )
                headerView.findViewById<TextView>(R.id.tv1).text = bean.data!!.name
                headerView.findViewById<TextView>(R.id.tv2).text = bean.data!!.address
                headerView.findViewById<TextView>(R.id.tvMsg).text = bean.data!!.introduce
                headerView.findViewById<TextView>(R.id.tvDistance).text = bean.data!!.distance

                // The click listener is set again on every successful load, so the navigation
                // dialog always gets the latest market data.
                headerView.findViewById<View>(R.id.tv3).setMultipleClick {
                    showGpsMenuDialog(bean.data!!)
                }

                // Stores and goods are requested only after the header is filled. A load-more
                // therefore fetches the market info and the store list again before the next goods
                // page.
                getMarketStoreList(isRefresh, page)
            } else {
                // A refresh failure is shown through the pull view's error state. A load-more
                // failure ends the pull view's load and is shown as an error message.
                findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                if (!isRefresh) showError(json, bean)
            }
        }, 0, this)
    }

    lateinit var headerView: View
    private lateinit var brandAdapter: BrandAdapter

    /**
     * Sends the same marketId, lng and lat as the market-info request. Its failure handling is the
     * same too.
     */
    fun getMarketStoreList(isRefresh: Boolean, page: Int = 1) {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("marketId", intent.getStringExtra("ID"))

        jsonObject.addProperty("lng", JiaJiaLeApplication.latLng?.longitude)
        jsonObject.addProperty("lat", JiaJiaLeApplication.latLng?.latitude)

        jsonHttp(HttpConfig.GetMarketStoreList, jsonObject, { isSuccess, json ->
            val bean = JsonUtil.getBean(json, MarketStoreListBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                // Replaces the whole store strip, on a load-more as well as on a refresh.
                brandAdapter.resetNotify(bean.data)

                loadGoodsList(isRefresh, page)
            } else {
                findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                if (!isRefresh) showError(json, bean)
            }
        }, 0, this)
    }


    private fun loadGoodsList(isRefresh: Boolean, page: Int = 1) {
        // The list is made visible when the first goods request starts, whether or not that
        // request succeeds.
        findViewById<PullRecyclerView>(R.id.pullView).visibility = View.VISIBLE

        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("marketId", intent.getStringExtra("ID"))
        jsonObject.addProperty("page", page)
        // Pages hold 10 goods each. hasNext(page) below decides whether the pull view offers
        // another page.
        jsonObject.addProperty("pageSize", 10)

        jsonHttp(HttpConfig.GetGoodsPageList, jsonObject, { isSuccess, json ->
            val bean = JsonUtil.getBean(json, CommodityBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                if (isRefresh) {
                    adapter.resetNotify(bean.data!!.items)
                } else {
                    adapter.addNotify(bean.data!!.items)
                }
                findViewById<PullRecyclerView>(R.id.pullView).loadFinish(
                    isRefresh,
                    bean.data!!.hasNext(page),
                    false
                )
            } else {
                // Unlike the two earlier steps, a failure here shows no error message, on a
                // load-more as well.
                findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
            }
        }, 0, this)
    }


    // Fades the title bar in and shrinks the back button background as the list scrolls
    val scrollListener = object : RecyclerView.OnScrollListener() {
        // Running total of every dy received, including the 0 from the layout call. It is only
        // ever added to, and it is a double so the divisions below keep their fractions.
        var moveY = 0.0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            moveY += dy
            val measuredHeight = this@ServiceMarketDetailsUI.findViewById<FrameLayout>(R.id.titleLayout).measuredHeight
            val notPic = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            val btnBack = findViewById<ShadeView>(R.id.btnBack)
            // These defaults apply once moveY reaches the title height: fully opaque, rgb 0, and w
            // the icon's larger side.
            var rgb = 0
            var w =
                max(btnBack.defaultImageView.width, btnBack.defaultImageView.height)
            var alpha = 255
            if (moveY < measuredHeight.toDouble()) {
                // alpha and rgb add up to about 255. With a title height of 200 and moveY 50,
                // alpha is 63 and rgb is 191.
                alpha = (255 * (moveY / measuredHeight)).toInt()

                rgb = (255 * ((measuredHeight - moveY) / measuredHeight)).toInt()

                if (w > 0) {
                    // Shrinks w from bgMaxWidth toward the icon size as rgb falls. Example:
                    // bgMaxWidth 100, icon 60 and rgb 191 give 100 - 40 × 0.251 = 89.96, truncated
                    // to 89.
                    w =
                        (btnBack.bgMaxWidth - (btnBack.bgMaxWidth - w) * (1 - rgb / 255f)).toInt()
                } else {
                    // Falls back to bgMaxWidth while the icon has no measured size yet.
                    w = btnBack.bgMaxWidth
                }
            }
//                注意使用的时候这里改成你项目中titleLayout的id
            if (notPic) {
                val titleLayout = findViewById<FrameLayout>(R.id.titleLayout)
                val background = titleLayout.background
                background.alpha = alpha
            } else {
                val titleLayout = findViewById<FrameLayout>(R.id.titleLayout)
                val background = titleLayout.background
                background.alpha = alpha
            }
            btnBack.setAlpha(alpha, rgb, w, w)
            // Scales 0..255 to 0..1, so the divider line fades in step with the title background.
            findViewById<View>(R.id.actionBarLine).alpha = alpha / 255f
        }
    }

    /**
     * Declared inner so each bind can use the activity as the image-loading context.
     */
    inner class BrandAdapter(mContext: Context) :
        BaseRecyclerAdapter<MarketStoreListBean.MarketStoreList>(mContext) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_service_market_details_brand, parent, false)
            )
        }

        override fun onBindViewHolder(
            holder: RecyclerHolder,
            bean: MarketStoreListBean.MarketStoreList
        ) {
            super.onBindViewHolder(holder, bean)

            BaseGlideApp.load(
                this@ServiceMarketDetailsUI,
                bean.picture,
                holder.itemView.findViewById<ImageView>(R.id.iv)
            )
            BaseGlideApp.loadCircleAvatar(
                this@ServiceMarketDetailsUI,
                bean.logo,
                holder.itemView.findViewById<ImageView>(R.id.ivHeader)
            )

            holder.itemView.findViewById<TextView>(R.id.btnMore)
                .setMultipleClick {
                    // Opens the store's page for this item's storeId.
                    StoreDetailsUILIn.start(mContext, bean.storeId)
                }
            holder.itemView.findViewById<TextView>(R.id.tv).text = bean.storeName
            holder.itemView.findViewById<TextView>(R.id.tvIntroduction).text = bean.introduction

            // img2 is the first goods entry and img3 the second. Each is null when the list is
            // null or too short. Example: a one-entry list gives img2 that entry and img3 null.
            var img2 = if (bean.goodsList != null && bean.goodsList.isNotEmpty()) {
                if (bean.goodsList.size > 0) {
                    bean.goodsList[0]
                } else {
                    null
                }
            } else {
                null
            }
            var img3 = if (bean.goodsList != null && bean.goodsList.isNotEmpty()) {
                if (bean.goodsList.size > 1) {
                    bean.goodsList[1]
                } else {
                    null
                }
            } else {
                null
            }
            // Both image views are loaded on every bind, and they receive null when no entry
            // exists.
            BaseGlideApp.load(
                this@ServiceMarketDetailsUI,
                img2,
                holder.itemView.findViewById<ImageView>(R.id.iv2)
            )
            BaseGlideApp.load(
                this@ServiceMarketDetailsUI,
                img3,
                holder.itemView.findViewById<ImageView>(R.id.iv3)
            )
        }

    }

    fun showGpsMenuDialog(bean: MarkeInfoBean.MarkeInfo?) {
        val mapApks = MapFactory.getMapApks(this)
        // With no map apps found, a toast is shown and no dialog opens.
        if (mapApks.isEmpty()) {
            showToast("没有可导航软件")
            return
        }
        val dialog =
            MenuDialog(this@ServiceMarketDetailsUI)
        // The chosen menu title is compared with the Baidu, GaoDe and Tencent titles. The
        // destination is sent as "lng,lat", which becomes "null,null" when bean is null.
        dialog.setMenus(mapApks) {
            if (it == MapFactory.MapApk.BaiDu.title) {
                MapFactory.startBaiDuGps(
                    this@ServiceMarketDetailsUI,
                    bean?.name, "${bean?.lng}," + "${bean?.lat}"
                )
            } else if (it == MapFactory.MapApk.GaoDe.title) {
                MapFactory.startGaoDeGps(
                    this@ServiceMarketDetailsUI,
                    bean?.name, "${bean?.lng}," + "${bean?.lat}"
                )
            } else if (it == MapFactory.MapApk.Tencent.title) {
                MapFactory.startTencentGps(
                    this@ServiceMarketDetailsUI,
                    bean?.name, "${bean?.lng}," + "${bean?.lat}"
                )
            }
            // The dialog closes after any choice, including a title that matches none of the
            // three.
            dialog.dismiss();
        }

        dialog.show()
    }
}
