/*
 * A side filter panel whose edits live in the adapter and the price fields until Finish copies
 * them into the committed properties. setVisibility is the single switch. Showing reloads the
 * fields and the adapter from the committed values before sliding in. Hiding plays the slide-out,
 * and its end listener then really hides the view through goneVisible. Reset clears only the
 * pending edits, not what was committed.
 */
package com.dorreria.mall.view

import android.content.Context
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

/**
 * The store goods' filter drawer: a price range and one pick per choice group. Picks and prices
 * count only once Finish commits them (selectCate, minPrice, maxPrice); Finish then calls the
 * listener. Cancel drops uncommitted edits.
 */
class SearchFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Both slides act on contentLayout rather than the whole view. fillAfter keeps their end
     * state, so the panel does not jump back before the view is hidden.
     */
    private val animationIn: Animation = AnimationUtils.loadAnimation(context, R.anim.push_right_in)
    private val animationOut: Animation = AnimationUtils.loadAnimation(context, R.anim.push_right_out)
    private val headerHolder: RecyclerHolder
    private val filterAdapter: ServiceMarketSearchFilterAdapter
    private var filterListener: FilterListener? = null

    /**
     * The committed picks, keyed by the group's value.
     */
    var selectCate: HashMap<String, MallFilterBean.Choose>? = null
        private set
    var minPrice: String? = null
        private set
    var maxPrice: String? = null
        private set

    /**
     * True once the choice groups have been set.
     */
    var hasData: Boolean = false
        private set

    /**
     * Setting datas, even to null, marks hasData and refreshes the adapter, while reading goes
     * straight to the adapter.
     */
    var datas: List<MallFilterBean.ChooseGroup>?
        get() = filterAdapter.datas
        set(value) {
            hasData = true
            filterAdapter.resetNotify(value)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mall_service_market_search_filter, this)
        animationIn.fillAfter = true
        animationOut.fillAfter = true
        // The end of the slide-out is where the view actually becomes GONE; without this listener,
        // hiding would only animate.
        animationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                goneVisible()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        val filterRecycler = findViewById<RecyclerView>(R.id.filterRecycler)
        filterRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The price fields live in this header row, which the adapter gets as its header view, so
        // the fields are reached through headerHolder.
        headerHolder = RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_service_market_filter_search_header, filterRecycler, false))
        filterAdapter = ServiceMarketSearchFilterAdapter(context, headerHolder.itemView)
        filterRecycler.adapter = filterAdapter
        // This goes through the overridden setVisibility, so Cancel slides out the same way Finish
        // does.
        findViewById<View>(R.id.btnCancel).setOnClickListener { visibility = View.GONE }
        findViewById<TextView>(R.id.btnReset).setOnClickListener {
            headerHolder.itemView.findViewById<EditText>(R.id.etMinPrice).setText("")
            headerHolder.itemView.findViewById<EditText>(R.id.etMaxPrice).setText("")
            filterAdapter.reset()
        }
        findViewById<TextView>(R.id.btnFinish).setOnClickListener {
            selectCate = filterAdapter.selectBean
            var min = headerHolder.itemView.findViewById<EditText>(R.id.etMinPrice).text.toString().trim()
            var max = headerHolder.itemView.findViewById<EditText>(R.id.etMaxPrice).text.toString().trim()
            // Swap the bounds when the minimum is larger than the maximum.
            val minValue = min.toDoubleOrNull()
            val maxValue = max.toDoubleOrNull()
            // The bounds are swapped only when both parse as numbers: "50" and "10" become 10 and
            // 50, while "abc" and "10" are kept as typed. Empty fields are committed as empty
            // strings, not null.
            if (minValue != null && maxValue != null && minValue > maxValue) {
                val oldMax = max
                max = min
                min = oldMax
            }
            minPrice = min
            maxPrice = max
            // The listener runs after the new values are committed, so it can read them from the
            // properties.
            filterListener?.filter()
            visibility = View.GONE
        }
    }

    fun setFilterListener(filterListener: FilterListener) {
        this.filterListener = filterListener
    }

    interface FilterListener {
        fun filter()
    }

    private fun goneVisible() {
        // This calls the base setVisibility directly, because the override would start the
        // slide-out again instead of hiding.
        super.setVisibility(View.GONE)
    }

    /**
     * VISIBLE restores the committed values and slides the panel in; anything else slides it out
     * and hides the view when the slide ends.
     */
    override fun setVisibility(visibility: Int) {
        clearAnimation()
        if (visibility == View.VISIBLE) {
            headerHolder.itemView.findViewById<EditText>(R.id.etMinPrice).setText(minPrice ?: "")
            headerHolder.itemView.findViewById<EditText>(R.id.etMaxPrice).setText(maxPrice ?: "")
            // With nothing committed yet, the adapter gets a new empty map, so the first show
            // starts with no picks.
            filterAdapter.selectBean = selectCate ?: HashMap()
            filterAdapter.notifyDataSetChanged()
            super.setVisibility(visibility)
            findViewById<LinearLayout>(R.id.contentLayout).startAnimation(animationIn)
        } else {
            findViewById<LinearLayout>(R.id.contentLayout).startAnimation(animationOut)
        }
    }
}
