/*
 * Builds the mall home screen as a pull-to-refresh, two-column product grid. Its header holds a
 * banner, paged category grids, advert groups, a group-buy block and a row of category tabs. A
 * first load, a city change, a login and a top pull all run one chain of requests: index, then
 * categories, then group-buy goods, then page 1 of goods. Each step starts the next only on
 * success, and reports failure either through the pull view or through the loading helper's error
 * screen. Bottom pulls and tab clicks request only the goods list for the selected tab, and the
 * helper's flags keep onSelect from starting a second chain while one runs.
 */
package com.dorreria.mall.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.getError
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.expansion.setBold
import com.base.library.expansion.strikeLine
import com.base.library.http.HttpManager
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.PageIndicator
import com.bigkoo.convenientbanner.ConvenientBanner
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.adapter.JiaJiaLeAdvertAdapter
import com.jjl.app.bean.AdvertGroupBean
import com.jjl.app.bean.City
import com.jjl.app.config.defaultInit
import com.jjl.app.config.glide.BaseGlideApp
import com.jjl.app.emun.ModuleType
import com.jjl.app.event.LoginEvent
import com.jjl.app.fm.JiaJiaLeFm
import com.jjl.app.ui.CityChooseUI
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.HomeCommodityAdapter
import com.dorreria.mall.adapter.MallBannerAdapter
import com.dorreria.mall.bean.BannerBean
import com.dorreria.mall.bean.Commodity
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.bean.MallCategoryBean
import com.dorreria.mall.bean.MallHomeBean
import com.dorreria.mall.bean.SpellGoodsBean
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.CommodityDetailsUI
import com.dorreria.mall.ui.MallHomeUI
import com.dorreria.mall.ui.SearchMatchingUI
import com.dorreria.mall.ui.SearchResultUI
import com.dorreria.mall.ui.SpellCommodityListUI

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Every load reports to one LoadingHelper, which is built over the loading layout and the pull
 * view. The home data kept here is what sharing reads.
 */
class MallHomeFm : JiaJiaLeFm() {
    private lateinit var adapter: HomeCommodityAdapter
    private lateinit var advertAdapter: JiaJiaLeAdvertAdapter
    private lateinit var banner: ConvenientBanner<BannerBean.Banner>
    private lateinit var bannerAdapter: MallBannerAdapter
    private lateinit var categoryPageAdapter: CategoryPageAdapter
    private lateinit var headerView: View
    private lateinit var loadingHelper: LoadingHelper
    /**
     * Null until the index request first succeeds, and replaced on each later successful index
     * load; showShare reads its share info.
     */
    private var mallHomeBean: MallHomeBean? = null
    private lateinit var spellAdapter: SpellAdapter
    private lateinit var tabAdapter: TabAdapter

    override fun getLayout(): Int = R.layout.mall_fm_home

