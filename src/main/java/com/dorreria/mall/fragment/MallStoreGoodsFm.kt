/*
 * Shows one store's goods as a paged two-column grid under a header with the store's logo, name,
 * rating and follower count, and a button to follow or unfollow the store. The Synthesize, Sale,
 * Price and Screen tabs each mark themselves selected, and getParams reads those selections, the
 * price arrow and the filter panel to build every goods request. Each successful goods response
 * also triggers loadData, which refreshes the header. Following goes through collectAndSubscribe.
 * Its MallCollectionEvent reaches mallCollect on this same fragment, which updates the cached
 * store data that the button label is then read from.
 */
package com.dorreria.mall.fragment

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.getError
import com.base.library.showError
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.google.gson.JsonObject
import com.jjl.app.config.glide.BaseGlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.umeng.library.ShareDialog
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.bean.MallFilterBean
import com.dorreria.mall.bean.ZxhzStoreDetailsBean
import com.dorreria.mall.event.MallCollectionEvent
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.StoreDetailsInfoUI
import com.dorreria.mall.ui.StoreSearchResultUI
import com.dorreria.mall.view.RatingView
import com.dorreria.mall.view.SearchFilterView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MallStoreGoodsFm : BaseFm(), View.OnClickListener {

    /**
     * Created in initViews. It tracks isLoading and isSuccess, which onSelect checks before
     * starting the first load.
     */
    private lateinit var loadingHelper: LoadingHelper
    private lateinit var adapter: BaseCommodityAdapter
    private var shareDialog: ShareDialog? = null

    /**
     * The tabs are matched by comparing the clicked view with each looked-up button. Synthesize,
     * Sale and Price also move the underline indicator (view_1 to view_3), while Screen leaves it
     * unchanged.
     */
    override fun onClick(v: View) {
        when (v) {
            view!!.findViewById<ConstraintLayout>(R.id.btnSynthesize) -> {
                view!!.findViewById<View>(R.id.view_1).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.view_2).visibility = View.GONE
                view!!.findViewById<View>(R.id.view_3).visibility = View.GONE
                tabChange(v)
            }
            view!!.findViewById<ConstraintLayout>(R.id.btnSale) -> {
                view!!.findViewById<View>(R.id.view_1).visibility = View.GONE
                view!!.findViewById<View>(R.id.view_2).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.view_3).visibility = View.GONE
                tabChange(v)
            }
            // Selecting Screen clears the other tab selections, so getParams sends no sortMode.
            // The filter panel is shown directly once it has data; otherwise it is fetched first
            // by loadFilterData.
            view!!.findViewById<ConstraintLayout>(R.id.btnScreen) -> {
                tabChange(v)
                if (view!!.findViewById<SearchFilterView>(R.id.filterLayout).hasData) {
                    view!!.findViewById<SearchFilterView>(R.id.filterLayout).visibility = View.VISIBLE
                } else {
                    loadFilterData()
                }
            }
            // A first click on Price selects it through tabChange, with the arrow unselected
            // (goodsSortType "0"). Each later click only toggles the arrow, so clicks alternate
            // between "1" and "0", and it reloads from page 1.
            view!!.findViewById<ConstraintLayout>(R.id.btnPrice) -> {
                view!!.findViewById<View>(R.id.view_1).visibility = View.GONE
                view!!.findViewById<View>(R.id.view_2).visibility = View.GONE
                view!!.findViewById<View>(R.id.view_3).visibility = View.VISIBLE
                if (v.isSelected) {
                    view!!.findViewById<ImageView>(R.id.ivPrice).isSelected = !view!!.findViewById<ImageView>(R.id.ivPrice).isSelected
                    loadCommodity(true, true)
                } else {
                    tabChange(v)
                }
            }
        }
    }

    override fun getLayout(): Int = R.layout.fm_mall_store_info_goods

    /**
     * Runs the first goods load when this page is chosen. It also retries after a failure, because
     * isSuccess stays false until loadData succeeds. The index and button are not used.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (!loadingHelper.isLoading) {
            if (!loadingHelper.isSuccess) {
                loadingHelper.showLoadingView()
                loadCommodity(true, true)
            }
        }
    }

    private lateinit var tvMessage: TextView
    private var storeId: String? = null

    /**
     * Must be called before any request, because every request body carries this id.
     */
    fun setStoreId(storeId: String) {
        this.storeId = storeId
    }

    private var call: CallBack? = null

    /**
     * Lets the host receive the store's imId once the header data arrives.
     */
    interface CallBack {

        fun getData(imId: String)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host context must implement CallBack; otherwise this cast throws.
        call = context as CallBack
    }

    /**
     * Sets Synthesize as the initial tab without loading; the first load waits for onSelect.
     */
    override fun initViews() {
        setDayStatus()
        initStatusBarHeight(view!!.findViewById<LinearLayout>(R.id.titleLayout))
        loadingHelper = LoadingHelper(context, getView(R.id.loadingLayout), view!!.findViewById<CoordinatorLayout>(R.id.contentView))

        //初始化筛选列表
        view!!.findViewById<SearchFilterView>(R.id.filterLayout).visibility = View.GONE

        //初始化RecyclerView
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        val decoration = GridDecoration(context)
                .setBorder(DisplayUtil.dp2px(13.0f))
                .setSize(10.0f, 10.0f)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(decoration)

        //初始化适配器
        adapter = BaseCommodityAdapter(context)

        // The footer is inflated without being attached, and is handed to PullRecyclerView with
        // the adapter. Its tvMessage shows the empty-list text.
        val footView: View = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_empty, view!!.findViewById<PullRecyclerView>(R.id.pullView), false)
        tvMessage = footView.findViewById<TextView>(R.id.tvMessage)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, footView)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(false, true)
        // Paging loads pass reset=false, so earlier items are not cleared before the request, and
        // requests in flight are not cancelled.
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isPullUpToRefresh: Boolean, page: Int) {
                loadCommodity(false, isPullUpToRefresh, page)
            }
        })

        view!!.findViewById<ConstraintLayout>(R.id.btnSynthesize).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.btnPrice).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.btnSale).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.btnScreen).setOnClickListener(this)
        tabChange(view!!.findViewById<ConstraintLayout>(R.id.btnSynthesize), false)

        // Applying a filter reloads from page 1 with the current panel selections read by
        // getParams.
        view!!.findViewById<SearchFilterView>(R.id.filterLayout).setFilterListener(object : SearchFilterView.FilterListener {
            override fun filter() {
                loadCommodity(true, true)
            }
        })

        view!!.findViewById<TextView>(R.id.mall_btnCollect).setOnClickListener {
            collectAndSubscribe(view!!.findViewById<TextView>(R.id.mall_btnCollect), 2)
        }
        view!!.findViewById<ImageView>(R.id.iv_mall_store_head).setOnClickListener { StoreDetailsInfoUI.start(context, storeId) }
        view!!.findViewById<ImageView>(R.id.back).setOnClickListener { context.finish() }
        //搜索
        view!!.findViewById<TextView>(R.id.btnSearch).setOnClickListener { StoreSearchResultUI.startUI(context, storeId ?: "", null) }
        view!!.findViewById<ImageView>(R.id.iv_share).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

            }
        })
        // Paired with the unregister in onDestroy, so mallCollect receives MallCollectionEvent
        // while this fragment exists.
        EventBus.getDefault().register(this)
    }

    private fun setRatingProgress(ratingView: RatingView, progress: Int) {
        ratingView.setRatingGap(DisplayUtil.dp2px(4.0f), DisplayUtil.dp2px(13.0f))
        ratingView.setRatingResource(R.drawable.zxhz_mall_rating)
        ratingView.setCheckProgress(progress)
    }

    /**
     * Clears all four tab selections and selects the given tab. It returns early on a tab that is
     * already selected, except Price, whose repeat clicks are handled in onClick.
     */
    private fun tabChange(tab: View, loadEnable: Boolean = true) {
        if (tab.isSelected && tab != view!!.findViewById<ConstraintLayout>(R.id.btnPrice))
            return
        view!!.findViewById<ConstraintLayout>(R.id.btnSynthesize).isSelected = false
        view!!.findViewById<ConstraintLayout>(R.id.btnPrice).isSelected = false
        view!!.findViewById<ConstraintLayout>(R.id.btnSale).isSelected = false
        view!!.findViewById<ConstraintLayout>(R.id.btnScreen).isSelected = false
        tab.isSelected = true

        // The price arrow is enabled only while Price is selected, and it resets to unselected
        // ("0" in getParams) each time Price becomes the tab.
        if (tab == view!!.findViewById<ConstraintLayout>(R.id.btnPrice)) {
            view!!.findViewById<ImageView>(R.id.ivPrice).isEnabled = true
            view!!.findViewById<ImageView>(R.id.ivPrice).isSelected = false
        } else {
            view!!.findViewById<ImageView>(R.id.ivPrice).isEnabled = false
        }
        // initViews passes false here so that selecting the default tab does not start a request
        // before onSelect.
        if (loadEnable) {
            loadCommodity(true, true)
        }
    }

    /**
     * Assigned only when loadData succeeds; mallCollect skips its events until then.
     */
    private lateinit var data: ZxhzStoreDetailsBean.ZxhzStoreDetails


    /**
     * 加载数据
     */
    private fun loadData() {
        // The store is identified by "id" in this request. On success the loading helper switches
        // to content and the header views are filled.
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", storeId)
        context.jsonHttp(HttpConfig.getFurnitureStoreIndex(params), params, { success: Boolean, json: String ->
            val info = JsonUtil.getBean(json, ZxhzStoreDetailsBean::class.java)
            if (success && info != null && info.httpCheck() && info.data != null) {
                //刷新
                loadingHelper.isSuccess = true
                loadingHelper.showContentView()
                // Forwards the store's imId to the host, when the store has one.
                info.data!!.imId?.let { call?.getData(it) }
                data = info.data!!
                // isCollection "1" means followed, shown as "已关注"; any other value shows "+关注".
                view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected = data.isCollection == "1"
                view!!.findViewById<TextView>(R.id.mall_btnCollect).text = if (view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "已关注" else "+关注"
                BaseGlideApp.loadCircleAvatar(context, data.logo, view!!.findViewById<ImageView>(R.id.iv_mall_store_head))
                // A collectionNum of null is shown as 0, so 25 gives "25人关注". A missing score
                // likewise gives a rating progress of 0.
                view!!.findViewById<TextView>(R.id.mall_tvFans).text = (info.data!!.collectionNum ?: 0).toString() + "人关注"
                view!!.findViewById<TextView>(R.id.mall_tvStoreName).text = info.data!!.storeName
                setRatingProgress(view!!.findViewById<RatingView>(R.id.workRating), info.data!!.score ?: 0)
                view!!.findViewById<RatingView>(R.id.workRating).setClickble(false)

            } else {
                //刷新界面UI
                loadingHelper.isLoading = false
                loadingHelper.showErrorView(context.getError(json, info))
                context.showError(json, info)
            }
        })
    }

    /**
     * 加載數據
     */
    private fun loadCommodity(reset: Boolean, isPullUpToRefresh: Boolean, page: Int = 1) {
        // A reset cancels requests tagged with this fragment and empties the adapter, so late
        // pages from an earlier sort or filter cannot mix into the new list.
        loadingHelper.isLoading = true
        if (reset) {
            HttpManager.cancelHttpWithTag(this)
            adapter.resetNotify(null)
        }
        val params = getParams(page)

        HttpManager.httpJsonRequest(this,
                HttpConfig.storeCommoditySearch(params), params,
                object : HttpCallBack {
                    override fun result(success: Boolean, result: String) {
                        val info = JsonUtil.getBean(result, CommodityBean::class.java)
                        if (success && info != null && info.httpCheck() && info.data != null) {
                            //刷新
                            loadData()

                            // hasNext(page) tells the pull view whether more pages can be pulled.
                            view!!.findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isPullUpToRefresh, info.data!!.hasNext(page), false)
                            if (reset) {
                                view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.scrollToPosition(0)
                            }
                            // When isPullUpToRefresh is true, the returned items replace the list;
                            // otherwise they are appended.
                            if (isPullUpToRefresh) {
                                adapter.resetNotify(info.data!!.items)
                            } else {
                                adapter.addNotify(info.data!!.items)
                            }
                            // The empty message appears only when the adapter holds no items after
                            // this response.
                            if (adapter.getItemCount() == 0) {
                                tvMessage.setText(R.string.mall_fm_store_commodity_empty)
                                tvMessage.setVisibility(View.VISIBLE)
                            }
                        } else {
                            //刷新界面UI
                            loadingHelper.isLoading = false
                            loadingHelper.showErrorView(context.getError(result, info))
                            view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(isPullUpToRefresh)
                        }
                    }
                })
    }

    /**
     * sortMode is "0" for Synthesize, "1" for Price (goodsSortType "0" with the arrow unselected,
     * "1" with it selected) and "2" for Sale. It is omitted when Screen is the selected tab.
     */
    private fun getParams(page: Int): JsonObject {
        val params = HttpConfig.createJsonParams()
        if (view!!.findViewById<ConstraintLayout>(R.id.btnSynthesize).isSelected) {
            params.addProperty("sortMode", "0")
        } else if (view!!.findViewById<ConstraintLayout>(R.id.btnPrice).isSelected) {
            params.addProperty("sortMode", "1")
            params.addProperty("goodsSortType", if (!view!!.findViewById<ImageView>(R.id.ivPrice).isSelected) "0" else "1")
        } else if (view!!.findViewById<ConstraintLayout>(R.id.btnSale).isSelected) {
            params.addProperty("sortMode", "2")
        }

        // storeId is sent as "storeId" here, as "id" in loadData and as "headerId" when
        // following, so setStoreId must run before any request.
        params.addProperty("storeId", storeId)
        // minPrice and maxPrice are set blank here and replaced below with the panel's values,
        // because Gson's addProperty overwrites an existing key.
        params.addProperty("keyword", "")
        params.addProperty("minPrice", "")
        params.addProperty("maxPrice", "")
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)

        // Each filter group adds one key, whose value is the id selected for that group or "" when
        // nothing is selected. For example, groups "CateId" and "Style" with id "12" selected
        // under CateId give cateId="12" and Style="".
        val datas = view!!.findViewById<SearchFilterView>(R.id.filterLayout).datas
        if (datas != null) {
            for (group in datas) {
                // Only CateId and BrandId are renamed to lower-camel keys; any other group's value
                // is used as the key unchanged.
                if (group.value == "CateId") {//商品分类
                    params.addProperty("cateId", view!!.findViewById<SearchFilterView>(R.id.filterLayout).selectCate?.get(group.value)?.id ?: "")
                } else if (group.value == "BrandId") {
                    params.addProperty("brandId", view!!.findViewById<SearchFilterView>(R.id.filterLayout).selectCate?.get(group.value)?.id ?: "")
                } else {
                    params.addProperty(group.value,
                            view!!.findViewById<SearchFilterView>(R.id.filterLayout).selectCate?.get(group.value)?.id ?: "")
                }
            }
        }
        params.addProperty("minPrice", view!!.findViewById<SearchFilterView>(R.id.filterLayout)?.minPrice ?: "")
        params.addProperty("maxPrice", view!!.findViewById<SearchFilterView>(R.id.filterLayout)?.maxPrice ?: "")
        return params
    }

    /**
     * type 2 is the follow action used by the follow button. The request sends the store id as
     * "headerId" and shows a dialog while it runs.
     */
    private fun collectAndSubscribe(btnCollect: View, type: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("headerId", storeId)
        params.addProperty("type", type)
        context.dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(params), params, { success: Boolean, json: String ->
            val info = JsonUtil.getBean(json, BaseBean::class.java)
            if (success && info != null && info.httpCheck()) {
                if (type == 2) {
                    // The event carries the state before the change. With EventBus's default
                    // posting mode, mallCollect runs here, before the next line, and rewrites
                    // data.isCollection and the follower count.
                    EventBus.getDefault().post(MallCollectionEvent(btnCollect.isSelected))
                }
                btnCollect.isSelected = !btnCollect.isSelected
                // The final state comes from data.isCollection as updated by mallCollect. For
                // example, when following ("1"), mallCollect sets "0", so the button ends
                // unselected with "+关注".
                view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected = data.isCollection == "1"
                view!!.findViewById<TextView>(R.id.mall_btnCollect).text = if (view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "已关注" else "+关注"
            } else {
                context.showError(json, info)
            }
        })
    }

    /**
     * 加载筛选数据
     */
    private fun loadFilterData() {
        // Fetches the filter groups with a blank keyword, then stores them in the panel and shows
        // it. Later Screen clicks reuse the stored data through hasData.
        val params = HttpConfig.createJsonParams()
        params.addProperty("keyword", "")
        context.dialogJsonHttp(true, HttpConfig.searchFilter(params), params, { success: Boolean, json: String ->
            val info = JsonUtil.getBean(json, MallFilterBean::class.java)
            if (success && info != null && info.httpCheck() && info.data != null) {
                view!!.findViewById<SearchFilterView>(R.id.filterLayout).datas = info.data!!
                view!!.findViewById<SearchFilterView>(R.id.filterLayout).visibility = View.VISIBLE
            } else {
                context.showError(json, info)
            }
        })
    }

    /**
     * Handles every posted MallCollectionEvent. Its collection flag must be non-null, because it
     * is read with !!.
     */
    @Subscribe
    fun mallCollect(collectionEvent: MallCollectionEvent) {
        if (!::data.isInitialized) return
        view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected = collectionEvent.collection!!
        // The flag is the old state, so a true value (was following) stores "0" and lowers the
        // count by 1, while false stores "1" and raises it by 1. For example, 25 followers who
        // unfollow becomes 24.
        data.isCollection = if (view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "0" else "1"
        if (data.collectionNum != null) {
            var num = data.collectionNum!!
            num = if (view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected) num - 1 else num + 1
            data.collectionNum = num
        }
        view!!.findViewById<TextView>(R.id.mall_tvFans).text = (data.collectionNum ?: 0).toString() + "人关注"

        // The toggle is then overwritten by the next line, so the button's selected state and
        // label come from the new isCollection.
        view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected = !view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected
        view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected = data.isCollection == "1"
        view!!.findViewById<TextView>(R.id.mall_btnCollect).text = if (view!!.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "已关注" else "+关注"
    }

    /**
     * Unregisters before the base teardown, so no event reaches this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
