/*
 * Shows a store page: a header with logo, name, fan count, rating and follow button, above a
 * two-level list of the store's categories. Both are fetched when the tab is first selected:
 * loadCategory runs first and, only if it succeeds, fills the outer list and then calls loadData
 * for the store details. If either request fails, the error view is shown and the loading flag is
 * cleared, so selecting the tab again retries. Follow state is kept in two places, the button's
 * selected flag and data.isCollection, and MallCollectionEvent on the EventBus keeps them in sync,
 * with registration in initViews and unregistration in onDestroy.
 */
package com.dorreria.mall.fragment

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.getError
import com.base.library.showError
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.jjl.app.config.glide.BaseGlideApp
import com.umeng.library.ShareDialog
import com.dorreria.mall.R
import com.dorreria.mall.bean.MallCategoryBean
import com.dorreria.mall.bean.ZxhzStoreDetailsBean
import com.dorreria.mall.event.MallCollectionEvent
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.StoreDetailsInfoUI
import com.dorreria.mall.ui.StoreSearchResultUI
import com.dorreria.mall.view.RatingView

import kotlinx.android.synthetic.main.fm_mall_store_info_class_xiu.*
import kotlinx.android.synthetic.main.mall_store_class_item.view.*
import kotlinx.android.synthetic.main.mall_store_class_top.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The header view is added to the swipe list, and the outer adapter supplies one row per top-level
 * category, each row holding its own grid of child categories.
 */
class MallStoreClassFmXiu:BaseFm() {
    private var storeId: String? = null
    override fun getLayout() = R.layout.fm_mall_store_info_class_xiu
    private lateinit var loadingHelper: LoadingHelper
    private lateinit var topAdapter:MallStoreClassTopAdapter
    private lateinit var adapter: MallStoreClassAdapter
    private lateinit var headerView: View
    private var shareDialog: ShareDialog?=null
    private lateinit var data: ZxhzStoreDetailsBean.ZxhzStoreDetails

    /**
     * onAttach fills this by casting the host context, so the host Activity must implement
     * CallBack or the cast throws.
     */
    private var call:CallBack?=null

