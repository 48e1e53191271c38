/*
 * Handles the response of the mall home request: it parses the JSON into MallAServiceHomeBean and,
 * when the response is valid, fills the home screen of MallHomeIndexFm. A valid response hides the
 * loading block, marks the fragment successful and starts the goods list load. It then stores the
 * bean, fills the header's banner pager, category slots and advert list, and hands the store and
 * market lists to their adapters. Any failure goes either to the pull-to-refresh view or to the
 * fragment's error page, depending on isPull. The fragment's view and headerView must exist when
 * the callback runs, since both are dereferenced without checks.
 */
package com.dorreria.mall.fragment

import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.library.getError
import com.base.library.setMultipleClick
import com.base.library.ui.WebUI
import com.base.library.utils.JsonUtil
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.config.glide.BaseGlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.ui.CommodityDetailsUI
import com.dorreria.mall.ui.MallHomeUI
import com.dorreria.mall.ui.ServiceMarketDiningRoomUI
import com.dorreria.mall.ui.StoreDetailsUILIn

/**
 * Used as a (Boolean, String) -> Unit callback. isPull marks a reload started by pulling the list,
 * which skips rebuilding the banner pager. isRefresh is passed through unchanged to loadGoodsList
 * and to loadError.
 */
@Suppress("DEPRECATION")
internal class IndexLoadCallback(private val fragment: MallHomeIndexFm, private val isPull:Boolean, private val isRefresh:Boolean):(Boolean, String)->Unit {

