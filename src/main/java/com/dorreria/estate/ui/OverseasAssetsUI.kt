/*
 * Builds an overseas property screen. The header holds a notice switcher, a five-column menu of
 * icon entries, a four-column grid of text labels and a horizontal strip, and below them sit four
 * tabs tied to a ViewPager of HouseRecomFm pages. Tabs and pages drive each other through
 * tabClick. It marks one tab selected, enlarges its text, shows its matching viewN, moves the
 * pager without animation and calls onSelect on the fragment at that index. Because tabClick and
 * the page listener both look fragments up by index, the order of tabs and the order of fms must
 * stay aligned.
 */
package com.dorreria.estate.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.setMultipleClick
import com.base.library.ui.FullActionBarUI
import com.base.library.utils.DisplayUtil
import com.umeng.library.ShareDialog
import com.dorreria.estate.R
import com.dorreria.estate.adapter.HouseListAdapter
import com.dorreria.estate.bean.Broker
import com.dorreria.estate.fragment.HouseRecomFm
import kotlinx.android.synthetic.main.ui_estate_overseas.*

class OverseasAssetsUI : FullActionBarUI() {
    private var broker: Broker? = null
    private var shareDialog: ShareDialog? = null
    private var adapter: HouseListAdapter? = null
    // Fragments backing the pager. Index 0..3 matches tab1..tab4, and the list is filled in
    // onCreate before the pager adapter and page listener can read it.
    private var fms: MutableList<HouseRecomFm>? = null
    // Assigned in onCreate just before viewSwitch receives it, so reading it any earlier throws an
    // uninitialized-property exception.
    private lateinit var noticeAdapter:NoticeAdapter

