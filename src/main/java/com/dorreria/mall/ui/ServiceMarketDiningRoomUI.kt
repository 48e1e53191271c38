/*
 * Shows a two-column grid of goods for the child categories of a parent category, with sort, style
 * and filter controls above it. startUI packs the intent extras that onCreate reads. loadCategory
 * fetches the child categories and builds both the tab row and the chip grid from the same list.
 * Every control (tab, chip, sort button, style row or filter drawer) ends in loadCommodity, which
 * rebuilds the request in getParams from shared state: goodsCateId, which sort buttons are
 * selected, ivPrice's state, the style adapter's choice and the filter view's choices. onCreate
 * has to create both adapters before loadCategory runs, because its callback and the tab listener
 * use filterTopAdapter.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.expansion.setBold
import com.base.library.getError
import com.base.library.http.HttpManager
import com.base.library.setMultipleClick
import com.base.library.showError
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.bean.Commodity
import com.dorreria.mall.bean.CommodityBean
import com.dorreria.mall.bean.MallCategoryBean
import com.dorreria.mall.bean.MallFilterBean
import com.dorreria.mall.bean.ServiceMarketStyleBean
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.view.ServiceMarketSearchFilterView
import kotlinx.android.synthetic.main.item_mall_service_market_filter_top.view.*
import kotlinx.android.synthetic.main.ui_service_market_dining_room.*

class ServiceMarketDiningRoomUI : FullUI(), View.OnClickListener {

    companion object {
        /**
         * Extras: title becomes the toolbar text, twoGoodsCateId is the parent id sent to the
         * category tree request, position is the tab index picked once tabs exist, goodsCateId is
         * the chip highlighted at first, and style is shown on the style button in advance.
         */
        fun startUI(
            context: Context, title: String?, twoGoodsCateId: String, position: Int, goodsCateId: String? = null
            , style: String? = null,
        ) {
            val intent = Intent(context, ServiceMarketDiningRoomUI::class.java)
            intent.putExtra("KEYWORD", title)
            intent.putExtra("TWOPOSITION", twoGoodsCateId)
            intent.putExtra("POSITION", position)
            intent.putExtra("ID", goodsCateId)
            intent.putExtra("STYLE", style)
            context.startActivity(intent)
        }
    }

    // Swaps between loading, error and content views; its retry callback runs loadCategory again.
    private lateinit var loadingHelper: LoadingHelper
    // Category sent as cateId; starts from the intent and is replaced by tab selection and chip
    // clicks.
    private var goodsCateId: String? = null
    // Style from the intent; getParams sends it only while filterStyleAdapter.selectStyle is still
    // null, which holds until the style list is first loaded.
    private var style: String? = null
    private lateinit var filterTopAdapter: FilterTopAdapter
    private lateinit var filterStyleAdapter: FilterStyleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_service_market_dining_room)
        setNightStatus()
        loadingHelper = LoadingHelper(
            this, findViewById<View>(R.id.loadingLayout), contentLayout
        ) {
            loadCategory()
        }
        loadingHelper.isLoading = true

        goodsCateId = intent.getStringExtra("ID")
        style = intent.getStringExtra("STYLE")
        // A preset style marks the button selected and shows its name before any style list
        // exists.
        style?.apply {
            btnStyle.isSelected = true
            tvStyle.text = this
        }

        filterLayout.setOnFilterListener(object : ServiceMarketSearchFilterView.FilterListener {
            // When loadData is true the list reloads from page 1; either way the screen button
            // stays highlighted only while the drawer holds choices.
            override fun filter(loadData: Boolean) {
                if (loadData) {
                    loadCommodity(reset = true, isRefresh = true)
                }
                btnScreen.isSelected = filterLayout.hasData()
            }
        })
        back.setMultipleClick {
            finish()
        }
        // An empty listener makes the panel clickable, so taps on it are consumed there rather
        // than by views underneath.
        allLayout.setOnClickListener {}
        titleText.text = intent.getStringExtra("KEYWORD")
        // Opening the full category panel hides the style list and clears the style button
        // highlight, even if a style has been picked.
        ivMore.setOnClickListener {
            allLayout.visibility = View.VISIBLE
            bgView.visibility = View.VISIBLE
            rvStyle.visibility = View.GONE
            if (btnStyle.isSelected) {
                btnStyle.isSelected = false
            }
        }
        ivMoreCheck.setOnClickListener {
            allLayout.visibility = View.GONE
            bgView.visibility = View.GONE
        }
        // Tapping the dim layer dismisses every overlay at once; the chip click handler reuses
        // this through callOnClick.
        bgView.setOnClickListener {
            allLayout.visibility = View.GONE
            bgView.visibility = View.GONE
            rvStyle.visibility = View.GONE
            if (btnStyle.isSelected) {
                btnStyle.isSelected = false
            }
        }

        btnSynthesize.setOnClickListener(this)
        btnPrice.setOnClickListener(this)
        btnStyle.setOnClickListener(this)
        btnScreen.setOnClickListener(this)

        // Starts in the synthesize sort without loading, since loadCategory issues the first load.
        tabChange(btnSynthesize, false)
        pullView.getSwipeRecyclerView().layoutManager = GridLayoutManager(this, 2)
        val allPadding = DisplayUtil.dp2px(13f)
        pullView.getSwipeRecyclerView().addItemDecoration(
            GridDecoration(this).setBorder(
                allPadding
            ).setSize(10f, 10f)
        )

        adapter = BaseCommodityAdapter(this)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无相关数据"
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)

        val sidePadding = DisplayUtil.dp2px(15f)
        // Pull-to-refresh and load-more keep the current list and send the page the view asks for,
        // so they take loadCommodity's non-reset branch.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadCommodity(false, isRefresh, page)
            }
        })
        // The category chip grid uses three columns with 15dp side borders.
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.addItemDecoration(
            GridDecoration(this).setBorder(sidePadding, 0, sidePadding, 0).setSize(22f, 10f)
        )
        // A chip click closes the panel, stores the id and reloads. The tab at the same position
        // is selected on the next message loop, which works because chips and tabs come from the
        // same list in the same order. If that tab was not selected yet, its listener also sets
        // goodsCateId and reloads.
        filterTopAdapter = FilterTopAdapter(this, goodsCateId ?: "") { id, position ->
            bgView.callOnClick()

            goodsCateId = id
            tabLayout.postDelayed({
                tabLayout.getTabAt(position)!!.select()
            }, 0)
            loadCommodity(true, true)
        }
        rv.adapter = filterTopAdapter
        // The style list is capped at 429dp and scrolls beyond that.
        rvStyle.setMaxHeight(DisplayUtil.dp2px(429f))
        rvStyle.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter keeps the picked style's value for the request, while this callback gets its
        // name for the button label.
        filterStyleAdapter = FilterStyleAdapter(this) {
            allLayout.visibility = View.GONE
            bgView.visibility = View.GONE
            rvStyle.visibility = View.GONE
            tvStyle.text = it
            loadCommodity(true, true)
        }
        rvStyle.adapter = filterStyleAdapter
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.let {
                    it.findViewById<TextView>(R.id.tvTab).setBold(false)
                    it.findViewById<ImageView>(R.id.ivTab).visibility = View.GONE
                }
            }

            // Each tab's category id is stored in its label's contentDescription by loadCategory.
            // Selecting a tab reads the id back, moves the chip highlight to match and reloads
            // from page 1.
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.let {
                    it.findViewById<TextView>(R.id.tvTab).setBold(true)
                    it.findViewById<ImageView>(R.id.ivTab).visibility = View.VISIBLE
                    goodsCateId = it.findViewById<TextView>(R.id.tvTab).contentDescription.toString()
                    filterTopAdapter.setCheckId(it.findViewById<TextView>(R.id.tvTab).contentDescription.toString())
                    loadCommodity(true, true)
                }
            }
        })
        loadCategory()
    }

    // Synthesize and price are mutually exclusive sort buttons. An already selected synthesize
    // button is ignored, but price always passes. Example: with synthesize selected,
    // tabChange(btnPrice) deselects synthesize, selects price, and enables and selects ivPrice, so
    // the next request sends goodsSortType "1". Choosing synthesize disables the ivPrice arrow.
    private fun tabChange(tab: View, loadEnable: Boolean = true) {
        if (!tab.isSelected || tab == btnPrice) {
            btnSynthesize.isSelected = false
            btnPrice.isSelected = false
            tab.isSelected = true
            if (tab == btnPrice) {
                ivPrice.isEnabled = true
                ivPrice.isSelected = true
            } else {
                ivPrice.isEnabled = false
            }
            if (loadEnable) {
                loadCommodity(true, true)
            }
        }
    }

    /**
     * 加载筛选数据
     */
    private fun loadFilterData() {
        // Filter choices are requested with an empty keyword, so they are not tied to a search. On
        // success the drawer is filled and shown.
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("keyword", "")
        dialogJsonHttp(true, HttpConfig.searchFilter(jsonObject), jsonObject) { success: Boolean, json: String ->
            val filterBean = JsonUtil.getBean(json, MallFilterBean::class.java)
            if (success && filterBean != null && filterBean.httpCheck() && filterBean.data != null) {
                filterLayout.setDatas(filterBean.data!!)
                filterLayout.visibility = View.VISIBLE
            } else {
                showError(json, filterBean)
            }
        }
    }

    private fun loadStyleData() {
        // Reloading the style list resets the adapter's choice to the intent style, or to an empty
        // string when there is none. From then on getParams sends that value instead of falling
        // back to style.
        jsonHttp(
            "https://shop.example:8461/api/Furniture/GetStyleList",
            HttpConfig.createJsonParams()
        ) { suc, res ->
            val bean = JsonUtil.getBean(res, ServiceMarketStyleBean::class.java)
            if (suc && bean != null && bean.httpCheck() && bean.data != null) {
                filterStyleAdapter.resetNotify(bean.data, style ?: "")
                rvStyle.visibility = View.VISIBLE
            } else {
                showError(res, bean)
            }
        }
    }

    private lateinit var adapter: BaseCommodityAdapter
    // reset marks a new query: requests tagged with this screen are cancelled, the grid is
    // cleared, the no-more footer is hidden and the request goes through dialogJsonHttp. Paging
    // goes through plain jsonHttp. isRefresh replaces the items and otherwise appends them.
    // Example: load-more for page 3 builds getParams(3), calls loadFinish(false, hasNext(3),
    // false) and appends through addNotify.
    private fun loadCommodity(reset: Boolean, isRefresh: Boolean, page: Int = 1) {
        if (reset) {
            HttpManager.cancelHttpWithTag(this)
            adapter.resetNotify(null)
            pullView.setLoadMoreNotDataVisibility()
        }
        val jsonObject = getParams(page)
        if (reset) {
            dialogJsonHttp(
                true,
                "https://shop.example:8461/api/Furniture/GetGoodsPageList",
                jsonObject,
                { success: Boolean, json: String ->
                    val commodityBean = JsonUtil.getBean(json, CommodityBean::class.java)
                    if (success && commodityBean != null && commodityBean.httpCheck() && commodityBean.data != null) {
                        // hasNext(page) tells the pull view whether load-more can fetch another
                        // page.
                        pullView.loadFinish(
                            isRefresh,
                            commodityBean.data!!.hasNext(page),
                            false
                        )
                        if (reset) {
                            pullView.getSwipeRecyclerView().scrollToPosition(0)
                        }
                        if (isRefresh) {
                            adapter.resetNotify(commodityBean.data!!.items)
                        } else {
                            adapter.addNotify(commodityBean.data!!.items)
                        }
                    } else {
                        showError(json, commodityBean)
                        // A failed page lets the pull view reset its refresh or load-more state.
                        pullView.loadError(isRefresh)
                    }
                },
                true
            )
        } else {
            jsonHttp(
                "https://shop.example:8461/api/Furniture/GetGoodsPageList",
                jsonObject
            ) { success, json ->
                val commodityBean = JsonUtil.getBean(json, CommodityBean::class.java)
                if (success && commodityBean != null && commodityBean.httpCheck() && commodityBean.data != null) {
                    pullView.loadFinish(
                        isRefresh, commodityBean.data!!.hasNext(page), false
                    )
                    if (reset) {
                        pullView.getSwipeRecyclerView().scrollToPosition(0)
                    }
                    if (isRefresh) {
                        adapter.resetNotify(commodityBean.data!!.items)
                    } else {
                        adapter.addNotify(commodityBean.data!!.items)
                    }
                } else {
                    showError(json, commodityBean)
                    pullView.loadError(isRefresh)
                }
            }
        }
    }

    // Sort mode "0" is synthesize. Sort mode "1" is price, with goodsSortType "1" while ivPrice is
    // selected and "0" otherwise. If neither button is selected, no sort keys are sent. A null
    // goodsCateId goes out as JSON null, because Gson's addProperty stores a null string that way.
    private fun getParams(page: Int): JsonObject {
        val jsonObject = HttpConfig.createJsonParams()
        if (btnSynthesize.isSelected) {
            jsonObject.addProperty("sortMode", "0")
        } else if (btnPrice.isSelected) {
            jsonObject.addProperty("sortMode", "1")
            jsonObject.addProperty("goodsSortType", if (ivPrice.isSelected) "1" else "0")
        }
        jsonObject.addProperty("cateId", goodsCateId)
        jsonObject.addProperty(
            "style", (filterStyleAdapter.selectStyle ?: style)
        )
        jsonObject.addProperty("keyword", "")
        jsonObject.addProperty("page", page)
        // Ten items per page; the page number comes from the caller and starts at 1.
        jsonObject.addProperty("pageSize", 10)

        // Missing bounds are sent as empty strings rather than omitted.
        jsonObject.addProperty("minPrice", filterLayout?.minPrice ?: "")
        jsonObject.addProperty("maxPrice", filterLayout?.maxPrice ?: "")
        // The drawer's committed choices, each under its group's key; a picked category or style
        // replaces the tab's or the drop-down's.
        for (group in filterLayout.datas) {
            // Groups with no committed choice add nothing. "CateId" and "BrandId" map to the
            // request's lowercase keys, and any other group is sent under its own value. Because
            // JsonObject replaces existing keys, a drawer category overrides goodsCateId here.
            val id = filterLayout.selectCate.get(group.value)?.id ?: continue
            jsonObject.addProperty(
                when (group.value) { "CateId" -> "cateId"; "BrandId" -> "brandId"; else -> group.value }, id
            )
        }
        return jsonObject
    }

    private fun loadCategory() {
        loadingHelper.isLoading = true
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("cate", 6)
        jsonObject.addProperty("client", 1)
        // The parent id comes from the TWOPOSITION extra, which startUI fills with twoGoodsCateId.
        jsonObject.addProperty("parentId", intent.getStringExtra("TWOPOSITION"))
        jsonHttp(
            "https://shop.example:8461/api/Goods/GetGoodsCateTreeList",
            jsonObject
        ) { success, json ->
            val mallCategoryBean = JsonUtil.getBean(json, MallCategoryBean::class.java)
            val categories = mallCategoryBean?.data
            // An empty category list counts as a failure: the error view is shown and its retry
            // runs loadCategory again.
            if (!success || mallCategoryBean == null || !mallCategoryBean.httpCheck() || categories == null
                || categories.size == 0
            ) {
                closeLoadingDialog()
                val errorMessage = getError(json, mallCategoryBean)
                showToast(errorMessage)
                loadingHelper.showErrorView(errorMessage)
                loadingHelper.isLoading = false
                return@jsonHttp
            }
            loadingHelper.isSuccess = true
            loadingHelper.showContentView()
            // The first goods load starts with the intent's category, before any tab exists.
            // Selecting the tab below can replace goodsCateId and reload.
            loadCommodity(true, true)
            val position = intent.getIntExtra("POSITION", 0)
            for ((i, category) in categories.withIndex()) {
                var select = position == i
                val tab = tabLayout.newTab().setCustomView(R.layout.mall_service_market_home_tab)
                tab.customView?.apply {
                    findViewById<TextView>(R.id.tvTab)?.apply {
                        text = category.name
                    }
                }
                tab.customView?.apply {
                    findViewById<TextView>(R.id.tvTab)?.apply {
                        contentDescription = category.goodsCateId
                    }
                }
                // Adding the tab at the intent's position with select set to true fires
                // onTabSelected, which sets goodsCateId from that tab and reloads.
                tabLayout.addTab(tab, select)
            }
            tabLayout.postDelayed({
                tabLayout.getTabAt(position)!!.select()
            }, 0)
            // The chip grid gets the same list as the tabs, so a chip's adapter position matches
            // its tab index.
            filterTopAdapter.resetNotify(mallCategoryBean.data)
        }
    }

    inner class CommodityAdapter(mContext: Context) : BaseRecyclerAdapter<Commodity>(mContext) {
        override fun getItemCount(): Int {
            return 10
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.mall_item_commodity_grid, parent, false
                )
            )
        }
    }

    // selectId decides which chip is highlighted. The tab listener updates it through setCheckId,
    // and a click updates it before calling tabClick with the id (empty when null) and the adapter
    // position.
    inner class FilterTopAdapter(mContext: Context, var selectId: String, val tabClick: (String, Int) -> Unit) :
        BaseRecyclerAdapter<MallCategoryBean.Category>(mContext) {

        fun setCheckId(id: String) {
            selectId = id
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_mall_service_market_filter_top, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            val category = getItem(position)!!
            holder.itemView.tvName.text = category.name
            holder.itemView.isSelected = category.goodsCateId == selectId

            holder.itemView.setMultipleClick {
                selectId = category.goodsCateId ?: ""
                notifyDataSetChanged()

                tabClick(category.goodsCateId ?: "", position)
            }
        }
    }

    // selectStyle holds the picked style's value. A row is highlighted when its value equals
    // selectStyle, and a click stores that value, rebinds all rows and passes the name to
    // tabClick.
    inner class FilterStyleAdapter(mContext: Context, val tabClick: (String) -> Unit) :
        BaseRecyclerAdapter<ServiceMarketStyleBean.ServiceMarketStyle>(mContext) {

        var selectStyle: String? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_servicr_market_filter_style, parent, false)
            )
        }

        /**
         * The selection is set before rebinding, so rows bound by super.resetNotify already
         * compare against the new style.
         */
        fun resetNotify(resetBeans: List<ServiceMarketStyleBean.ServiceMarketStyle>?, style: String) {
            selectStyle = style
            super.resetNotify(resetBeans)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ServiceMarketStyleBean.ServiceMarketStyle) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.name
            holder.itemView.isSelected = selectStyle == bean.value

            holder.itemView.setMultipleClick {
                selectStyle = bean.value
                notifyDataSetChanged()
                tabClick(bean.name ?: "")
            }
        }
    }

    override fun onClick(v: View) {
        when {
            v == btnSynthesize -> {
                rvStyle.visibility = View.GONE
                bgView.visibility = View.GONE
                tabChange(v)
            }
            v == btnStyle -> {
                // Closing the open style list keeps the button highlighted only when a non-empty
                // style has been picked. An empty-string choice left by loadStyleData counts as
                // none.
                if (rvStyle.visibility == View.VISIBLE) {
                    if (filterStyleAdapter.selectStyle.isNullOrEmpty()) {
                        btnStyle.isSelected = false
                    }
                    rvStyle.visibility = View.GONE
                    bgView.visibility = View.GONE
                } else {
                    // The style list is fetched once; later opens only show it again while the
                    // adapter has data.
                    v.isSelected = true
                    bgView.visibility = View.VISIBLE
                    val datas = filterStyleAdapter.getDatas()
                    if (datas.isNullOrEmpty()) {
                        loadStyleData()
                    } else {
                        rvStyle.visibility = View.VISIBLE
                    }
                }
            }
            v == btnScreen -> {
                rvStyle.visibility = View.GONE
                bgView.visibility = View.GONE
                // The choice groups are fetched the first time the drawer opens.
                if (filterLayout.hasData) {
                    filterLayout.visibility = View.VISIBLE
                } else {
                    loadFilterData()
                }
            }
            v == btnPrice -> {
                rvStyle.visibility = View.GONE
                bgView.visibility = View.GONE
                if (v.isSelected) {
                    // Tapping the already selected price button flips the direction and reloads.
                    // Example: the first tap through tabChange sends goodsSortType "1", the next
                    // sends "0", and the third sends "1" again.
                    ivPrice.isSelected = !ivPrice.isSelected
                    loadCommodity(true, true)
                } else {
                    tabChange(v)
                }
            }
        }
    }
}
