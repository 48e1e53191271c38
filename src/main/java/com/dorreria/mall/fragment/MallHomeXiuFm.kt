/*
 * Shows a home screen that requests a list of styles once, then builds one child page and one
 * custom tab per style and keeps the tab strip and the ViewPager in step. Loading starts from
 * initViews, onSelect or the retry controls, and the first two skip it unless both isSuccess and
 * isLoading are false. Picking a tab restyles it, swaps the backgrounds, notifies the child page
 * and moves the pager. Swiping the pager selects the matching tab, so both paths run through
 * onTabSelected. City events come through EventBus, which is registered in initViews and
 * unregistered in onDestroy.
 */
package com.dorreria.mall.fragment

import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.config.glide.GlideApp
import com.base.library.expansion.bold
import com.base.library.fragment.BaseFm
import com.base.library.getError
import com.base.library.setMultipleClick
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.bigkoo.convenientbanner.ConvenientBanner
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.City
import com.jjl.app.fm.JiaJiaLeFm
import com.jjl.app.ui.CityChooseUI
import com.dorreria.mall.R
import com.dorreria.mall.adapter.HomeCommodityAdapter
import com.dorreria.mall.bean.BannerBean
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.bean.MallAServiceHomeBean.MallAServiceHome
import com.dorreria.mall.bean.MallHomeBean
import com.dorreria.mall.http.HttpConfig
import com.dorreria.mall.ui.SearchMatchingUI

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MallHomeXiuFm : JiaJiaLeFm() {
	override fun getLayout(): Int =R.layout.mall_fm_home_xiu
	/**
	 * Set only after a usable response, so the pages and tabs are built at most once by the
	 * guarded callers.
	 */
	private var isSuccess = false
	/**
	 * Set by showLoading and cleared only by showError; it stops a second request while one is
	 * pending.
	 */
	private var isLoading = false
	private var mallHomeBean: MallHomeBean? = null
	/**
	 * Holds the child pages in style order, so index i is both tab i and pager page i. It stays
	 * empty until loading succeeds, which is why the tab and page listeners return early when it
	 * is empty.
	 */
	private var fms = mutableListOf<BaseFm>()
	private var selectPosition = 0;
	private fun showLoading() {
		isLoading = true
		requireView().findViewById<ConstraintLayout>(R.id.blockLoading).visibility = View.VISIBLE
		requireView().findViewById<ImageView>(R.id.ivLoading).visibility = View.VISIBLE
		requireView().findViewById<ConstraintLayout>(R.id.blockError).visibility = View.GONE
	}

	/**
	 * blockLoading stays visible as the container; only the spinner is hidden and the error block
	 * with its message is shown.
	 */
	private fun showError(error: String) {
		isLoading = false
		requireView().findViewById<ConstraintLayout>(R.id.blockLoading).visibility = View.VISIBLE
		requireView().findViewById<ImageView>(R.id.ivLoading).visibility = View.GONE
		requireView().findViewById<ConstraintLayout>(R.id.blockError).visibility = View.VISIBLE
		requireView().findViewById<TextView>(R.id.tvError).text = error
		requireView().findViewById<TextView>(R.id.tvReLoad).setMultipleClick {
			showLoading()
			loadCategory()
		}
	}

	override fun initViews() {
		initStatusBarHeight(requireView().findViewById<FrameLayout>(R.id.titleLayout))
		requireView().findViewById<ImageView>(R.id.btnMsg).setMultipleClick {
			JiaJiaLeApplication.instance.openMessageUI(context)
		}
		requireView().findViewById<TextView>(R.id.btnGps).text = JiaJiaLeApplication.city?.areaName ?: "城市"
		requireView().findViewById<TextView>(R.id.btnGps).setOnClickListener {
			context.openUI(CityChooseUI::class.java)
		}
		GlideApp.with(this).load(R.mipmap.ic_loading).into(requireView().findViewById<ImageView>(R.id.ivLoading))
		// Tapping the error area also retries, but this does nothing once the data has loaded.
		requireView().findViewById<ConstraintLayout>(R.id.blockError).setMultipleClick {
			if (isSuccess) {
				return@setMultipleClick
			}
			showLoading()
			loadCategory()
		}
		requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
			TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab) {
				if (tab.customView != null) {
					tab.customView!!.findViewById<TextView>(R.id.tvTab).bold = true
					tab.customView!!.findViewById<ImageView>(R.id.ivTab).visibility = View.VISIBLE
					tab.customView!!.findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						tab.customView!!.context.resources.getDimensionPixelSize(R.dimen.sp15).toFloat())
				}
				// Restyling happens even before loading, but page work needs fms filled.
				if (fms.isEmpty()) {
					return
				}
				// Tab 0 is the index page and gets ivIndexBg; every other tab gets ivIndexClassBg
				// instead.
				requireView().findViewById<ImageView>(R.id.ivIndexBg).visibility = if (tab.position == 0) {
					View.VISIBLE
				} else {
					View.GONE
				}
				requireView().findViewById<View>(R.id.ivIndexClassBg).visibility = if (tab.position == 0) {
					View.GONE
				} else {
					View.VISIBLE
				}
				selectPosition = tab.position
				fms[tab.position].onSelect(tab.position, null)
				// Moving the pager fires onPageSelected, which selects this same tab again. That
				// lands in the empty onTabReselected, so the two listeners do not loop.
				requireView().findViewById<ViewPager>(R.id.vp).setCurrentItem(tab.position, true)
			}

			override fun onTabUnselected(tab: TabLayout.Tab) {
				if (tab.customView != null) {
					tab.customView!!.findViewById<TextView>(R.id.tvTab).bold = false
					tab.customView!!.findViewById<ImageView>(R.id.ivTab).visibility = View.GONE
					tab.customView!!.findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						tab.customView!!.context.resources.getDimensionPixelSize(R.dimen.sp14).toFloat())
				}
				if (fms.isEmpty()) {
					return
				}
				fms[tab.position].onUnSelect(tab.position, null)
			}

			override fun onTabReselected(tab: TabLayout.Tab) {
			}

		})
		requireView().findViewById<ViewPager>(R.id.vp).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {
			}

			override fun onPageScrolled(
				position: Int,
				positionOffset: Float,
				positionOffsetPixels: Int,
			) {

			}

			override fun onPageSelected(position: Int) {
				if (fms.isEmpty()) {
					return
				}
				requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
			}
		})
		requireView().findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener {
			context.openUI(SearchMatchingUI::class.java)
		}
		EventBus.getDefault().register(this)
		// initViews can run again on a recreated view; this guard stops a second request after a
		// successful load.
		if(!isSuccess && !isLoading) {
			showLoading()
			loadCategory()
		}
	}

	/**
	 * Picks the last style whose name matches and falls back to tab 0 if none match. This must
	 * only be called after a successful load, because mallAServiceHome is lateinit and reading it
	 * earlier throws.
	 */
	fun setTopSelect(name: String){
		var position = 0
		mallAServiceHome.styleList?.forEachIndexed { index, output ->
			if(name == output.name) {
				position = index
			}
		}
		// Posting defers the selection to a later pass of the message loop. The non-null assertion
		// requires a tab to exist at that position.
		requireView().findViewById<TabLayout>(R.id.tabLayout).postDelayed({
			requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()
		},0)
	}

	private lateinit var mallAServiceHome: MallAServiceHome

	private var adapter : HomeCommodityAdapter?= null

	override fun onDestroy() {
		EventBus.getDefault().unregister(this)
		super.onDestroy()
	}

	private var banner : ConvenientBanner<BannerBean.Banner>? = null

	@Subscribe
	fun cityEvent(city: City) {
		// onSelect(0) reloads only if nothing has loaded yet, so a city change alone does not
		// refresh pages already built.
		requireView().findViewById<TextView>(R.id.btnGps).text = city.areaName
		onSelect(0)
	}


	override fun onSelect(index: Int, button: HomeTabButton?) {
		setDayStatus()
		if (!isSuccess && !isLoading) {
			showLoading()
			loadCategory()
		}
	}

	// One page and one tab per style; the first style gets the index page, the rest get class pages.
	private fun loadCategory() {
		val requestParam = HttpConfig.createJsonParams()
		requestParam.addProperty("cate", 2)
		context.jsonHttp("https://shop.example:8461/api/Furniture/GetIndex", requestParam) result@{ success, result ->
			val bean = JsonUtil.getBean(result, MallAServiceHomeBean::class.java)
			// A failed call, an unparsable body, a failed httpCheck or a null data field all take
			// this path, which reports the error and shows the retry block.
			if(!success || bean==null || !bean.httpCheck() || bean.data == null) {
				context.showError(result, bean)
				showError(context.getError(result, bean))
				return@result
			}
			requireView().findViewById<ConstraintLayout>(R.id.blockLoading).visibility = View.GONE
			isSuccess = true
			mallAServiceHome = bean.data!!
			// For styles [A, B, C] this gives fms = [index page(A.value), class page(B.value),
			// class page(C.value)].
			bean.data?.styleList?.forEachIndexed { i, output ->
				if (i != 0){
					fms.add(MallHomeClassFm().setCategoryId(output.value))
				}else {
					fms.add(MallHomeIndexFm().setCategoryId(output.value))
				}
			}
			// The adapter and fms are set before any tab is added. Adding the first tab as
			// selected then triggers onTabSelected with the pages and pager already in place.
			requireView().findViewById<ViewPager>(R.id.vp).adapter = SupportFragmentAdapter(childFragmentManager, fms)
			bean.data?.styleList?.forEachIndexed { i, output ->
				requireView().findViewById<TabLayout>(R.id.tabLayout).apply {
					// Passing i == 0 selects only the first tab as it is added.
					addTab(this.newTab().setCustomView(R.layout.mall_home_tab).also {
						it.customView?.findViewById<TextView>(R.id.tvTab)?.text = output.name
					}, i == 0)
				}

			}
		}
	}
}