    /**
     * A load starts only when the helper is neither loading nor marked successful, so selecting
     * the tab again keeps the content already shown.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        setDayStatus()
        if (this.loadingHelper.isLoading || this.loadingHelper.isSuccess) {
            return
        }
        this.loadingHelper.showLoadingView()
        loadData(false, true)
    }

    /**
     * Does nothing before the first successful index load. After that it forces the host to be
     * MallHomeUI and forces the loaded data to carry share info.
     */
    fun showShare() {
        val mallHomeBean = this.mallHomeBean
        if (mallHomeBean != null) {
            (this.context as MallHomeUI).showShareDialog(this.context, mallHomeBean.data!!.shareInfo!!)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        initStatusBarHeight(view!!.findViewById<View>(R.id.titleLayout))
        val tvAddress = view!!.findViewById<TextView>(R.id.tvAddress)
        val city = JiaJiaLeApplication.city
        // The fixed fallback label is used both when the application has no city and when the city
        // has no area name.
        tvAddress.text = city?.areaName ?: "城市"

        view!!.findViewById<View>(R.id.tvAddress).setOnClickListener {
            context.openUI(CityChooseUI::class.java)
        }

        this.loadingHelper =
            LoadingHelper(this.context, getView(R.id.loadingLayout), view!!.findViewById<PullRecyclerView>(R.id.pullView))
        // Product cards fill two columns, and the header view added below sits above them.
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = GridLayoutManager(this.context, 2)
        val border = DisplayUtil.dp2px(13.0f)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(
            GridDecoration(
                this.context
            ).setBorder(border).setSize(10.0f, 10.0f)
        )
        this.headerView =
            LayoutInflater.from(this.context).inflate(R.layout.mall_header_home, view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView, false)
        banner = headerView.findViewById(R.id.banner)
        banner.defaultInit(intArrayOf(R.drawable.mall_banner_indicator_normal, R.drawable.mall_banner_indicator_selected))
        this.bannerAdapter = MallBannerAdapter(headerView.context)
        val viewPager: RecyclerView = this.headerView.findViewById(R.id.viewPager)
        viewPager.layoutManager = LinearLayoutManager(this.headerView.context, LinearLayoutManager.HORIZONTAL, false)
        this.categoryPageAdapter = CategoryPageAdapter(this.headerView.context)
        // Snaps page by page and keeps the page indicator in sync
        object : PagerSnapHelper() {
            override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
                val targetIndex = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // The parent may return RecyclerView.NO_POSITION (-1) or an index past the end, so
                // the value is clamped before the indicator uses it. With three pages, -1 becomes
                // 0 and 5 becomes 2; with no pages the result is 0.
                val index = Math.max(0, Math.min(this@MallHomeFm.categoryPageAdapter.itemCount - 1, targetIndex))
                this@MallHomeFm.headerView.findViewById<PageIndicator>(R.id.pageIndicator).setCheck(index)
                return index
            }
        }.attachToRecyclerView(headerView.findViewById<RecyclerView>(R.id.viewPager))
        headerView.findViewById<RecyclerView>(R.id.viewPager).adapter = this.categoryPageAdapter
        headerView.findViewById<RecyclerView>(R.id.rvAdvert).layoutManager = LinearLayoutManager(this.headerView.context)
        // Here and for the group-buy grid below, nested scrolling is turned off, so drags move the
        // outer pull list and scroll the whole header.
        headerView.findViewById<RecyclerView>(R.id.rvAdvert).isNestedScrollingEnabled = false
        this.advertAdapter = JiaJiaLeAdvertAdapter(this.headerView.context)
        headerView.findViewById<RecyclerView>(R.id.rvAdvert).adapter = advertAdapter
        headerView.findViewById<TextView>(R.id.btnSpellMore).setOnClickListener {
            context.openUI(SpellCommodityListUI::class.java)
        }
        headerView.findViewById<RecyclerView>(R.id.spellRecycler).layoutManager =
            GridLayoutManager(headerView.context, 3)
        headerView.findViewById<RecyclerView>(R.id.spellRecycler).isNestedScrollingEnabled = false
        headerView.findViewById<RecyclerView>(R.id.spellRecycler).addItemDecoration(
            GridDecoration(
                headerView.context
            ).setSize(4.0f, 0.0f)
        )
        this.spellAdapter = SpellAdapter()
        headerView.findViewById<RecyclerView>(R.id.spellRecycler).adapter = this.spellAdapter
        headerView.findViewById<RecyclerView>(R.id.tabRecycler).layoutManager =
            LinearLayoutManager(this.headerView.context, LinearLayoutManager.HORIZONTAL, false)
        // A tab click stops any pull-refresh indicator and then loads page 1 as a reset. isReset
        // calls HttpManager.cancelHttpWithTag with this fragment, which is the tag the index,
        // group-buy and goods requests carry.
        this.tabAdapter = TabAdapter {
            view!!.findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(false)
            loadGoodsList(true, true, true, 1)
        }
        headerView.findViewById<RecyclerView>(R.id.tabRecycler).adapter = this.tabAdapter
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(headerView)
        this.adapter = HomeCommodityAdapter(this.context, headerView.findViewById(R.id.tvEmpty))
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object :
            PullRecyclerView.PullListener {
            // A top pull reruns the whole chain without clearing the list first. A bottom pull
            // appends the given page for the selected tab, without a reset or a refresh.
            override fun onLoadData(isTop: Boolean, page: Int) {
                if (isTop) {
                    loadData(true, true)
                } else {
                    loadGoodsList(false, true, false, page)
                }
            }
        })
        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            context.finish()
        }
        view!!.findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener {
            context.openUI(SearchMatchingUI::class.java)
        }
        // The first load shows the loading view and clears the goods list. Registration comes
        // after this, once views and adapters exist for the city and login handlers to use.
        this.loadingHelper.showLoadingView()
        loadData(false, true)
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        // The banner auto-scrolls only between resume and stop.
        this.banner.startTurning()
        super.onResume()
    }

    override fun onStop() {
        this.banner.stopTurning()
        super.onStop()
    }

    override fun onDestroy() {
        // Pairs with the registration made at the end of initViews.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    @Subscribe
    fun cityEvent(city: City) {
        val tvAddress = view!!.findViewById<TextView>(R.id.tvAddress)
        tvAddress.text = city.areaName
        loadingHelper.isSuccess = false
        onSelect(0)
    }


    /**
     * Entry point of the chain. A non-pull load empties the goods list first, while a pull keeps
     * the current items until the refresh replaces them. isLoading stays true until a failing step
     * or the goods-list response clears it.
     */
    private fun loadData(isPull: Boolean, isRefresh: Boolean) {
        if (!isPull) {
            this.adapter.resetNotify(null)
        }
        this.loadingHelper.isLoading = true
        loadIndex(isPull, isRefresh)
    }

    /**
     * First step of the chain. A failed request, an unparsable body, a failed httpCheck or missing
     * data each stop the chain here. Pulls report the failure through loadError(isRefresh), and
     * first loads show the error screen with the message from getError. On success the banner and
     * adverts are filled, then loadCategory runs.
     */
    private fun loadIndex(isPull: Boolean, isRefresh: Boolean) {
        val params = HttpConfig.createJsonParams()
        this.context.jsonHttp("https://shop-api.example:8461/api/Common/GetIndex", params, { success, result ->
            val bean: MallHomeBean? = JsonUtil.getBean(result, MallHomeBean::class.java)
            if (!success || bean == null || !bean.httpCheck() || bean.data == null) {
                this.loadingHelper.isLoading = false
                if (isPull) {
                    view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(
                        isRefresh
                    )
                } else {
                    this.loadingHelper.showErrorView(context.getError(result, bean))
                }
                return@jsonHttp
            }
            this.mallHomeBean = bean
            this.initMoreClick(view!!.findViewById<ImageView>(R.id.btnQrCode), true, true)
            this.banner.setPages(this.bannerAdapter, bean.data!!.bannerList)
            bean.data?.let {
                if (it.pictureList != null) {
                    // Every advert in every group is stamped with the mall module's application id
                    // before the advert adapter receives it.
                    for (advertGroup in it.pictureList!!) {
                        if (advertGroup.ad != null) {
                            for (advert in advertGroup.ad!!) {
                                advert.applicationId = ModuleType.Mall.applicationId
                            }
                        }
                    }
                }
            }

            // The advert list is hidden when the index has no picture groups or an empty group
            // list.
            if (bean.data?.pictureList != null && !bean.data!!.pictureList!!.isEmpty()) {
                headerView.findViewById<RecyclerView>(R.id.rvAdvert).visibility = View.VISIBLE
                advertAdapter.resetNotify(bean.data!!.pictureList)
            } else {
                headerView.findViewById<RecyclerView>(R.id.rvAdvert).visibility = View.GONE
            }
            loadCategory(isPull, isRefresh)
        }, tag = this)
    }

    private fun loadBanner(isPull: Boolean, isRefresh: Boolean) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("bannerCate", 1)
        this.context.jsonHttp("https://shop-api.example:8461/api/Common/GetBannerList", params, { success, result ->
            val bannerBean = JsonUtil.getBean(result, BannerBean::class.java)
            if (success && bannerBean != null && bannerBean.httpCheck()) {
                this.banner.setPages(this.bannerAdapter, bannerBean.data!!)
                loadCategory(isPull, isRefresh)
            } else if (isPull) {
                this.loadingHelper.isLoading = false
                view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
            } else {
                this.loadingHelper.showErrorView(context.getError(result, bannerBean))
            }
        }, tag = this)
    }

    /**
     * Second step of the chain. The server categories feed both the paged category grid and the
     * tab row, and then loadSpellGoods runs. A failure follows the same pull-or-error-screen split
     * as loadIndex.
     */
    private fun loadCategory(isPull: Boolean, isRefresh: Boolean) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("cate", 2)
        this.context.jsonHttp("https://shop-api.example:8461/api/Goods/GetGoodsCateList", params, { success, result ->
            val categoryBean = JsonUtil.getBean(result, MallCategoryBean::class.java)
            if (!success || categoryBean == null || !categoryBean.httpCheck()) {
                this.loadingHelper.isLoading = false
                if (isPull) {
                    view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(
                        isRefresh
                    )
                } else {
                    this.loadingHelper.showErrorView(context.getError(result, categoryBean))
                }
                return@jsonHttp
            }
            this.categoryPageAdapter.setData(categoryBean.data)
            // Returns the pager and the indicator to the first page, since the page count can
            // change between loads.
            headerView.findViewById<RecyclerView>(R.id.viewPager).scrollToPosition(0)
            headerView.findViewById<PageIndicator>(R.id.pageIndicator).setIndicatorIcon(
                R.drawable.mall_page_indicator,
                0,
                this.categoryPageAdapter.itemCount
            )
            // The tab list always starts with a fixed category whose id is jx, followed by the
            // server categories in order. As a result the list is never empty, and selecting that
            // tab sends cateId jx in the goods request.
            val category =
                MallCategoryBean.Category()
            category.name = "精选"
            category.goodsCateId = "jx"
            category.parentId = "jx"
            val list = ArrayList<MallCategoryBean.Category>()
            list.add(category)
            categoryBean.data?.let {
                list.addAll(it)
            }
            // TabAdapter keeps an earlier selection across reloads, so only the first load selects
            // the fixed tab.
            this.tabAdapter.resetNotify(list)
            loadSpellGoods(isPull, isRefresh)
        })
    }

    private fun loadAdvert(isPull: Boolean, isRefresh: Boolean) {
        val params = HttpConfig.createJsonParams()
        this.context.jsonHttp(HttpConfig.loadHomeAdvert(params), params, { success, result ->
            val advertGroupBean = JsonUtil.getBean(result, AdvertGroupBean::class.java)
            if (success && advertGroupBean != null && advertGroupBean.httpCheck()) {

                advertGroupBean.data?.let { datas->
                    for (advertGroup in datas) {
                        if (advertGroup.ad != null) {
                            for (advert in advertGroup.ad!!) {
                                advert.applicationId = ModuleType.Mall.applicationId
                            }
                        }
                    }
                }

                if (advertGroupBean.data != null && !advertGroupBean.data!!.isEmpty()) {
                    headerView.findViewById<RecyclerView>(R.id.rvAdvert).visibility = View.VISIBLE
                    this.advertAdapter.resetNotify(advertGroupBean.data)
                } else {
                    headerView.findViewById<RecyclerView>(R.id.rvAdvert).visibility = View.GONE
                }
                loadSpellGoods(isPull, isRefresh)
            } else if (isPull) {
                this.loadingHelper.isLoading = false
                view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(
                    isRefresh
                )
            } else {
                this.loadingHelper.showErrorView(context.getError(result, advertGroupBean))
            }
        })
    }

    /**
     * Third step of the chain. The group-buy block is shown only when its group list is non-empty.
     * Then page 1 of goods is requested as a refresh without a reset, with isPull passed on so
     * that a first load ends by showing the content view.
     */
    private fun loadSpellGoods(isPull: Boolean, isRefresh: Boolean) {
        val params = HttpConfig.createJsonParams()
        this.context.jsonHttp(HttpConfig.homeSpellList(params), params, { success, result ->
            val spellGoodsBean = JsonUtil.getBean(result, SpellGoodsBean::class.java)
            if (success && spellGoodsBean != null && spellGoodsBean.httpCheck()) {
                if (spellGoodsBean.data?.groupList == null || spellGoodsBean.data!!.groupList!!.isEmpty()) {
                    headerView.findViewById<ConstraintLayout>(R.id.blockSpell).visibility = View.GONE
                } else {
                    headerView.findViewById<ConstraintLayout>(R.id.blockSpell).visibility = View.VISIBLE
                    this.spellAdapter.resetNotify(spellGoodsBean.data?.groupList)
                }
                loadGoodsList(false, isPull, isRefresh, 1)
                return@jsonHttp
            }
            this.loadingHelper.isLoading = false
            if (isPull) {
                view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(
                    isRefresh
                )
            } else {
                this.loadingHelper.showErrorView(context.getError(result, spellGoodsBean))
            }
        }, tag = this)
    }

    /**
     * Last step of the chain, and also the paging call. isReset cancels tagged requests first and
     * empties the list if the request fails. When isPull is false, the helper switches to the
     * content view as soon as any response arrives. isRefresh decides replace versus append and is
     * passed on to the pull view. For example, a bottom pull for page 3 sends page 3 with pageSize
     * 10, appends the items, and reports hasNext(3).
     */
    private fun loadGoodsList(isReset: Boolean, isPull: Boolean, isRefresh: Boolean, page: Int) {
        if (isReset) {
            HttpManager.cancelHttpWithTag(this)
        }
        val params = HttpConfig.createJsonParams()
        params.addProperty("salesModel", "0")
        params.addProperty("cateId", this.tabAdapter.selectedTab?.goodsCateId)
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        this.context.jsonHttp("https://shop-api.example:8461/api/Goods/GetGoodsPageList", params, { success, result ->
            this.loadingHelper.isLoading = false
            if (!isPull) {
                this.loadingHelper.showContentView()
            }
            val bean = JsonUtil.getBean(result, CommodityBean::class.java)
            if (!success || bean == null || !bean.httpCheck() || bean.data == null) {
                if (isReset) {
                    this.adapter.resetNotify(null)
                }
                view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(
                    isRefresh
                )
                return@jsonHttp
            }
            if (isRefresh) {
                this.adapter.resetNotify(bean.data!!.items)
            } else {
                this.adapter.addNotify(bean.data!!.items)
            }
            // hasNext is asked about the page just requested. false is passed as the third
            // argument on every call.
            view!!.findViewById<PullRecyclerView>(R.id.pullView).loadFinish(
                isRefresh,
                bean.data!!.hasNext(page),
                false
            )
        }, tag = this)
    }

    /**
     * A login that carries data reruns the whole chain in pull mode, so the current content stays
     * on screen and any error goes to the pull view.
     */
    @Subscribe
    fun loginEvent(loginEvent: LoginEvent) {
        if (loginEvent.loginData != null) {
            loadData(true, true)
        }
    }



    /**
     * Each item is one page of up to ten categories laid out in a five-column grid, so a page has
     * at most two rows.
     */
    inner class CategoryPageAdapter(context: Context) :
        BaseRecyclerAdapter<List<MallCategoryBean.Category>>(context) {
        // Splits the categories into pages of ten
        fun setData(categories: List<MallCategoryBean.Category>?) {
            val pages = ArrayList<List<MallCategoryBean.Category>>()
            var page = ArrayList<MallCategoryBean.Category>()
            if (categories != null) {
                // A new page starts at indices 0, 10, 20 and so on, so 23 categories become pages
                // of 10, 10 and 3. Null or empty input yields no pages. The list created above is
                // replaced at index 0 before anything is added to it.
                categories.forEachIndexed { i, category ->
                    if (i % 10 == 0) {
                        page = ArrayList()
                        pages.add(page)
                    }
                    page.add(category)
                }
            }
            super.resetNotify(pages)
        }

        /**
         * Every page holder builds its own grid and adapter once; binding only swaps that
         * adapter's data.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView =
                LayoutInflater.from(this.mContext).inflate(R.layout.mall_item_category_recycler, parent, false)
            itemView.findViewById<RecyclerView>(R.id.categoryRecycler).layoutManager = GridLayoutManager(itemView.context, 5)
            itemView.findViewById<RecyclerView>(R.id.categoryRecycler).addItemDecoration(
                GridDecoration(
                    itemView.context
                ).setSize(0.0f, 13.0f)
            )
            itemView.findViewById<RecyclerView>(R.id.categoryRecycler).isNestedScrollingEnabled = false
            itemView.findViewById<RecyclerView>(R.id.categoryRecycler).adapter = CategoryGridAdapter(itemView.context)
            return RecyclerHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: List<MallCategoryBean.Category>) {
            (holder.itemView.findViewById<RecyclerView>(R.id.categoryRecycler).adapter as? CategoryGridAdapter)?.resetNotify(bean)
        }

        inner class CategoryGridAdapter(mContext: Context) :
            BaseRecyclerAdapter<MallCategoryBean.Category>(mContext) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.mall_item_category, parent, false)
                return RecyclerHolder(itemView)
            }

            /**
             * Tapping a category opens search results by the category's name, not by its
             * goodsCateId.
             */
            override fun onBindViewHolder(holder: RecyclerHolder, bean: MallCategoryBean.Category) {
                BaseGlideApp.loadCircle(mContext, bean.icon, holder.itemView.findViewById<ImageView>(R.id.ivCategory))
                holder.itemView.findViewById<TextView>(R.id.tvCategory).text = bean.name
                holder.itemView.setOnClickListener{
                    SearchResultUI.startUI(mContext, bean.name)
                }
            }
        }
    }


    inner class SpellAdapter :
        BaseRecyclerAdapter<Commodity>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView =
                LayoutInflater.from(this.mContext).inflate(R.layout.mall_item_home_spell, parent, false)
            return RecyclerHolder(itemView)
        }

        /**
         * Both prices are the dollar string resource followed by the raw number, and the original
         * price is struck through. Tapping the item opens the details page for its goodsId.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
            BaseGlideApp.load(mContext, bean.picture, holder.itemView.findViewById<ImageView>(R.id.ivSpellGood))
            holder.itemView.findViewById<TextView>(R.id.tvSpellName).text = bean.name
            holder.itemView.findViewById<TextView>(R.id.tvSpellPrice).text = mContext.getString(R.string.dollar) + bean.salesPrice
            holder.itemView.findViewById<TextView>(R.id.tvOriginalPrice).text = mContext.getString(R.string.dollar) + bean.originalPrice
            holder.itemView.findViewById<TextView>(R.id.tvOriginalPrice).strikeLine()
            holder.itemView.setOnClickListener {
                CommodityDetailsUI.start(mContext, bean.goodsId)
            }
        }
    }


    /**
     * Holds the category that the goods request filters on. Selection is compared by goodsCateId,
     * so after a reload the same category stays highlighted even though the list holds new
     * objects.
     */
    inner class TabAdapter(val tabClick: () -> Unit) :
        BaseRecyclerAdapter<MallCategoryBean.Category>(context) {
        var selectedTab: MallCategoryBean.Category? = null


        /**
         * Only the first call picks a selection, which is the list's first entry; later calls keep
         * the previous one. The list is forced non-null and must have an entry, which loadCategory
         * guarantees by always adding the fixed tab.
         */
        override fun resetNotify(resetBeans: List<MallCategoryBean.Category>?) {
            if (selectedTab == null) {
                selectedTab = resetBeans!![0]
            }
            super.resetNotify(resetBeans)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val itemView =
                LayoutInflater.from(this.mContext).inflate(R.layout.mall_item_home_tab, parent, false)
            return RecyclerHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: MallCategoryBean.Category) {
            holder.itemView.setSelected(selectedTab?.goodsCateId==bean.goodsCateId)
            holder.itemView.findViewById<TextView>(R.id.tvTab).text = bean.name
            holder.itemView.findViewById<TextView>(R.id.tvTab).setBold(holder.itemView.isSelected)
            // Clicking the tab that is already selected does nothing. Otherwise the new selection
            // is stored, every row rebinds to move the highlight and bold text, and tabClick
            // reloads the goods for that tab.
            holder.itemView.setOnClickListener {
               if(holder.itemView.isSelected){
                   return@setOnClickListener
               }
                selectedTab = bean
                notifyDataSetChanged()
                tabClick()
            }
        }
    }
}