    companion object {
        fun start(context: Context, name: String?) {
            // The caller's name travels as the "ID" extra on the launching intent.
            val starter = Intent(context, OverseasAssetsUI::class.java).putExtra("ID", name)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultFullBarBg(R.color.white, R.layout.ui_estate_overseas)
        setNightStatus()
        titleHelper.showBack(true, R.mipmap.icon_back_black)
        titleHelper.showTitle(true, "海外资产")
        titleHelper.setLightMode(false)
        refreshLayout.setColorSchemeResources(R.color.loadingColor)
        // The spinner's end offset is 100dp, converted to pixels for the current screen density.
        refreshLayout.setProgressViewEndTarget(false, DisplayUtil.dp2px(100f))
        // pull-to-refresh is switched off as soon as the app bar reports an offset
        appbarLayout.addOnOffsetChangedListener { appBarLayout, i -> refreshLayout.isEnabled = false }

        noticeAdapter = NoticeAdapter(this)
        viewSwitch.setAdapter(noticeAdapter)

        val countryList = mutableListOf<OverseasMenu>(
                OverseasMenu(R.mipmap.ic_overseas_menu1,"美国"),
                OverseasMenu(R.mipmap.ic_overseas_menu2,"澳大利亚"),
                OverseasMenu(R.mipmap.ic_overseas_menu3,"加拿大"),
                OverseasMenu(R.mipmap.ic_overseas_menu4,"日本"),
                OverseasMenu(R.mipmap.ic_overseas_menu5,"泰国"),
                OverseasMenu(R.mipmap.ic_overseas_menu6,"英国"),
                OverseasMenu(R.mipmap.ic_overseas_menu7,"韩国"),
                OverseasMenu(R.mipmap.ic_overseas_menu8,"俄罗斯"),
                OverseasMenu(R.mipmap.ic_overseas_menu9,"土耳其"),
                OverseasMenu(R.mipmap.ic_overseas_menu10,"更多")
        )
        // Ten menu entries in five columns lay out as two full rows.
        rvCountry1.layoutManager = GridLayoutManager(this, 5)
        rvCountry1.addItemDecoration(GridDecoration(this).setDivider(0, DisplayUtil.dp2px(10f)))
        // Nested scrolling is off so this grid does not scroll on its own and moves with its
        // scrolling parent; the same applies to the other two lists.
        rvCountry1.isNestedScrollingEnabled = false
        val countryAdapter = CountryAdapter(this,countryList)
        rvCountry1.adapter = countryAdapter


        // Eight labels in four columns give two rows of four.
        val countryList2 = mutableListOf<String>("伦敦","东京","首尔","曼谷","50万以下","50-100万","100-500万","500万以上")
        rvCountry2.layoutManager = GridLayoutManager(this, 4)
        rvCountry2.addItemDecoration(GridDecoration(this).setDivider(DisplayUtil.dp2px(9f), DisplayUtil.dp2px(15f)))
        rvCountry2.isNestedScrollingEnabled = false
        val countryAdapter2 = CountryAdapter2(this,countryList2)
        rvCountry2.adapter = countryAdapter2


        // The same value is used for the start and end borders, so the horizontal strip gets 15dp
        // of padding at both ends and none at top or bottom.
        val sidePadding = DisplayUtil.dp2px(15f)
        rvCountry3.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvCountry3.addItemDecoration(LinearDecoration(this).setDivider(DisplayUtil.dp2px(8f))
                .setBorder(sidePadding, 0, sidePadding, 0))
        rvCountry3.isNestedScrollingEnabled = false
        val countryAdapter3 = CountryAdapter3(this)
        // This adapter gets no data list and relies on its fixed item count.
        rvCountry3.adapter = countryAdapter3

        // Every tab routes through tabClick, which clears all four tabs and then selects the one
        // it was given.
        tab1.setMultipleClick { tabClick(it) }
        tab2.setMultipleClick { tabClick(it) }
        tab3.setMultipleClick { tabClick(it) }
        tab4.setMultipleClick { tabClick(it) }

        fms = ArrayList()
        // Insertion order defines page indices: 0 uses the default type, 1 NewHouse, 2 SaleHouse,
        // 3 RentHouse.
        fms!!.add(HouseRecomFm())
        fms!!.add(HouseRecomFm().setType("NewHouse"))
        fms!!.add(HouseRecomFm().setType("SaleHouse"))
        fms!!.add(HouseRecomFm().setType("RentHouse"))
        // The callback ignores its position and always calls tabClick(tab1), which puts the pager
        // on page 0 and calls onSelect on the first fragment.
        viewPager.adapter = SupportFragmentAdapter(supportFragmentManager, fms!!) { position -> tabClick(tab1) }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Swipes are mirrored into tabClick so the tab state follows the pager. tabClick then
            // requests the page that is already current, and ViewPager returns early in that case
            // without dispatching onPageSelected again, so the two do not loop.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> tabClick(tab1)
                    1 -> tabClick(tab2)
                    2 -> tabClick(tab3)
                    3 -> tabClick(tab4)
                    4 -> {
                        fms?.get(4)?.onSelect(4, null)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    // Resets all tabs to sp17 and unselected, then selects the given tab at sp18. For example,
    // tapping tab3 leaves only tab3 selected and view3 visible, moves the pager to item 2 without
    // smooth scrolling and calls fms[2].onSelect(2, null). The cast requires a TextView argument;
    // any other view throws ClassCastException.
    private fun tabClick(tab: View) {
        tab1.isSelected = false
        tab2.isSelected = false
        tab3.isSelected = false
        tab4.isSelected = false
        tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp17).toFloat())
        tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp17).toFloat())
        tab3.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp17).toFloat())
        tab4.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp17).toFloat())

        tab.isSelected = true
        (tab as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp18).toFloat())

        // Each viewN is tied to its tab's selected flag, so only the chosen tab's view stays
        // visible and the other three are GONE.
        view1.visibility = if (tab1.isSelected) View.VISIBLE else View.GONE
        view2.visibility = if (tab2.isSelected) View.VISIBLE else View.GONE
        view3.visibility = if (tab3.isSelected) View.VISIBLE else View.GONE
        view4.visibility = if (tab4.isSelected) View.VISIBLE else View.GONE

        // At most one of these four blocks runs, since only the passed tab is still selected. A
        // view other than tab1..tab4 would leave every tab unselected and skip them all.
        if (tab1.isSelected) {
            viewPager.setCurrentItem(0, false)
            fms?.get(0)?.onSelect(0, null)
        }
        if (tab2.isSelected) {
            viewPager.setCurrentItem(1, false)
            fms?.get(1)?.onSelect(1, null)
        }
        if (tab3.isSelected) {
            viewPager.setCurrentItem(2, false)
            fms?.get(2)?.onSelect(2, null)
        }
        if (tab4.isSelected) {
            viewPager.setCurrentItem(3, false)
            fms?.get(3)?.onSelect(3, null)
        }
    }


    // Built without a data list and reports a fixed count of ten. Because binding does nothing,
    // each row shows the inflated layout unchanged.
    private inner class NoticeAdapter(mContext: Context) : BaseRecyclerAdapter<String>(mContext) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the view; the RecyclerView attaches it later.
            @SuppressLint("InflateParams") val view = LayoutInflater.from(parent.context).inflate(R.layout.item_estate_overseas_swittch, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {

        }

        override fun getItemCount(): Int {
            return 10
        }
    }

    // Pairs a drawable resource id with the label shown under it.
    class OverseasMenu(var icon:Int,var name:String)
    class CountryAdapter(mContext: Context,beans: MutableList<OverseasMenu>) : BaseRecyclerAdapter<OverseasMenu>(mContext,beans) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            @SuppressLint("InflateParams") val view = LayoutInflater.from(parent.context).inflate(R.layout.item_estate_overseas_catalogues, parent, false)
            return RecyclerHolder(view)
        }

        /**
         * Puts the entry's icon into ivIcon and its label into tvName.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: OverseasMenu) {
            holder.setImageRes(R.id.ivIcon,bean.icon)
            holder.setText(R.id.tvName,bean.name)
            holder.itemView.setOnClickListener {
            }
        }

    }
    class CountryAdapter2(mContext: Context,beans: MutableList<String>) : BaseRecyclerAdapter<String>(mContext,beans) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            @SuppressLint("InflateParams") val view = LayoutInflater.from(parent.context).inflate(R.layout.item_estate_overseas_catalogues_text, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            // Each label string goes straight into tvName.
            holder.setText(R.id.tvName,bean)
            holder.itemView.setOnClickListener {
            }
        }

    }
    // Created without a list; its count is fixed at five, so the strip always shows five inflated
    // item_estate_overseas rows.
    private class CountryAdapter3(mContext: Context) : BaseRecyclerAdapter<String>(mContext) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            @SuppressLint("InflateParams") val view = LayoutInflater.from(parent.context).inflate(R.layout.item_estate_overseas, parent, false)
            return RecyclerHolder(view)
        }

        override fun getItemCount(): Int {
            return 5
        }
    }


}
