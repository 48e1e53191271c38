// Stands in for the ConvenientBanner library (not served): a ViewPager banner with page dots and auto turning.
package com.bigkoo.convenientbanner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator

/**
 * Shows the pages in a ViewPager that fills the frame, building each page with a new holder from
 * the creator, with a row of dots at the bottom centre. setPages and setPageIndicator both rebuild
 * the dots, so they can be called in either order, and dots appear only once drawables are set and
 * there are two or more pages. Turning posts a task every 5 s that moves ahead one page and wraps
 * from the last page to the first.
 */
class ConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private val indicatorLayout = LinearLayout(context)
    private var creator: CBViewHolderCreator<T>? = null
    private var datas: List<T> = emptyList()
    private var indicator: IntArray? = null
    private var turning = false
    private val turningTime = 5000L

    private val turnTask = object : Runnable {
        override fun run() {
            if (!turning) return
            if (datas.size > 1) {
                viewPager.currentItem = (viewPager.currentItem + 1) % datas.size
            }
            postDelayed(this, turningTime)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val padding = (8 * resources.displayMetrics.density).toInt()
        indicatorLayout.orientation = LinearLayout.HORIZONTAL
        indicatorLayout.setPadding(padding, padding, padding, padding)
        addView(
            indicatorLayout,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        )
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectIndicator(position)
            }
        })
    }

    /**
     * Shows [datas], each page built by a holder of [creator].
     */
    fun setPages(creator: CBViewHolderCreator<T>, datas: List<T>?): ConvenientBanner<T> {
        this.creator = creator
        this.datas = datas ?: emptyList()
        viewPager.adapter = BannerAdapter()
        buildIndicator()
        return this
    }

    /**
     * [indicator]: the drawable of an unselected dot, then of the selected one.
     */
    fun setPageIndicator(indicator: IntArray): ConvenientBanner<T> {
        this.indicator = indicator
        buildIndicator()
        return this
    }

    fun startTurning() {
        removeCallbacks(turnTask)
        turning = true
        postDelayed(turnTask, turningTime)
    }

    fun stopTurning() {
        turning = false
        removeCallbacks(turnTask)
    }

    private fun buildIndicator() {
        indicatorLayout.removeAllViews()
        val ids = indicator ?: return
        if (datas.size < 2) return
        val margin = (3 * resources.displayMetrics.density).toInt()
        for (i in datas.indices) {
            val dot = ImageView(context)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(margin, 0, margin, 0)
            dot.setImageResource(ids[0])
            indicatorLayout.addView(dot, params)
        }
        selectIndicator(viewPager.currentItem)
    }

    private fun selectIndicator(position: Int) {
        val ids = indicator ?: return
        for (i in 0 until indicatorLayout.childCount) {
            (indicatorLayout.getChildAt(i) as ImageView).setImageResource(if (i == position) ids[1] else ids[0])
        }
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = datas.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = creator!!.createHolder()
            val view = holder.createView(container.context)
            holder.updateUI(container.context, position, datas[position])
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
