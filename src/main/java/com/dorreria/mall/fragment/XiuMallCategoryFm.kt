/*
 * Shows a three-level product category tree: a vertical list of top-level tabs, a vertical list of
 * second-level groups for the selected tab, and inside each group a three-column grid of
 * third-level items. initViews sets up the two outer lists and then requests the tree from the
 * server. A successful, non-empty response goes to the tab adapter, which selects the first tab
 * and pushes that tab's children into the second-level adapter. Tapping another tab replaces the
 * second-level list. Tapping a grid item opens a listing screen for that item.
 */
package com.dorreria.mall.fragment

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.dialog.LoadingDialog
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.jjl.app.config.glide.BaseGlideApp
import com.jjl.app.fm.JiaJiaLeFm
import com.dorreria.mall.R
import com.dorreria.mall.bean.MallCategoryBean
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.ServiceMarketDiningRoomUI

class XiuMallCategoryFm : JiaJiaLeFm() {
    override fun getLayout(): Int = R.layout.xiu_mall_fm_category

    override fun onSelect(index: Int, button: HomeTabButton?) {
        super.onSelect(index, button)
        setDayStatus()
    }

    /**
     * tabChItemAdapter is replaced on every second-level bind, so it only refers to the adapter of
     * the most recently bound group row.
     */
    private lateinit var tabAdapter: TabAdapter
    private lateinit var tabChAdapter: TabChAdapter
    private lateinit var tabChItemAdapter: TabChItemAdapter

    override fun initViews() {
        view!!.findViewById<RecyclerView>(R.id.tabRecycler).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // On a tab change, the second-level list is swapped for the clicked tab's children and the
        // tab index is stored. Both calls notify, so the second-level rows are rebuilt with the
        // new index.
        tabAdapter = TabAdapter(context) { category, position ->
            tabChAdapter.resetNotify(category.children)
            tabChAdapter.setPosition(onePosition = position)
        }
        view!!.findViewById<RecyclerView>(R.id.tabRecycler).adapter = tabAdapter

        // Created before loadCategory runs, because TabAdapter.resetNotify and the tab callback
        // both use this lateinit field.
        tabChAdapter = TabChAdapter(context)

        view!!.findViewById<RecyclerView>(R.id.categoryRecycler).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.categoryRecycler).adapter = this.tabChAdapter

        // Runs last, because the response callback needs tabAdapter and tabChAdapter to be
        // initialized.
        loadCategory()
    }

    private var loadingDialog: LoadingDialog? = null
    private fun loadCategory() {
        val jsonParams = HttpConfig.createJsonParams()
        jsonParams.addProperty("cate", 6)
        jsonParams.addProperty("client", 1)
        context.jsonHttp(
            "https://api.example:8461/api/Goods/GetGoodsCateTreeList", jsonParams, { isSuccess, result ->
                val baseResponse =
                    JsonUtil.getBean(result, MallCategoryBean::class.java)
                // An empty data list counts as a failure too. For example, a successful call
                // returning data = [] closes the dialog and shows an error, and it leaves both
                // lists unchanged.
                if (isSuccess && baseResponse != null && baseResponse.httpCheck() && baseResponse.data != null && baseResponse.data!!.isNotEmpty()) {
                    tabAdapter.resetNotify(baseResponse.data)
                } else {
                    closeLoadingDialog()
                    showError(context, result, baseResponse)
                }
            })
    }

    /**
     * Does nothing when no dialog exists or the dialog is already hidden.
     */
    fun closeLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.cancel()
            }
        }
    }

    /**
     * TAB
     */
    inner class TabAdapter(
        mContext: Context,
        val tabChange: (category: MallCategoryBean.Category, position: Int) -> Unit
    ) :
        BaseRecyclerAdapter<MallCategoryBean.Category>(mContext) {
        /**
         * A row is highlighted when its bean is == to this value.
         */
        var selectTab: MallCategoryBean.Category? = null

        override fun resetNotify(resetBeans: List<MallCategoryBean.Category>?) {
            if (resetBeans != null) {
                if (resetBeans.size > 0) {
                    // The first tab is auto-selected and its children are pushed before the base
                    // reset. This fills both levels from one response. A null or empty list leaves
                    // selectTab and the second level as they were.
                    selectTab = resetBeans[0]
                    tabChAdapter.resetNotify(selectTab!!.children)
                }
            }
            super.resetNotify(resetBeans)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.mall_item_class_tab, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            val bean = getItem(position)!!
            holder.itemView.findViewById<TextView>(R.id.tvTab).text = bean.name
            holder.itemView.isSelected = selectTab == bean

            holder.itemView.setOnClickListener {
                // Tapping the tab that is already selected is ignored, so the second level is not
                // rebuilt for nothing.
                if (holder.itemView.isSelected)
                    return@setOnClickListener
                selectTab = bean
                tabChange.invoke(bean, position)
                // Rebinds every tab so the old highlight clears and the new one shows.
                notifyDataSetChanged()
            }
            super.onBindViewHolder(holder, position)
        }
    }

    /**
     * 二级分类
     */
    inner class TabChAdapter(mContext: Context, var onePosition: Int = 0): BaseRecyclerAdapter<MallCategoryBean.Category>(mContext) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder =  RecyclerHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.mall_item_class_ch, parent, false)
            )

            // The three-column layout manager is attached once per holder. Only the adapter is
            // swapped on each bind.
            holder.itemView.findViewById<RecyclerView>(R.id.mall_class_rv_2).apply {
                layoutManager = GridLayoutManager(mContext, 3)
            }
            return holder
        }

       /**
        * Stores the top-level tab index that each newly bound group adapter receives.
        * notifyDataSetChanged forces the group rows to rebind with it.
        */
       fun setPosition(onePosition: Int){
           this.onePosition = onePosition
           notifyDataSetChanged()
       }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            val bean = getItem(position)!!
            holder.itemView.findViewById<TextView>(R.id.mall_class_tab_ch).text = bean.name

            // A fresh adapter is created for each bound group. A null group id or name is passed
            // as an empty string.
            tabChItemAdapter =  TabChItemAdapter(mContext, onePosition, bean.goodsCateId?:"", bean.name?:"")

            holder.itemView.findViewById<RecyclerView>(R.id.mall_class_rv_2).adapter = tabChItemAdapter
            tabChItemAdapter.resetNotify(bean.children)
            super.onBindViewHolder(holder, bean)
        }
    }
    /**
     * A nested, non-inner class, so it takes everything it needs through its constructor rather
     * than from the fragment.
     */
    class TabChItemAdapter(mContext: Context, var onePosition : Int = 0, var twoGoodsCateId: String, var parentName: String)
        : BaseRecyclerAdapter<MallCategoryBean.Category>(mContext) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.mall_item_class_ch_ch, parent, false)
            )
        }
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val bean = getItem(position)!!
            holder.itemView.findViewById<TextView>(R.id.mall_category_tv).text = bean.name
            BaseGlideApp.load(mContext, bean.icon, holder.itemView.findViewById<ImageView>(R.id.mall_category_iv))
            holder.itemView.setOnClickListener {
                // Passes the group name, the group id, the item's index in its grid (the third
                // cell gives 2) and the item id, with an empty string when that id is null.
                ServiceMarketDiningRoomUI.startUI(mContext, parentName, twoGoodsCateId, position, bean.goodsCateId?:"")
            }
            super.onBindViewHolder(holder, bean)
        }
    }
}
