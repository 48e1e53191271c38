/*
 * Shows a style-filtered mall home page. At the top is a header with a banner, a paged category
 * grid and a brand grid, and below it is a two-column, paged goods list. initViews builds the
 * header and the list, then calls loadData, which hides the list and calls loadIndex. When
 * loadIndex succeeds, it fills the header and then calls loadGoodsList. The goods response reveals
 * the list and hides the loading overlay. A failure goes to the pull view's error state when a
 * pull started the load, and otherwise to showError's retry block. City and login events reach the
 * fragment through EventBus and trigger reloads.
 */
package com.dorreria.mall.fragment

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
import android.widget.TextView

import com.base.library.getError
import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.glide.GlideApp
import com.base.library.expansion.setBold
import com.base.library.http.HttpManager
import com.base.library.ui.WebUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.PageIndicator
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.City
import com.jjl.app.config.glide.BaseGlideApp
import com.jjl.app.event.LoginEvent
import com.jjl.app.fm.JiaJiaLeFm
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.HomeCommodityAdapter
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.bean.MallCategoryBean
import com.dorreria.mall.bean.StyleClassIndexBean
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.CommodityDetailsUI
import com.dorreria.mall.ui.SearchResultUI
import com.dorreria.mall.ui.ServiceMarketDiningRoomUI
import com.dorreria.mall.ui.StoreDetailsUILIn

import kotlin.math.max
import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 服务市场分类页面
 */
class MallHomeClassFm : JiaJiaLeFm() {
    /**
     * Sent as "style" by both requests and passed to the category screen. The index request sends
     * "" when it is null, but the goods request adds it without that fallback.
     */
    var style : String ?= null

    override fun getLayout(): Int {
        return R.layout.mall_fm_home_class
    }



    /**
     * Reloads only after initViews has run, and only while the overlay shows the error block
     * (overlay visible, spinner hidden). Re-selecting the tab therefore retries a failed load, and
     * does nothing while content is shown or a load is running.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (!isInit){
            return
        }
        if ( view!!.findViewById<ConstraintLayout>(R.id.blockLoading).visibility != View.VISIBLE){
            return
        }
        if ( view!!.findViewById<ImageView>(R.id.ivLoading).visibility == View.VISIBLE){
            return
        }
        showLoading()
        loadData(false,true)
    }

    /**设置分类ID*/
    fun setCategoryId(style: String?): MallHomeClassFm {
        // initViews starts the first load immediately, so a value set before it is used by that
        // load. A value set later only takes effect on the next refresh or reload.
        this.style = style
        return this
    }

    /**
     * Full, non-pull reload. The retry button and the city event call it, so a failure ends in the
     * error overlay rather than in the pull view.
     */
    fun refresh(){
        showLoading()
        loadData(false,true)
    }

