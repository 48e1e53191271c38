/*
 * Shows a store page with an auto-turning banner above two tabs, each backed by a
 * MallStoreIndexListFm in a ViewPager (model "0" for the first tab, "4" for the second). Tab and
 * pager drive each other. Selecting a tab styles its custom view, notifies the matching child
 * fragment and moves the pager. Swiping the pager selects the tab. Banner pages come from data
 * stored by setData before initViews. Turning runs between onStart and onStop.
 */
package com.dorreria.mall.fragment

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.expansion.setBold
import com.base.library.fragment.BaseFm
import com.bigkoo.convenientbanner.ConvenientBanner
import com.jjl.app.config.defaultInit
import com.dorreria.mall.R
import com.dorreria.mall.adapter.MallBannerAdapter
import com.dorreria.mall.bean.BannerBean
import com.dorreria.mall.bean.ZxhzStoreDetailsBean
import kotlinx.android.synthetic.main.mall_store_fm_home_index2.*
import kotlinx.android.synthetic.main.mall_store_home_list_tab.view.*

class MallStoreIndexFm2 : BaseFm() {
    private var data: ZxhzStoreDetailsBean.ZxhzStoreDetails? = null
    private lateinit var banner: ConvenientBanner<BannerBean.Banner>
    private lateinit var bannerAdapter: MallBannerAdapter
    // Filled in the same order as the tabs, so a tab's position indexes its own fragment.
    private var fms: MutableList<BaseFm> = ArrayList()
    private var selectPosition = 0

    override fun getLayout(): Int = R.layout.mall_store_fm_home_index2

    override fun initViews() {
        banner = getView<ConvenientBanner<BannerBean.Banner>>(R.id.banner)
        banner.defaultInit(
                intArrayOf(
                        R.drawable.mall_banner_indicator_normal,
                        R.drawable.mall_banner_indicator_selected
                )
        )
        bannerAdapter = MallBannerAdapter(context)
        // The listener is added before the tabs, so it also fires for the first tab added below.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    tvTab.setBold(false)
                    ivTab.visibility = View.GONE
                    tvTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.sp15).toFloat())
                }
                // The first tab is selected by addTab before any fragment is added to fms. Its
                // styling still applies, but there is no child to notify yet.
                if (fms.isEmpty()) {
                    return
                }
                fms[tab.position].onUnSelect(tab.position, null)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    tvTab.setBold(true)
                    ivTab.visibility = View.VISIBLE
                    tvTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.sp15).toFloat())
                }
                if (fms.isEmpty()) {
                    return
                }
                selectPosition = tab.position
                fms[tab.position].onSelect(tab.position, null)
                // When the swipe listener below triggered this selection, the pager is already on
                // this page.
                vp.setCurrentItem(tab.position, true)
            }
        })

        listOf(
                "爆款榜单",
                "人气榜单"
        ).forEachIndexed { index, name ->
            val tab = tabLayout.newTab().setCustomView(R.layout.mall_store_home_list_tab)
            tab.customView?.tvTab?.text = name
            // index == 0 makes the first tab start selected.
            tabLayout.addTab(tab, index == 0)

            if (index == 1) {
                fms.add(MallStoreIndexListFm().setModel("4"))
            } else {
                fms.add(MallStoreIndexListFm().setModel("0"))
            }
        }
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (fms.isEmpty()) {
                    return
                }
                tabLayout.getTabAt(position)?.select()
            }

        })

        // Set after fms is complete, so the pager gets exactly one page per tab.
        vp.adapter = SupportFragmentAdapter(childFragmentManager, fms)


        // The banner stays empty when setData was not called before initViews.
        if (data != null) {
            banner.setPages(bannerAdapter, data!!.banner)
        }
    }

    override fun onStart() {
        // The banner turns automatically only while the fragment is started.
        banner.startTurning()
        super.onStart()
    }


    override fun onStop() {
        banner.stopTurning()
        super.onStop()
    }

    fun setData(data: ZxhzStoreDetailsBean.ZxhzStoreDetails): MallStoreIndexFm2 {
        this.data = data
        return this
    }
}