    override fun invoke(success: Boolean, json: String) {
        // The parse result can be null, so success alone is not enough to take the success branch.
        val bean = JsonUtil.getBean<MallAServiceHomeBean>(json, MallAServiceHomeBean::class.java)
        // All four checks must pass; the later data!! dereferences depend on data being non-null
        // here.
        if (success && bean != null && bean.httpCheck() && bean.data != null) {

            // view!! throws if the fragment's view has already been destroyed when the response
            // arrives.
            fragment.view!!.findViewById<ConstraintLayout>(R.id.blockLoading).visibility =
                View.GONE
            fragment.isSuccess = true

            // The goods list request starts before the header is filled, with a false first
            // argument and the caller's pull and refresh flags.
            fragment.loadGoodsList(false, isPull, isRefresh)

            fragment.mallHomeBean = bean

            // The pager's adapter captures this response's bean, so after a pull reload the
            // banners still come from the load that built the adapter.
            if (!isPull) {
                val vpPoster = fragment.headerView.findViewById<ViewPager>(R.id.vpPoster)
                vpPoster.adapter = object : PagerAdapter() {
                    override fun getCount(): Int {
                        // A null banner list gives zero pages, so instantiateItem is never called
                        // with a missing list.
                        return bean.data!!.bannerList?.size ?: 0
                    }

                    override fun isViewFromObject(view: View, `object`: Any): Boolean {
                        // instantiateItem returns the inflated view itself as the page key, so
                        // identity comparison is enough.
                        return view == `object`
                    }

                    override fun destroyItem(
                        container: ViewGroup,
                        position: Int,
                        `object`: Any
                    ) {
                        // Undoes the addView in instantiateItem for pages the pager drops.
                        container.removeView(`object` as View)
                    }

                    override fun instantiateItem(
                        container: ViewGroup,
                        position: Int
                    ): Any {
                        val item = LayoutInflater.from(fragment.context)
                            .inflate(R.layout.item_vp_mall_home_index, null)

                        // bannerList!! cannot fail here, because getCount only reports pages when
                        // the list is non-null.
                        val picture = bean.data!!.bannerList!![position].picture

                        BaseGlideApp.load(
                            fragment.context,
                            picture,
                            item.findViewById(R.id.iv)
                        )
                        item.findViewById<TextView>(R.id.tvName).text =
                            bean.data!!.bannerList!![position].name
                        item.findViewById<TextView>(R.id.tv).text =
                            bean.data!!.bannerList!![position].title
                        item.findViewById<TextView>(R.id.tv1).text =
                            bean.data!!.bannerList!![position].tags

                        // Page counter, for example position 2 of a 5-item list shows "3/5".
                        item.findViewById<TextView>(R.id.tv2).text =
                            "${position + 1}/${bean.data!!.bannerList!!.size}"

                        item.setMultipleClick {

                            // The banner is looked up again when the click happens, from the same
                            // captured bean.
                            val banner = bean.data!!.bannerList!![position]

                            // A target that matches no branch, including null, makes the click do
                            // nothing.
                            when (banner.target) {
                                "link" ->{
                                    WebUI.start(fragment.context, "详情",
                                        banner.link)
                                }

                                "module" ->{
                                    // A missing code is replaced by an empty string before it is
                                    // passed on.
                                    ServiceMarketDiningRoomUI.startUI(
                                        fragment.context,
                                        banner.name,
                                        banner.code ?: "",
                                        0
                                    )
                                }

                                "style" ->{
                                    (fragment.context as MallHomeUI).setTopSelect(banner.name ?: "")
                                }

                                "verlink" ->{
                                    // Logged-out users are sent to the login flow instead, and the
                                    // link is not opened afterwards by this code.
                                    if (JiaJiaLeApplication.isLogin()) {
                                        WebUI.start(
                                            fragment.context,
                                            "详情",
                                            banner.link
                                        )
                                    }
                                    else{
                                        JiaJiaLeApplication.getInstance().toLogin(null)
                                    }
                                }

                                "open"->{
                                    // The banner code is passed as is and may be null, as with the
                                    // store branch below.
                                    CommodityDetailsUI.start(fragment.context,banner.code)
                                }

                                "store"->{
                                    StoreDetailsUILIn.start(fragment.context,banner.code)
                                }
                            }
                        }

                        // The page must be attached to the container and then returned, to match
                        // isViewFromObject.
                        container.addView(item)
                        return item
                    }
                }
            }

            // Both lists are passed straight from the response and may be null.
            fragment.serviceMarketJiaJuAdapter.resetNotify(bean.data!!.storeList)
            fragment.serviceMarketAdapter.resetNotify(bean.data!!.marketList)

            val cateList = bean.data!!.cateList
            if (cateList != null) {
                // Only indexes 0 to 6 are used, matched to iv1–iv7 and ivTotv1–ivTotv7. Any extra
                // categories are ignored. With fewer than seven, the unused slots keep whatever
                // they showed before.
                cateList.forEachIndexed { index, cate ->
                    when (index) {
                        0 -> {
                            BaseGlideApp.load(
                                fragment.context,
                                cate.icon,
                                fragment.headerView.findViewById<ImageView>(R.id.iv1)
                            )
                            fragment.headerView.findViewById<TextView>(R.id.ivTotv1).text =
                                cate.name

                            // Each slot's click listener receives its own category object along
                            // with the fragment.
                            fragment.headerView.findViewById<ImageView>(R.id.iv1)
                                .setMultipleClick(GoodsCateClickListener(cate, fragment))
                        }
                        1 -> {
                            BaseGlideApp.load(
                                fragment.context,
                                cate.icon,
                                fragment.headerView.findViewById<ImageView>(R.id.iv2)
                            )
                            fragment.headerView.findViewById<TextView>(R.id.ivTotv2).text =
                                cate.name

                            fragment.headerView.findViewById<ImageView>(R.id.iv2)
                                .setMultipleClick(GoodsCateClickListener(cate, fragment))
                        }
                        2 -> {
                            BaseGlideApp.load(
                                fragment.context,
                                cate.icon,
                                fragment.headerView.findViewById(R.id.iv3)
                            )
                            fragment.headerView.findViewById<TextView>(R.id.ivTotv3).text =
                                cate.name

                            fragment.headerView.findViewById<ImageView>(R.id.iv3)
                                .setMultipleClick(GoodsCateClickListener(cate, fragment))
                        }

                        3 -> {
                            BaseGlideApp.load(
                                fragment.context,
                                cate.icon,
                                fragment.headerView.findViewById(R.id.iv4)
                            )
                            fragment.headerView.findViewById<TextView>(R.id.ivTotv4).text =
                                cate.name

                            fragment.headerView.findViewById<ImageView>(R.id.iv4)
                                .setMultipleClick(GoodsCateClickListener(cate, fragment))
                        }
                        4 -> {
                            BaseGlideApp.load(
                                fragment.context,
                                cate.icon,
                                fragment.headerView.findViewById(R.id.iv5)
                            )
                            fragment.headerView.findViewById<TextView>(R.id.ivTotv5).text =
                                cate.name

                            fragment.headerView.findViewById<ImageView>(R.id.iv5)
                                .setMultipleClick(GoodsCateClickListener(cate, fragment))
                        }
                        5 -> {
                            BaseGlideApp.load(
                                fragment.context,
                                cate.icon,
                                fragment.headerView.findViewById(R.id.iv6)
                            )
                            fragment.headerView.findViewById<TextView>(R.id.ivTotv6).text =
                                cate.name

                            fragment.headerView.findViewById<ImageView>(R.id.iv6)
                                .setMultipleClick(GoodsCateClickListener(cate, fragment))
                        }
                        6 -> {
                            BaseGlideApp.load(
                                fragment.context,
                                cate.icon,
                                fragment.headerView.findViewById(R.id.iv7)
                            )
                            fragment.headerView.findViewById<TextView>(R.id.ivTotv7).text =
                                cate.name

                            fragment.headerView.findViewById<ImageView>(R.id.iv7)
                                .setMultipleClick(GoodsCateClickListener(cate, fragment))
                        }
                    }
                }
            }

            // isNullOrEmpty treats a null list and an empty list alike, and both hide the advert
            // list.
            if (bean.data?.pictureList.isNullOrEmpty()) {
                fragment.headerView.findViewById<RecyclerView>(R.id.rvAdvert).visibility =
                    View.GONE
            } else {
                fragment.headerView.findViewById<RecyclerView>(R.id.rvAdvert).visibility =
                    View.VISIBLE
                // The list is only handed to the adapter when it has items, so an empty response
                // leaves the adapter's old content behind the hidden view.
                fragment.advertAdapter.resetNotify(bean.data?.pictureList)
            }

            // Only a successful response clears the first-load flag.
            fragment.isFirstLoad = false

        } else {
            // On failure, a pull reload reports the error on the pull-to-refresh list and leaves
            // the current content in place. Any other load shows the error page, built from the
            // raw JSON and a bean that may be null.
            if (isPull) {
                fragment.view!!.findViewById<PullRecyclerView>(R.id.pullView).loadError(
                    isRefresh
                )
            } else {
                fragment.showError(fragment.context.getError(json, bean))
            }
        }
    }
}