    /**
     * The overlay has two states that share blockLoading as their container: spinner shown with
     * error hidden, or spinner hidden with error shown.
     */
    private fun showLoading(){
        view!!.findViewById<ConstraintLayout>(R.id.blockLoading).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.ivLoading).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.blockError).visibility = View.GONE
    }

    /**
     * Keeps the overlay visible but swaps the spinner for the error block. The retry listener is
     * set again on each call and runs refresh.
     */
    fun showError(error: String?){
        view!!.findViewById<ConstraintLayout>(R.id.blockLoading).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.ivLoading).visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.blockError).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvError).text = error
        view!!.findViewById<TextView>(R.id.tvReLoad).setMultipleClick {
            refresh()
        }
    }

    /**
     * Set at the end of initViews so that onSelect never touches views or adapters before they
     * exist.
     */
    private var isInit : Boolean = false
    private lateinit var adapter: HomeCommodityAdapter
    private var tabAdapter: TabAdapter? = null
    /**
     * These three lateinit fields are assigned in initViews, and the loadIndex callback reads
     * them, so no request may start before initViews.
     */
    lateinit var  brandAdapter : BrandAdapter
    lateinit var  categoryPageAdapter : CategoryPageAdapter
    lateinit var headerView : View


    override fun initViews() {
        this.setDayStatus()
        // Goods use two columns. The header is added through addHeaderView below, so it sits above
        // the grid.
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = GridLayoutManager(context,2)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(
            GridDecoration(context).setBorder(DisplayUtil.dp2px(13f),DisplayUtil.dp2px(10f),DisplayUtil.dp2px(13f),DisplayUtil.dp2px(13f)).setSize(10f,10f)
        )
        headerView = LayoutInflater.from(context).inflate(R.layout.mall_header_home_class,view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,false)
        headerView.findViewById<RecyclerView>(R.id.viewPager).layoutManager = LinearLayoutManager(headerView.context,RecyclerView.HORIZONTAL,false)
        categoryPageAdapter = CategoryPageAdapter(headerView.context)
        // Snaps the horizontal category pager one page at a time and moves the page indicator to
        // the snapped page.
        object : PagerSnapHelper(){
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int,
                velocityY: Int
            ): Int {
                val targetIndex = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // Clamps the target to 0..itemCount-1. For example, with 3 pages a target of 5
                // becomes 2, and a target of -1 becomes 0. With no pages, min gives -1 and max
                // lifts it to 0.
                val index = max(0,min(categoryPageAdapter.itemCount-1,targetIndex))
                headerView.findViewById<PageIndicator>(R.id.pageIndicator).setCheck(index)
                return index
            }
        }.attachToRecyclerView(headerView.findViewById(R.id.viewPager))
        headerView.findViewById<RecyclerView>(R.id.viewPager).adapter = categoryPageAdapter

        // Four brands per row. Nested scrolling is off so that the outer goods list handles
        // scrolling.
        headerView.findViewById<RecyclerView>(R.id.rvAdvert).layoutManager = GridLayoutManager(headerView.context,4)
        headerView.findViewById<RecyclerView>(R.id.rvAdvert).isNestedScrollingEnabled = false
        headerView.findViewById<RecyclerView>(R.id.rvAdvert).addItemDecoration(GridDecoration(headerView.context).setDivider(0,DisplayUtil.dp2px(18f)))
        brandAdapter = BrandAdapter(headerView.context)
        headerView.findViewById<RecyclerView>(R.id.rvAdvert).adapter = brandAdapter
        view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
            .addHeaderView(headerView)
        // The goods adapter receives the header's tvEmpty view.
        adapter = HomeCommodityAdapter(context,headerView.findViewById(R.id.tvEmpty))
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter)
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true,true)
        // A pull-to-refresh reloads the index and the goods as a pull: content stays visible and
        // errors go to the pull view. A load-more request fetches only the requested goods page
        // and appends it.
        view!!.findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                if (isRefresh){
                    loadData(true,isRefresh)
                }else{
                    loadGoodsList(false,true,isRefresh,page)
                }
            }
        })
        // Set before the first load so that onSelect can retry if that load fails.
        isInit = true
        GlideApp.with(this).load(R.mipmap.ic_loading).into(view!!.findViewById<ImageView>(R.id.ivLoading))
        view!!.findViewById<ImageView>(R.id.ivLoading).visibility = View.VISIBLE
        // The first load is non-pull, so a failure shows the error overlay with its retry button.
        loadData(false,true)
        // Registered here and unregistered in onDestroy. cityEvent and loginEvent therefore reach
        // the fragment only between those two calls.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A non-pull load clears the goods and hides the whole list until the goods request succeeds.
     * A pull load leaves the current content on screen.
     */
    private fun loadData(isPull: Boolean, isRefresh: Boolean){
        if (!isPull)
            adapter.resetNotify(null)
        if (!isPull)
            this.view!!.findViewById<PullRecyclerView>(R.id.pullView).visibility = View.GONE
        loadIndex(isPull, isRefresh)
    }
    /**
     * Success needs all four of these: a transport success, a parsed bean, a passing httpCheck and
     * non-null data. Any other result falls through to the error routing at the end.
     */
    private fun loadIndex(isPull: Boolean, isRefresh: Boolean){
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("style",style ?: "")
        context.jsonHttp(
            "https://api.mall.example:8461/api/Furniture/GetStyleIndex", jsonObject,
            callback@{ success, result ->
                val bean = JsonUtil.getBean(result, StyleClassIndexBean::class.java)
                if (success && bean != null){
                    if (bean.httpCheck()){
                        if (bean.data != null){
                            // The banner block is shown only when pictureList is non-null.
                            headerView.findViewById<ConstraintLayout>(R.id.layoutBanner).visibility =
                                if (bean.data!!.pictureList == null) View.GONE else View.VISIBLE
                            bean.data!!.pictureList?.let {outputBanner ->
                                headerView.findViewById<ImageView>(R.id.ivBanner).apply {
                                    BaseGlideApp.loadRound(this@MallHomeClassFm.context,outputBanner.picture,this,10f)
                                    setMultipleClick {
                                        bannerClick(outputBanner)
                                    }
                                }
                            }
                            // Page data, the scroll position and the indicator count are all reset
                            // together, so the indicator matches the new pages starting from page
                            // 0.
                            categoryPageAdapter.setData(bean.data!!.cateList)
                            headerView.findViewById<ConstraintLayout>(R.id.viewPagerLayout).visibility =
                                if (bean.data!!.cateList.isNullOrEmpty()) View.GONE else View.VISIBLE
                            headerView.findViewById<RecyclerView>(R.id.viewPager).scrollToPosition(0)
                            headerView.findViewById<PageIndicator>(R.id.pageIndicator).setIndicatorIcon(R.drawable.mall_service_market_page_indicator,0,categoryPageAdapter.itemCount)
                            //广告商
                            brandAdapter.resetNotify(bean.data?.getBrand(8))
                            headerView.findViewById<ConstraintLayout>(R.id.layoutBrand).visibility =
                                if (bean.data?.getBrand().isNullOrEmpty()) View.GONE else View.VISIBLE

                            // The goods request runs only after the header is filled, starting at
                            // page 1 with the same pull and refresh flags. The return skips the
                            // error routing.
                            loadGoodsList(false,isPull,isRefresh)
                            return@callback
                        }
                    }
                }
                // A pull failure is reported to the pull view. A non-pull failure shows the retry
                // overlay with a message built from the result and the bean.
                if (isPull){
                    view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                }else
                    showError(context.getError(result,bean))
            },
            tag = this
        )
    }

    /**
     * When isReset is true, every request tagged with this fragment is cancelled first, including
     * an index request in flight. Pages hold 10 items each.
     */
    fun loadGoodsList(isReset : Boolean,isPull: Boolean, isRefresh: Boolean, page: Int = 1 ){
        if (isReset)
            HttpManager.cancelHttpWithTag(this)
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("style",style)
        jsonObject.addProperty("page",page)
        jsonObject.addProperty("pageSize",10)
        context.jsonHttp(
            "https://api.mall.example:8461/api/Furniture/GetGoodsPageList", jsonObject,
            callback@{ success, result ->
                view!!.findViewById<ConstraintLayout>(R.id.blockLoading).visibility = View.GONE
                val bean = JsonUtil.getBean(result, CommodityBean::class.java)
                if (success && bean != null){
                    if (bean.httpCheck()){
                        if (bean.data != null){
                            view!!.findViewById<PullRecyclerView>(R.id.pullView).visibility = View.VISIBLE
                            // A refresh replaces the goods, while load-more appends them.
                            // hasNext(page) then tells the pull view whether another page may be
                            // requested.
                            if (isRefresh){
                                adapter.resetNotify(bean.data!!.getItems())
                            }else{
                                adapter.addNotify(bean.data!!.getItems())
                            }
                            view!!.findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh,bean.data!!.hasNext(page),false)
                            return@callback
                        }
                    }
                }
                // A failure with isReset set empties the list.
                if (isReset)
                    adapter.resetNotify(null)
                view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                if (isPull){
                    view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                }else
                    showError(context.getError(result,bean))
            },
            tag = this
        )
    }

    /**
     * A city change triggers a full non-pull reload with the loading spinner.
     */
    @Subscribe
    fun cityEvent(city: City) {
        refresh()
    }

    @Subscribe
    fun loginEvent(event: LoginEvent) {
        // Reloads as a pull, only when login data is present, so the current content stays visible
        // during the reload.
        if (event.loginData != null){
            loadData(true, true)
        }
    }


    inner class TabAdapter(
        val tabClick : ( )->Unit
    ) : BaseRecyclerAdapter<MallCategoryBean.Category>(context){

        var selectedTab : MallCategoryBean.Category? = null

        override fun resetNotify(resetBeans: List<MallCategoryBean.Category>?) {
            if (selectedTab == null)
                selectedTab = resetBeans!![0]

            super.resetNotify(resetBeans)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_home_tab,parent,false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: MallCategoryBean.Category) {
            holder.itemView.isSelected = selectedTab?.goodsCateId == bean.goodsCateId
            holder.itemView.findViewById<TextView>(R.id.tvTab).text = bean.name
            holder.itemView.findViewById<TextView>(R.id.tvTab).setBold(holder.itemView.isSelected)
            holder.itemView.setOnClickListener {
                if (holder.itemView.isSelected)
                    return@setOnClickListener
                selectedTab = bean
                notifyDataSetChanged()
                tabClick.invoke()
            }
        }

    }

    /**
     * Each item is one page holding up to ten categories, laid out in a five-column inner grid, so
     * a full page shows two rows.
     */
    inner class CategoryPageAdapter(mContext: Context) : BaseRecyclerAdapter<List<StyleClassIndexBean.GoodsCateOutput>>(mContext){

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.mall_item_category_recycler,parent,false).apply {
                    // The inner grid is built once per view holder. Binding reuses it, replacing
                    // its data when the page view is recycled.
                    findViewById<RecyclerView>(R.id.categoryRecycler).layoutManager = GridLayoutManager(context,5)
                    findViewById<RecyclerView>(R.id.categoryRecycler).addItemDecoration(GridDecoration(context).setSize(0f,13f))
                    findViewById<RecyclerView>(R.id.categoryRecycler).isNestedScrollingEnabled = false
                    findViewById<RecyclerView>(R.id.categoryRecycler).adapter = CategoryGridAdapter(context)
                }
            )
        }

        /**每页10个分类*/
        fun setData(categories: List<StyleClassIndexBean.GoodsCateOutput>?) {
            // Starts a new page at each index divisible by 10. For example, 23 categories give
            // pages of 10, 10 and 3. A null or empty list gives no pages, and loadIndex then hides
            // the pager.
            val pages = ArrayList<List<StyleClassIndexBean.GoodsCateOutput>>()
            var page = ArrayList<StyleClassIndexBean.GoodsCateOutput>()
            categories?.forEachIndexed { index, bean ->
                if (index % 10 == 0){
                    page = ArrayList<StyleClassIndexBean.GoodsCateOutput>()
                    pages.add(page)
                }
                page.add(bean)
            }
            super.resetNotify(pages)
        }


        /**
         * Uses a safe cast, so a holder without a CategoryGridAdapter is left unbound.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: List<StyleClassIndexBean.GoodsCateOutput>) {
            (holder.itemView.findViewById<RecyclerView>(R.id.categoryRecycler).adapter as? CategoryGridAdapter)?.resetNotify(bean)
        }

        /**
         * Declared inner so that a click can read the fragment's style.
         */
        inner class CategoryGridAdapter(mContext: Context) : BaseRecyclerAdapter<StyleClassIndexBean.GoodsCateOutput>(mContext){

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerHolder {
                return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.mall_item_category,parent,false))
            }

            override fun onBindViewHolder(
                holder: RecyclerHolder,
                bean: StyleClassIndexBean.GoodsCateOutput
            ) {
                BaseGlideApp.loadCircle(mContext,bean.icon,holder.itemView.findViewById<ImageView>(R.id.ivCategory))
                holder.itemView.findViewById<TextView>(R.id.tvCategory).text = bean.name
                holder.itemView.setOnClickListener {
                    // Opens the category screen with the category name, its id (or "" when the id
                    // is null) and the current style.
                    ServiceMarketDiningRoomUI.startUI(context,bean.name,bean.goodsCateId ?: "",0,"" ,style)
                }
            }

        }
    }

    /**
     * Nested rather than inner, so it uses none of the fragment's state. Tapping a brand searches
     * by the brand name.
     */
    class BrandAdapter(mContext: Context) : BaseRecyclerAdapter<StyleClassIndexBean.GoodsBrandOutput>(mContext){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                RecyclerHolder = RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mall_home_class_brand, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: StyleClassIndexBean.GoodsBrandOutput) {
            super.onBindViewHolder(holder, bean)
            BaseGlideApp.load(mContext,bean.icon,holder.itemView.findViewById<ImageView>(R.id.ivBrand))
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.name
            holder.itemView.setMultipleClick {
                SearchResultUI.startUI(mContext,bean.name)
            }
        }
    }

    /**banner点击事件*/
    fun bannerClick(banner: StyleClassIndexBean.BannerOutput){
        // Dispatches on the banner's target string. A target that matches no branch opens nothing.
        when(banner.target){
            /**链接*/
            "link" ->{
                WebUI.start(context,"详情",banner.link)
            }
            /**商品详情*/
            "open" ->{
                CommodityDetailsUI.start(context,banner.code)
            }
            /**店铺详情*/
            "store" ->{
                StoreDetailsUILIn.start(context,banner.code)
            }
            "style" ->{

            }
            /**需要登录的链接*/
            "verlink" ->{
                // Opens the link only for a logged-in user, and otherwise asks the application to
                // start the login flow.
                if (JiaJiaLeApplication.isLogin())
                    WebUI.start(context,"详情",banner.link)
                else
                    JiaJiaLeApplication.getInstance()?.toLogin(null)
            }
            /**商品分类*/
            "goodscate" ->{
                // Searches by the banner's name.
                SearchResultUI.startUI(context,banner.name)
            }
        }
    }


}