    interface CallBack{
        fun getData(imId:String)
    }
    /**
     * Nothing happens while a request chain is running or after a full successful load; a failed
     * load leaves isLoading false and isSuccess unset, so the next selection starts the chain
     * again.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (!loadingHelper.isLoading){
        if (!loadingHelper.isSuccess){
            loadingHelper.showLoadingView()
            // storeId is sent to the server, so setStoreId must be called before this tab is
            // selected.
            loadCategory(storeId)
         }}
    }
    fun setStoreId(storeId:String){
        this.storeId=storeId
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        call = context as CallBack
    }
    override fun initViews() {
        setDayStatus()
        loadingHelper = LoadingHelper(context, getView(R.id.loadingLayout), pullView)
        initStatusBarHeight(getView<LinearLayout>(R.id.titleLayout))
        val rv = pullView.swipeRecyclerView
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        topAdapter = MallStoreClassTopAdapter(context)
        pullView.adapter = topAdapter
        // The header is inflated against the recycler for its layout params but not attached,
        // because addHeaderView places it.
        headerView = LayoutInflater.from(context).inflate(R.layout.fm_mall_store_class_head, pullView.swipeRecyclerView,
                false)
        pullView.swipeRecyclerView.addHeaderView(headerView)

        headerView.findViewById<ImageView>(R.id.iv_mall_store_head).setOnClickListener {
            StoreDetailsInfoUI.start(context,storeId)
        }
        getView<ImageView>(R.id.back).setOnClickListener {
            context.finish()
        }
        getView<TextView>(R.id.btnSearch).setOnClickListener {
            // A missing storeId is passed on as an empty string.
            StoreSearchResultUI.startUI(context,storeId?:"",null)
        }

        // Type 2 is the follow request; only that type posts a MallCollectionEvent in
        // collectAndSubscribe.
        headerView.findViewById<TextView>(R.id.mall_btnCollect).setOnClickListener {
            collectAndSubscribe(headerView.findViewById<TextView>(R.id.mall_btnCollect), 2)
        }
        getView<ImageView>(R.id.iv_share).setOnClickListener {
        }
        // From here on, mallCollect also receives the events this fragment posts itself; onDestroy
        // removes the registration.
        EventBus.getDefault().register(this)
    }

    private fun setRatingProgress(ratingBar: RatingView, progress: Int){
        ratingBar.setRatingGap(DisplayUtil.dp2px(4f), DisplayUtil.dp2px(13f)) //设置单颗星间隔
        ratingBar.setRatingResource(R.drawable.zxhz_mall_rating)
        ratingBar.setCheckProgress(progress)
    }

    private fun loadData() {
        val json = HttpConfig.createJsonParams()
        json.addProperty("id", storeId)//商家ID
        context.jsonHttp(HttpConfig.getFurnitureStoreIndex(json), json) { success, result ->
            val bean = JsonUtil.getBean(result, ZxhzStoreDetailsBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                loadingHelper.isSuccess = true
                loadingHelper.showContentView()
                // The host Activity receives imId, when the store has one, before the header is filled.
                bean.data!!.imId?.let { call?.getData(it) }
                // data is assigned only here; mallCollect skips its events until then.
                data = bean.data!!
                // isCollection "1" means followed, and the label is then picked from the selected
                // state.
                headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected = data.isCollection == "1"
                headerView.findViewById<TextView>(R.id.mall_btnCollect).text = if (headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "已关注" else "+关注"
                BaseGlideApp.loadCircleAvatar(context, data.logo, headerView.findViewById<ImageView>(R.id.iv_mall_store_head))
                // A null fan count is shown as 0.
                headerView.findViewById<TextView>(R.id.mall_tvFans).text= (bean.data!!.collectionNum ?: 0).toString()+"人关注"
                headerView.findViewById<TextView>(R.id.mall_tvStoreName).text= bean.data!!.storeName
                setRatingProgress(headerView.findViewById<RatingView>(R.id.workRating),bean.data!!.score?:0)
                headerView.findViewById<RatingView>(R.id.workRating).isClickble = false
            } else {
                loadingHelper.isLoading = false
                loadingHelper.showErrorView(context.getError(result, bean))
                context.showError(result, bean)
            }
        }
    }

    /**
     * 关注
     */
    private fun collectAndSubscribe(btnCollect: View, type:Int) {
        val json = HttpConfig.createJsonParams()
        json.addProperty("headerId", storeId)//商家ID
        json.addProperty("type",type)//类型
        context.dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(json), json) { success, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
               // The event carries the state from before the toggle. EventBus posting mode
               // delivers it synchronously, so mallCollect has already updated data before the
               // next line runs.
               if (type==2){
                   EventBus.getDefault().post(MallCollectionEvent(btnCollect.isSelected))
                   btnCollect.isSelected = !btnCollect.isSelected
               }else{
                   btnCollect.isSelected = !btnCollect.isSelected
               }
                // This overrides the toggle above with data.isCollection. Example: followed ("1",
                // selected) leads to event(true), and mallCollect sets "0" and lowers the count by
                // one. The toggle makes the button selected, then this line leaves it unselected,
                // showing "+关注".
                headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected = data.isCollection == "1"
                headerView.findViewById<TextView>(R.id.mall_btnCollect).text = if (headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "已关注" else "+关注"
            } else {
                context.showError(result, bean)
            }
        }
    }

    /**
     * 二级分类
     */
    private fun loadCategory(storeId:String?) {
        // isSuccess is set only in loadData, so both requests must succeed before this tab counts
        // as loaded.
        loadingHelper.isLoading = true
        val json = HttpConfig.createJsonParams()
        json.addProperty("id", storeId)//商家ID
        context.jsonHttp(HttpConfig.storeCategory(json), json) { success, result ->
            val bean = JsonUtil.getBean(result, MallCategoryBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                //      设置分类数据
                topAdapter.resetNotify(bean.data)
                loadData()
            } else {
                loadingHelper.isLoading = false
                loadingHelper.showErrorView(context.getError(result, bean))
                context.showError(result, bean)
            }
        }
    }

    /**
     * Handles follow changes from any screen, this fragment included, by flipping
     * data.isCollection and the fan count from the pre-toggle state the event carries.
     */
    @Subscribe
    fun mallCollect(collectionEvent:MallCollectionEvent){
        // The event is ignored until loadData has stored the store details.
        if (!::data.isInitialized) return
        headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected = collectionEvent.collection!!
        // An event of true (the store was followed) gives "0", and false gives "1".
        data.isCollection = if (headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "0" else "1"
        if (data.collectionNum!=null){
            // Example: with 10 fans and the store followed, the count becomes 9; when unfollowed,
            // it becomes 11. A null count stays null and is shown as 0.
            data.collectionNum=if (headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected) data.collectionNum!!-1 else data.collectionNum!!+1
        }
        headerView.findViewById<TextView>(R.id.mall_tvFans).text= (data.collectionNum ?: 0).toString()+"人关注"
        headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected = !headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected
        // The selected state and label end up derived only from the updated isCollection, whatever
        // the toggle on the line above did.
        headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected = data.isCollection == "1"
        headerView.findViewById<TextView>(R.id.mall_btnCollect).text = if (headerView.findViewById<TextView>(R.id.mall_btnCollect).isSelected) "已关注" else "+关注"
    }

    /**
     * Unregistering before super ensures a destroyed fragment receives no more collection events.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Adapter for the two-column grid inside each outer row; tapping a cell opens the store search
     * filtered by that child's goodsCateId.
     */
    inner class MallStoreClassAdapter(mContext: Context):BaseRecyclerAdapter<MallCategoryBean.Category>(mContext){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                    LayoutInflater.from(mContext)
                            .inflate(R.layout.mall_store_class_item,parent,false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: MallCategoryBean.Category) {
            holder.itemView.mall_class_name.text=bean.name
            holder.itemView.setOnClickListener {
                StoreSearchResultUI.startUI(mContext,storeId?:"",bean.goodsCateId)
            }
        }

    }

    /**
     * Outer adapter: one row per top-level category, with the title, a nested grid of its
     * children, and a row tap that searches by the parent's goodsCateId.
     */
    inner class MallStoreClassTopAdapter(mContext: Context):BaseRecyclerAdapter<MallCategoryBean.Category>(mContext){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder = RecyclerHolder(
                    LayoutInflater.from(mContext)
                            .inflate(R.layout.mall_store_class_top,parent,false)
            )
            // Each new outer holder builds its grid and child adapter once; recycled holders keep
            // them, and only their data is replaced on bind.
            holder.itemView.mall_class_rv.run {
                layoutManager= GridLayoutManager(this@MallStoreClassFmXiu.context,2)
                addItemDecoration(GridDecoration(this@MallStoreClassFmXiu.context)
                        .setBorder(DisplayUtil.dp2px(16f))
                        .setSize(6f, 7f))
                // The fragment's adapter field is overwritten on each holder creation, so it
                // refers to the grid of the most recently created row.
                this@MallStoreClassFmXiu.adapter=MallStoreClassAdapter(this@MallStoreClassFmXiu.context)
                adapter=this@MallStoreClassFmXiu.adapter

            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: MallCategoryBean.Category) {
            holder.itemView.mall_class_title.text=bean.name
            (holder.itemView.mall_class_rv.adapter as MallStoreClassAdapter).resetNotify(bean.children)
            holder.itemView.setOnClickListener {
                StoreSearchResultUI.startUI(mContext,storeId?:"",bean.goodsCateId)
            }
        }

    }

}
