/*
 * Builds the mall home tab: a two-column grid of commodities under a header holding a poster
 * pager, a horizontal service-market row, a vertical advert list and a horizontal furniture-store
 * row. initViews wires the header and the pull-to-refresh list, then requests the index. A
 * pull-down reloads the index, while a pull-up fetches the next goods page through loadGoodsList.
 * The loading and error blocks overlay the list, and their visibility doubles as state that
 * onSelect reads to decide whether to retry. City and login events arrive through EventBus between
 * registration in initViews and unregistration in onDestroy, and each triggers a reload.
 */
package com.dorreria.mall.fragment

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.config.glide.GlideApp
import com.base.library.expansion.strikeLine
import com.base.library.http.HttpManager
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.jjl.app.bean.City
import com.jjl.app.config.glide.BaseGlideApp
import com.jjl.app.event.LoginEvent
import com.jjl.app.fm.JiaJiaLeFm
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.HomeCommodityAdapter
import com.dorreria.mall.bean.Commodity
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.bean.MallCategoryBean
import com.dorreria.mall.http.HttpConfig

import kotlinx.android.synthetic.main.mall_fm_home_index.*
import kotlinx.android.synthetic.main.xiu_mall_header_home.view.*
import kotlinx.android.synthetic.main.mall_item_category_recycler.view.*
import kotlinx.android.synthetic.main.mall_item_category.view.*
import kotlinx.android.synthetic.main.mall_item_home_spell.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MallHomeIndexFm : JiaJiaLeFm() {
    /**
     * Reloads only when the fragment is initialised, the overlay is still visible and the spinner
     * is hidden, which is the state showError leaves. While a load is running the spinner is
     * visible, and after a load the overlay may be hidden; in either case selecting the tab does
     * nothing.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (!isInit) return
        if (blockLoading.visibility != View.VISIBLE) return
        if (ivLoading.visibility == View.VISIBLE) return
        showLoading()
        loadIndex(false, true)
    }

    override fun getLayout(): Int = R.layout.mall_fm_home_index
    internal var isFirstLoad = true
    var isSuccess = false
    /**
     * Becomes true only once the list and header are built in initViews, so onSelect never touches
     * views that do not exist yet.
     */
    private var isInit: Boolean = false

    private var categoryId: String? = null

    private lateinit var adapter: HomeCommodityAdapter
    internal lateinit var headerView: View
    internal lateinit var advertAdapter: AdvertAdapter

    internal lateinit var serviceMarketAdapter: ServiceMarketAdapter

    fun setCategoryId(categoryId: String?): MallHomeIndexFm {
        this.categoryId = categoryId
        return this
    }

    internal var mallHomeBean: MallAServiceHomeBean? = null
    internal lateinit var serviceMarketJiaJuAdapter: ServiceMarketJiaJuAdapter

    fun refresh() {
        showLoading()
        loadIndex(false, true)
    }

    /**
     * Shows the overlay with the spinner and no error text. onSelect relies on the spinner's
     * visibility to tell a running load from a failed one.
     */
    private fun showLoading() {
        blockLoading.visibility = View.VISIBLE
        ivLoading.visibility = View.VISIBLE
        blockError.visibility = View.GONE
    }

    /**
     * Keeps the overlay up but swaps the spinner for the message, and rebinds the reload button to
     * refresh on every call.
     */
    fun showError(error: String) {
        blockLoading.visibility = View.VISIBLE
        ivLoading.visibility = View.GONE
        blockError.visibility = View.VISIBLE
        tvError.text = error
        tvReLoad.setMultipleClick {
            refresh()
        }
    }


    override fun initViews() {
        setDayStatus()
        // The commodity grid has two columns; the header is added separately through the pull
        // library's addHeaderView.
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        val space = DisplayUtil.dp2px(13f)
        // Gives a 13dp border on the left, right and bottom with no top border, and 10-unit gaps
        // between cells.
        pullView.swipeRecyclerView.addItemDecoration(
                GridDecoration(context)
                        .setBorder(space, 0, space, space)
                        .setSize(10f, 10f)
                        .setColor(R.color.white)
        )
        // Inflated against the recycler for layout params but not attached, because addHeaderView
        // attaches it below.
        headerView = LayoutInflater.from(context).inflate(R.layout.xiu_mall_header_home, pullView.swipeRecyclerView, false).also {
            it.findViewById<ViewPager>(R.id.vpPoster).setPageTransformer(false, LoopTransformer())
            it.findViewById<RecyclerView>(R.id.rvServiceMarket).let { rv ->
                rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
                val divider = DisplayUtil.dp2px(10f)
                val border = DisplayUtil.dp2px(15f)
                rv.addItemDecoration(LinearDecoration(rv.context).setDivider(divider).setBorder(border, 0, border, 0))
                serviceMarketAdapter = ServiceMarketAdapter()
                rv.adapter = serviceMarketAdapter
            }
            it.findViewById<RecyclerView>(R.id.rvAdvert).let { rv ->
                rv.layoutManager = LinearLayoutManager(rv.context)
                // Nested scrolling is off so the advert list moves with the outer grid instead of
                // scrolling on its own.
                rv.isNestedScrollingEnabled = false
                rv.addItemDecoration(
                        LinearDecoration(rv.context)
                                .setDivider(DisplayUtil.dp2px(8f))

                )
                // AdvertAdapter is a nested class rather than an inner one, so the fragment is
                // handed to it explicitly.
                advertAdapter = AdvertAdapter(rv.context, this)
                rv.adapter = advertAdapter
            }
            it.findViewById<RecyclerView>(R.id.rvJiaJu).let { rv ->
                rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
                val divider = DisplayUtil.dp2px(10f)
                val borderX = DisplayUtil.dp2px(15f)
                val borderTop = DisplayUtil.dp2px(21f)
                val borderBottom = DisplayUtil.dp2px(19f)
                // The furniture row is inset 15dp horizontally, with 21dp above and 19dp below the
                // items.
                rv.addItemDecoration(LinearDecoration(rv.context).setDivider(divider).setBorder(borderX, borderTop, borderX, borderBottom))
                serviceMarketJiaJuAdapter = ServiceMarketJiaJuAdapter()
                rv.adapter = serviceMarketJiaJuAdapter
            }
            // 跳转到更多（商城）
            it.tvMore.setMultipleClick(ServiceMarketOpenAction(it))
        }
        pullView.swipeRecyclerView.addHeaderView(headerView)

        // The empty-state view lives in the header and is handed to the commodity adapter.
        adapter = HomeCommodityAdapter(context, headerView.findViewById(R.id.tvEmpty))
        pullView.adapter = adapter
        pullView.setPullEnable(true, true)
        // A pull-down replaces the whole index with isPull true. A pull-up asks for the page the
        // pull view supplies, without a reset, so requests already in flight are kept.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {

                if (isRefresh) {
                    loadIndex(true, isRefresh)
                } else {
                    loadGoodsList(false, true, isRefresh, page)
                }
            }
        })
        // Set before the first request so onSelect can act on a failure of that request.
        isInit = true

        ivLoading.apply {
            GlideApp.with(this@MallHomeIndexFm).load(R.mipmap.ic_loading).into(this)
            visibility = View.VISIBLE
        }
        // Tapping the error block does nothing once isSuccess is true; otherwise it shows the
        // spinner and reloads the index.
        blockError.setMultipleClick {
            if (isSuccess) return@setMultipleClick
            showLoading()
            loadIndex(false, true)
        }

        // Registration comes after the first request, so events posted before this point are not
        // delivered to this fragment.
        loadIndex(false, true)
        EventBus.getDefault().register(this)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Unregisters before the superclass teardown so no city or login event reaches a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    private fun loadIndex(isPull: Boolean, isRefresh: Boolean) {
        val url = "https://mall.example:8461/api/Furniture/GetIndex"
        val body = HttpConfig.createJsonParamsCity()
        // Parameters come from createJsonParamsCity and the reply goes to IndexLoadCallback with
        // both flags. The fragment tag lets loadGoodsList cancel this request.
        BaseUI.jsonHttp(context, url, body, IndexLoadCallback(this, isPull, isRefresh), tag = this)
    }

    /**
     * Requests a page of ten goods with salesModel "0". The page defaults to 1, and isRefresh
     * chooses between resetNotify and addNotify on the adapter.
     */
    internal fun loadGoodsList(isReset: Boolean, isPull: Boolean, isRefresh: Boolean, page: Int = 1) {
        pullView.visibility = View.VISIBLE
        // A reset cancels every request tagged with this fragment, including a pending index load,
        // before the new page is asked for.
        if (isReset) HttpManager.cancelHttpWithTag(this)
        val url = "https://mall.example:8461/api/Furniture/GetGoodsPageList"
        val body = HttpConfig.createJsonParams()
        body.addProperty("salesModel", "0")
        body.addProperty("page", page)
        body.addProperty("pageSize", 10)
        BaseUI.jsonHttp(context, url, body, { success, json ->
            blockLoading.visibility = View.GONE
            val homeGoodBean = JsonUtil.getBean(json, CommodityBean::class.java)
            // Success needs three things: the request succeeded, httpCheck returns true and data
            // is present. A reply that does not parse yields a null bean and takes the failure
            // branch.
            if (success && homeGoodBean?.httpCheck() == true && homeGoodBean.data != null) {
                if (isRefresh) {
                    adapter.resetNotify(homeGoodBean.data!!.items)
                } else {
                    adapter.addNotify(homeGoodBean.data!!.items)
                }

                // hasNext(page) tells the pull view whether a further pull-up should be allowed.
                pullView.loadFinish(isRefresh, homeGoodBean.data!!.hasNext(page), false)
            } else {
                // Only a reset clears the list on failure; a failed load-more keeps the items
                // already shown.
                if (isReset) {
                    adapter.resetNotify(null)
                }
                pullView.loadError(isRefresh)
            }

        }, tag = this)
    }


    @Subscribe
    fun cityEvent(city: City) {
        // A city change reloads with the spinner shown, since index parameters come from
        // createJsonParamsCity.
        refresh()
    }

    @Subscribe
    fun loginEvent(event: LoginEvent) {
        // Reloads only when the event carries login data, and does so without showing the loading
        // overlay.
        if (event.loginData != null) {
            loadIndex(false, true)
        }
    }


    /**
     * Splits categories into pages, and each page becomes one item holding its own five-column
     * grid.
     */
    class CategoryPageAdapter(context: Context) : BaseRecyclerAdapter<List<MallCategoryBean.Category>>(context) {
        @Suppress("UNCHECKED_CAST")
        fun setData(categories: List<MallCategoryBean.Category>?) {
            // Starts a new page at every index divisible by 10. For example, 23 categories give
            // pages of 10, 10 and 3, and a null or empty list gives no pages.
            val pages = mutableListOf<MutableList<MallCategoryBean.Category>>().apply {
                var page: MutableList<MallCategoryBean.Category> = mutableListOf()
                categories?.forEachIndexed { index, category ->
                    if (index % 10 == 0) {
                        page = mutableListOf<MallCategoryBean.Category>().also {
                            this.add(it)
                        }
                    }
                    page.add(category)
                }
            }
            // The cast is needed because MutableList is invariant, so a list of MutableList is not
            // typed as a MutableList of List.
            super.resetNotify(pages as MutableList<List<MallCategoryBean.Category>>?)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.mall_item_category_recycler, parent, false)
            val rv = view.categoryRecycler!!
            // With five columns, a full page of ten categories fills two rows.
            rv.layoutManager = GridLayoutManager(rv.context, 5)
            rv.addItemDecoration(GridDecoration(rv.context).setSize(0f, 13f))
            rv.isNestedScrollingEnabled = false
            // Each page holder owns its own grid adapter, which onBindViewHolder reaches through a
            // safe cast and refills with that page's categories.
            rv.adapter = CategoryGridAdapter(rv.context)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: List<MallCategoryBean.Category>) {
            (holder.itemView.categoryRecycler.adapter as? CategoryGridAdapter)?.resetNotify(bean)
        }


        class CategoryGridAdapter(mContext: Context) : BaseRecyclerAdapter<MallCategoryBean.Category>(mContext) {


            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.mall_item_category, parent, false)
                return RecyclerHolder(view)
            }

            override fun onBindViewHolder(holder: RecyclerHolder, bean: MallCategoryBean.Category) {
                BaseGlideApp.loadCircle(mContext, bean.icon, holder.itemView.ivCategory)
                holder.itemView.tvCategory.text = bean.name
                // A new listener is built on every bind, so a recycled view always clicks through
                // to the category it currently shows.
                holder.itemView.setOnClickListener(CategoryGridClickListener(this, bean))
            }

        }


    }


    /**
     * These inner adapters read context when they are constructed, so they must only be created
     * while the fragment is attached.
     */
    inner class SpellAdapter : BaseRecyclerAdapter<Commodity>(context) {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.mall_item_home_spell, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
            BaseGlideApp.load(mContext, bean.picture, holder.itemView.ivSpellGood)
            holder.itemView.tvSpellName.text = bean.name
            // Prices are the dollar string resource concatenated with the raw value, with no
            // formatting applied.
            holder.itemView.tvSpellPrice.text = mContext.getString(R.string.dollar) + bean.salesPrice
            holder.itemView.tvOriginalPrice.text = mContext.getString(R.string.dollar) + bean.originalPrice
            holder.itemView.tvOriginalPrice.strikeLine()
            holder.itemView.setOnClickListener(SpellClickListener(this, bean))
        }

    }

    /**
     * Scales and fades poster pages by distance from the centre. Position is clamped to the range
     * -1 to 1, so the centre page gets 1.0, a neighbour 0.91, and a page halfway off 0.955.
     */
    private class LoopTransformer : ViewPager.PageTransformer {

        private val MIN_SCALE = 0.91f

        override fun transformPage(view: View, position: Float) {
            var position = position
            if (position < -1) {
                position = -1f
            } else if (position > 1) {
                position = 1f
            }

            // Equals 1 minus the absolute position: 1 at the centre, 0 one page away.
            val tempScale = if (position < 0) 1 + position else 1 - position

            val scaleValue = MIN_SCALE + tempScale * 0.09f
            view.scaleX = scaleValue
            view.scaleY = scaleValue
            // Alpha reuses the scale value, so a neighbouring page is also 91% opaque.
            view.alpha = scaleValue
        }
    }

    inner class ServiceMarketAdapter : BaseRecyclerAdapter<MallAServiceHomeBean.MarketOutput>(context) {
        /**
         * Exposes the enclosing fragment to code that holds only the adapter, such as its click
         * listener.
         */
        val fragment get() = this@MallHomeIndexFm

        override fun onBindViewHolder(holder: RecyclerHolder, bean: MallAServiceHomeBean.MarketOutput) {
            super.onBindViewHolder(holder, bean)
            BaseGlideApp.loadRound(context, bean.picture, holder.itemView.findViewById(R.id.iv))
            holder.itemView.findViewById<TextView>(R.id.tv).text = bean.name
            holder.itemView.findViewById<TextView>(R.id.tvIntroduce).text = bean.introduce
            holder.itemView.setMultipleClick(ServiceMarketClickListener(this, bean))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_service_market, parent, false))
        }
    }

    inner class ServiceMarketJiaJuAdapter : BaseRecyclerAdapter<MallAServiceHomeBean.FurnitureStoreOutput>(context) {
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MallAServiceHomeBean.FurnitureStoreOutput) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.btnMore).setMultipleClick(ServiceMarketJiaJuClickListener(this, bean))
            BaseGlideApp.load(context, bean.picture, holder.itemView.findViewById(R.id.iv))
            holder.itemView.findViewById<TextView>(R.id.tv).text = bean.storeName
            holder.itemView.findViewById<TextView>(R.id.tvIntroduction).text = bean.introduction
            BaseGlideApp.loadCircleAvatar(context, bean.logo, holder.itemView.findViewById(R.id.ivHeader))
            // Uses the first two goods pictures when they exist; a shorter or empty list leaves a
            // missing slot as null.
            val picture1 = if (!bean.goodsList.isNullOrEmpty() && bean.goodsList.size > 0) bean.goodsList[0] else null
            val picture2 = if (!bean.goodsList.isNullOrEmpty() && bean.goodsList.size > 1) bean.goodsList[1] else null
            BaseGlideApp.load(context, picture1, holder.itemView.findViewById(R.id.iv2))
            BaseGlideApp.load(context, picture2, holder.itemView.findViewById(R.id.iv3))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_service_market_jiaju, parent, false))
        }

    }

    /**
     * Chooses one of three row layouts from each group's columns value and binds that many advert
     * slots.
     */
    class AdvertAdapter(context: Context, val fragment: MallHomeIndexFm) : BaseRecyclerAdapter<MallAServiceHomeBean.PictureGroupOutput>(context) {
        override fun getItemViewType(position: Int): Int {
            // A missing item maps to view type 0, which falls back to the single-image layout.
            return getItem(position)?.columns ?: 0
        }

        /**
         * The view type decides how many slots are bound. Columns 2 or 3 fill that many images,
         * and any other value, such as 4, shows only the first advert.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            // Assumes an item exists at every bound position.
            val adv = getItem(position)!!
            when (getItemViewType(position)) {
                2 -> {
                    bindAdvert(holder, adv.getAdvert(0), R.id.ivAdvert2_1)
                    bindAdvert(holder, adv.getAdvert(1), R.id.ivAdvert2_2)
                }
                3 -> {
                    bindAdvert(holder, adv.getAdvert(0), R.id.ivAdvert3_1)
                    bindAdvert(holder, adv.getAdvert(1), R.id.ivAdvert3_2)
                    bindAdvert(holder, adv.getAdvert(2), R.id.ivAdvert3_3)
                }
                else -> {
                    bindAdvert(holder, adv.getAdvert(0), R.id.ivAdvert)
                }
            }
        }

        private fun bindAdvert(holder: RecyclerHolder, advert: MallAServiceHomeBean.Ad?, ivId: Int) {
            val image = holder.getView<ImageView>(ivId)
            BaseGlideApp.load(holder.itemView.context, advert?.icon, image)
            // The listener is attached even when the advert is null, so every slot stays
            // clickable.
            image.setOnClickListener(AdvertClickListener(this, advert))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            // Uses the same mapping from view type to layout as onBindViewHolder, so each layout
            // must contain the image ids bound for its type.
            return when (viewType) {
                2 -> RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_advert_model2, parent, false))
                3 -> RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_advert_model3, parent, false))
                else -> RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_advert_model1, parent, false))
            }
        }
    }

}
