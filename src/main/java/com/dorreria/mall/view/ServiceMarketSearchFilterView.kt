/*
 * Provides a slide-in filter panel with min/max price and number fields in a header row and a list
 * of choice groups. Calling setVisibility(VISIBLE) copies the last committed values back into the
 * inputs and the adapter, then slides the content in. Hiding starts a slide-out, and the view only
 * becomes GONE when that animation ends. Finish commits the adapter selection and text fields,
 * swapping the price bounds if needed, calls the listener with true and then hides. Reset clears
 * the inputs and the adapter and calls the listener with false, but does not change the committed
 * fields.
 */
package com.dorreria.mall.view

import android.content.Context
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.adapter.RecyclerHolder
import com.dorreria.mall.R
import com.dorreria.mall.adapter.ServiceMarketSearchFilterAdapter
import com.dorreria.mall.bean.MallFilterBean

class ServiceMarketSearchFilterView : LinearLayout {
    private val animationIn: Animation = AnimationUtils.loadAnimation(context, R.anim.push_right_in)
    private val animationOut: Animation = AnimationUtils.loadAnimation(context, R.anim.push_right_out)
    private val headerHolder: RecyclerHolder
    private lateinit var filterAdapter: ServiceMarketSearchFilterAdapter
    /**
     * The committed category selection, replaced only by Finish and pushed back into the adapter
     * on every show, so edits that were not finished are dropped when the panel reopens.
     */
    var selectCate: HashMap<String, MallFilterBean.Choose>
        private set
    var minPrice: String? = null
        private set
    var maxPrice: String? = null
        private set
    var filterListener: FilterListener? = null
    var number: String? = null
        private set
    var hasData: Boolean = false
        private set
    /**
     * Reads straight through to the adapter, so it needs the adapter built in the constructor.
     */
    val datas: List<MallFilterBean.ChooseGroup>
        get() = filterAdapter.datas

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        selectCate = HashMap<String, MallFilterBean.Choose>()
        LayoutInflater.from(context).inflate(R.layout.view_mall_service_market_search_filter, this)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the recycler's top padding is set to 0, and its other sides are kept.
            findViewById<RecyclerView>(R.id.filterRecycler).setPadding(findViewById<RecyclerView>(R.id.filterRecycler).paddingLeft, 0, findViewById<RecyclerView>(R.id.filterRecycler).paddingRight, findViewById<RecyclerView>(R.id.filterRecycler).paddingBottom)
        }

        // With fillAfter the content layout stays where each animation ends instead of snapping
        // back.
        animationIn.fillAfter = true
        animationOut.fillAfter = true
        animationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // This must bypass the overridden setVisibility, because calling it with GONE
                // would start animationOut again rather than hide the view.
                goneVisible()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        val filterRecycle = findViewById<RecyclerView>(R.id.filterRecycler)
        filterRecycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The header is inflated against the recycler for layout params but not attached, and the
        // adapter receives it as its header view.
        headerHolder = RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_service_market_filter_search_header, filterRecycle, false))
        filterAdapter = ServiceMarketSearchFilterAdapter(context, headerHolder.itemView)
        findViewById<RecyclerView>(R.id.filterRecycler).adapter = filterAdapter
        findViewById<View>(R.id.btnCancel).setOnClickListener { visibility = View.GONE }
        findViewById<TextView>(R.id.btnReset).setOnClickListener {
            headerHolder.setText(R.id.etMinPrice, "")
            headerHolder.setText(R.id.etMaxPrice, "")
            headerHolder.setText(R.id.etNumber, "")
            filterAdapter.reset()
            // The listener gets false here, and minPrice, maxPrice, number and selectCate keep
            // their last committed values.
            filterListener?.filter(false)
        }
        findViewById<TextView>(R.id.btnFinish).setOnClickListener {
            selectCate = filterAdapter.selectBean
            minPrice = headerHolder.getView<EditText>(R.id.etMinPrice).text.toString()
            maxPrice = headerHolder.getView<EditText>(R.id.etMaxPrice).text.toString()
            number = headerHolder.getView<EditText>(R.id.etNumber).text.toString()
            // Swap the bounds when the minimum is larger than the maximum
            if (minPrice?.isNotEmpty() == true && maxPrice?.isNotEmpty() == true && Integer.parseInt(minPrice) > Integer.parseInt(maxPrice)) {
                val oldMax = maxPrice
                maxPrice = minPrice
                minPrice = oldMax
            }
            filterListener?.filter(true)
            // This goes through the override below, so the panel slides out before it is hidden.
            visibility = View.GONE
        }
    }

    fun setDatas(beans: List<MallFilterBean.ChooseGroup>) {
        // Becomes true on the first load and is never reset to false.
        hasData = true
        filterAdapter.resetNotify(beans)
    }

    fun setOnFilterListener(filterListener: FilterListener) {
        this.filterListener = filterListener
    }

    interface FilterListener {
        fun filter(loadData: Boolean)
    }

    /**
     * True when either committed price bound is non-empty; the number and the categories are not
     * counted.
     */
    fun hasData() = minPrice?.isNotEmpty() == true || maxPrice?.isNotEmpty() == true

    private fun goneVisible() {
        super.setVisibility(View.GONE)
    }

    override fun setVisibility(visibility: Int) {
        clearAnimation()
        if (visibility == View.VISIBLE) {
            // Restores the committed inputs, so text typed before a Cancel is discarded.
            headerHolder.setText(R.id.etMinPrice, minPrice ?: "")
            headerHolder.setText(R.id.etMaxPrice, maxPrice ?: "")
            headerHolder.setText(R.id.etNumber, number ?: "")
            filterAdapter.selectBean = selectCate
            filterAdapter.notifyDataSetChanged()
            // The view is made visible before the slide-in starts so the animation can be seen.
            super.setVisibility(visibility)
            findViewById<LinearLayout>(R.id.contentLayout).startAnimation(animationIn)
        } else {
            // Hiding happens when the slide-out animation ends
            findViewById<LinearLayout>(R.id.contentLayout).startAnimation(animationOut)
        }
    }
}
