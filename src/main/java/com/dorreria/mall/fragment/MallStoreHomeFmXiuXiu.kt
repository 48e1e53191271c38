/*
 * Shows a store's home screen: once its views are set up it requests the store details by storeId,
 * and on success fills the header and builds the tabs and page fragments from the result. The tabs
 * are an optional VR tab, a featured tab and a goods tab, and fms holds one fragment for each tab
 * except goods. Because of that, every tab position before the goods tab indexes straight into fms
 * and the ViewPager. Choosing the goods tab hands off to the host activity and snaps back to the
 * previously chosen tab. Following a store goes through a request plus a MallCollectionEvent that
 * this fragment also receives, and the host must implement CallBack and StoreDetailsUILIn or the
 * casts fail.
 */
package com.dorreria.mall.fragment

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.getError
import com.base.library.showError
import com.base.library.bean.BaseBean
import com.base.library.controller.LoadingHelper
import com.base.library.expansion.setBold
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.umeng.library.ShareDialog
import com.jjl.app.config.glide.BaseGlideApp
import com.dorreria.mall.R
import com.dorreria.mall.bean.ZxhzStoreDetailsBean
import com.dorreria.mall.event.MallCollectionEvent
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.StoreDetailsInfoUI
import com.dorreria.mall.ui.StoreDetailsUILIn
import com.dorreria.mall.ui.StoreSearchResultUI
import com.dorreria.mall.view.RatingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MallStoreHomeFmXiuXiu : BaseFm() {

    /**
     * Read by loadData, which initViews starts through onSelect, so a value set after the views
     * are created is not sent with the first request.
     */
    private var storeId: String? = null

    /**
     * Created in initViews; onSelect reads it, so calling onSelect before initViews throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadingHelper: LoadingHelper

    fun setStoreId(storeId: String) {
        this.storeId = storeId;
    }

    /**
     * Receives the store's imId after a successful load, and only when the response has one.
     */
    interface CallBack {
        fun getData(imId: String);
    }


    var call: CallBack? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unchecked cast: a host that does not implement CallBack throws ClassCastException on
        // attach.
        call = context as CallBack
    }

    /**
     * Filled only after the tabs are added, so an empty list tells the tab and page listeners that
     * setup is still running and no fragment exists yet.
     */
    private val fms = mutableListOf<BaseFm>()
    lateinit var data: ZxhzStoreDetailsBean.ZxhzStoreDetails


    override fun getLayout(): Int = R.layout.fm_mall_store_info_home_xiu_xiu

    override fun initViews() {

        initStatusBarHeight(requireView().findViewById<LinearLayout>(R.id.titleLayout))

        // The helper switches among the loading, error and content views and tracks the loading
        // and success flags that onSelect checks.
        loadingHelper = LoadingHelper(
                context, getView<View>(R.id.loadingLayout),
                requireView().findViewById<FrameLayout>(R.id.contentLayout)
        )

        val vp = requireView().findViewById<ViewPager>(R.id.vp)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping selects the matching tab, which runs onTabSelected and keeps the header tabs
            // and the pages in step.
            override fun onPageSelected(position: Int) {

                if (fms.isEmpty()) return
                requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()

            }

        })

        val iv_mall_store_head =
                requireView().findViewById<ImageView>(R.id.iv_mall_store_head)
        iv_mall_store_head.setOnClickListener {
            StoreDetailsInfoUI.start(context, storeId)
        }

        val back = requireView().findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            context.finish()
        }

        val collect = requireView().findViewById<TextView>(R.id.mall_btnCollect)
        collect.setOnClickListener {
            // Type 2 is the follow action and the only type this fragment sends.
            collectAndSubscribe(collect, 2)
        }

        val btnSearch = requireView().findViewById<TextView>(R.id.btnSearch)
        btnSearch.setOnClickListener {
            // A missing storeId is passed as an empty string.
            StoreSearchResultUI.startUI(context, storeId ?: "", null)
        }

        val iv_share = requireView().findViewById<ImageView>(R.id.iv_share)
        iv_share.setOnClickListener {
        }


        // Starts the first load.
        onSelect(0)

        // Registered here and unregistered in onDestroy so that mallCollect receives follow
        // events.
        EventBus.getDefault().register(this)

    }

    /**
     * Last chosen tab that has a page; the goods tab restores it.
     */
    var selectPosition = 0
    /**
     * Loads only when no request is in flight and no earlier load has succeeded. A failure clears
     * the loading flag so a later call retries, while success is kept so tabs and fragments are
     * built only once. The index and button are ignored.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (!loadingHelper.isLoading()) {
            if (!loadingHelper.isSuccess()) {
                loadingHelper.showLoadingView()
                loadData()
            }
        }
    }


    /**
     * Sets the star spacing to 4dp and 13dp and passes the progress through unchanged.
     */
    fun setRatingProgress(rating: RatingView, progress: Int) {

        rating.setRatingGap(DisplayUtil.dp2px(4F), DisplayUtil.dp2px(13F));
        rating.setRatingResource(R.drawable.zxhz_mall_rating);
        rating.setCheckProgress(progress);
    }

    private fun loadData() {

        // Marked before the request so that a repeated onSelect does not start a second one.
        loadingHelper.setLoading(true)
        val params = HttpConfig.createJsonParams()
        // storeId is sent as id here and as headerId when following.
        params.addProperty("id", storeId)
        context.jsonHttp(HttpConfig.getFurnitureStoreIndex(params), params, { isSuccess, result ->
            val bean = JsonUtil.getBean(result, ZxhzStoreDetailsBean::class.java)
            // All four checks must pass (request ok, parse ok, httpCheck, non-null data); anything
            // else goes to the error branch.
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                loadingHelper.setSuccess(true)
                loadingHelper.showContentView()

                // The host receives imId, when the store has one, before data is assigned.
                bean.data!!.imId?.let { call?.getData(it) }

                // data is assigned only here; mallCollect skips its events until then.
                data = bean.data!!

                val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
                // The listener is added before the tabs, so addTab's selection of the first tab
                // runs only the styling and then returns early because fms is still empty.
                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab) {

                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        val customView = tab.customView
                        if (customView != null) {
                            customView.findViewById<TextView>(R.id.tvTab).setBold(false)

                            customView.findViewById<View>(R.id.ivTab).visibility = View.GONE

                            customView.findViewById<TextView>(R.id.tvTab).
                            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    customView.context.resources.getDimensionPixelSize(R.dimen.sp14).toFloat())
                        }
                        if (fms.isEmpty()) return

                        // The goods tab is always last: position 1 without vrUrl and 2 with it. It
                        // has no fragment, so indexing fms with it would go out of range; without
                        // VR fms has a single entry.
                        val goodsPosition = if (data.vrUrl.isNullOrEmpty()) {
                            1
                        } else
                            2
                        if (tab.position != goodsPosition)
                            fms[tab.position].onUnSelect(tab.position, null)
                    }

                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val customView = tab.customView
                        if (customView != null) {
                            customView.findViewById<TextView>(R.id.tvTab).setBold(true)


                            customView.findViewById<View>(R.id.ivTab).visibility = View.VISIBLE

                            customView.findViewById<TextView>(R.id.tvTab).
                            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    customView.context.resources.getDimensionPixelSize(R.dimen.sp14).toFloat())
                        }
                        if (fms.isEmpty()) return

                        val goodsPosition = if (data.vrUrl.isNullOrEmpty()) {
                            1
                        } else
                            2

                        // postDelayed with 0 defers reselecting selectPosition until the current
                        // selection dispatch has finished; the host then switches to its goods
                        // view.
                        if (tab.position == goodsPosition) {
                            // go back to the previously selected tab
                            requireView().findViewById<TabLayout>(R.id.tabLayout).postDelayed({
                                requireView().findViewById<TabLayout>(R.id.tabLayout)
                                        .getTabAt(selectPosition)!!.select()
                            }, 0)

                            //显示商品界面
                            (context as StoreDetailsUILIn).toGoodsTabGroup()
                        } else {
                            // Remembered so that leaving the goods tab can return here.
                            selectPosition = tab.position
                            fms[tab.position].onSelect(tab.position, null)
                            requireView().findViewById<ViewPager>(R.id.vp).setCurrentItem(tab.position, true)
                        }
                    }

                })

                // Without vrUrl there are two tabs and the goods tab is at 1; with it there are
                // three and the goods tab is at 2.
                var tabLayoutTitle = if (data.vrUrl.isNullOrEmpty()) {
                    mutableListOf("精选", "商品")
                } else {
                    mutableListOf("VR展馆", "精选", "商品")
                }

                for ((index, tabTitle) in tabLayoutTitle.withIndex()) {
                    val tab = tabLayout.newTab().setCustomView(R.layout.mall_home_tab)
                    tab.customView?.findViewById<TextView>(R.id.tvTab)?.apply {
                        text = tabTitle
                    }
                    // Passing true only for index 0 makes the first tab selected.
                    tabLayout.addTab(tab, index == 0);
                }

                // MallStoreIndexFm1 is added only with VR, so fms indexes line up with the tab
                // positions. Without VR, fms holds only MallStoreIndexFm2, at 0.
                if (!data.vrUrl.isNullOrEmpty()) {
                    fms.add(MallStoreIndexFm1().setData(data))
                }

                fms.add(MallStoreIndexFm2().setData(data))

                // The adapter is set only after fms is complete.
                requireView().findViewById<ViewPager>(R.id.vp).adapter = SupportFragmentAdapter(childFragmentManager, fms)

                // isCollection "1" means followed; the selected state then picks the label.
                requireView().findViewById<TextView>(R.id.mall_btnCollect).setSelected(data.isCollection == "1");
                requireView().findViewById<TextView>(R.id.mall_btnCollect).setText(if (requireView().findViewById<TextView>(R.id.mall_btnCollect).isSelected()) "已关注" else "+关注")


                BaseGlideApp.loadCircleAvatar(context, data.logo, requireView().findViewById<ImageView>(R.id.iv_mall_store_head))
                requireView().findViewById<TextView>(R.id.mall_tvFans).setText((data.collectionNum ?: 0).toString() + "人关注")
                requireView().findViewById<TextView>(R.id.mall_tvStoreName).setText(data.storeName);

                // A null score is shown as 0.
                setRatingProgress(requireView().findViewById<RatingView>(R.id.workRating), if (data.score == null) 0 else data.score!!)
                requireView().findViewById<RatingView>(R.id.workRating).setClickble(false);

            } else {
                // Clearing the loading flag lets the next onSelect retry; the success flag stays
                // false.
                loadingHelper.setLoading(false)
                loadingHelper.showErrorView(getError(context, result, bean))
                showError(context, result, bean)
            }
        })
    }

    /**
     * Posts the button's state from before the toggle, so the event carries whether the store was
     * followed.
     */
    private fun collectAndSubscribe(btn: View, type: Int) {

        val params = HttpConfig.createJsonParams()
        params.addProperty("headerId", storeId)
        params.addProperty("type", type)
        context.dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(params), params, { isSuccess, result ->
            val baseBean =
                    JsonUtil.getBean(result, BaseBean::class.java)

            if (isSuccess && baseBean != null && baseBean.httpCheck()) {

                if (type == 2) {//如果是关注，就是发消息
                    // A @Subscribe method with no thread mode is delivered in the posting thread
                    // during post, so mallCollect has already updated data.isCollection when the
                    // code below reads it.
                    EventBus.getDefault().post(MallCollectionEvent(btn.isSelected))
                }
                btn.isSelected = !btn.isSelected
                // The displayed state comes from data.isCollection and replaces the toggle on the
                // previous line. For example, a store that was not followed posts false,
                // mallCollect sets isCollection to "1", and the button ends up selected and reads
                // 已关注.
                requireView().findViewById<TextView>(R.id.mall_btnCollect).setSelected(data.isCollection == "1");
                requireView().findViewById<TextView>(R.id.mall_btnCollect).setText(if (requireView().findViewById<TextView>(R.id.mall_btnCollect).isSelected()) "已关注" else "+关注")
            } else {
                showError(context, result, baseBean)
            }
        })
    }

    @Subscribe
    fun mallCollect(collectionEvent: MallCollectionEvent) {
        // Events that arrive before the store details have loaded are ignored.
        if (!::data.isInitialized) return

        // A null collection throws at the !! operator.
        requireView().findViewById<TextView>(R.id.mall_btnCollect).setSelected(collectionEvent.collection!!);
        //只做两个状态：不是就是
        data.isCollection = if (requireView().findViewById<TextView>(R.id.mall_btnCollect).isSelected()) "0" else "1"


        // With no count the number is left as is, and the label shows 0.
        if (data.collectionNum != null) {
            // For example, an event of true (the store was followed) sets isCollection to "0" and
            // lowers the count from 10 to 9; an event of false raises it.
            var count = data.collectionNum!!
            val newCount = if (requireView().findViewById<TextView>(R.id.mall_btnCollect).isSelected()) {
                count -= 1
                count
            } else {
                count += 1
                count
            }
            data.collectionNum = newCount
        }
        requireView().findViewById<TextView>(R.id.mall_tvFans).setText((data.collectionNum ?: 0).toString() + "人关注")


        //再更新点击状态
        requireView().findViewById<TextView>(R.id.mall_btnCollect).setSelected(!requireView().findViewById<TextView>(R.id.mall_btnCollect).isSelected());
        // The final selected state follows data.isCollection, so the flip just above does not
        // last.
        requireView().findViewById<TextView>(R.id.mall_btnCollect).setSelected(data.isCollection == "1");
        requireView().findViewById<TextView>(R.id.mall_btnCollect).setText(if (requireView().findViewById<TextView>(R.id.mall_btnCollect).isSelected()) "已关注" else "+关注")


    }


    /**
     * Unregistering in onDestroy means the event bus stops delivering events to this fragment and
     * no longer holds it.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private var shareUrl: String? = null


    private var tvMessage: TextView? = null
    private var shareDialog: ShareDialog? = null

}
