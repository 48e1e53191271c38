package com.base.library.ui

import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorreria.mall.R

/**
 * A FullUI with a title bar (back button, title, bottom line) under the status bar; the
 * screen's own layout goes below the bar. The bar is set up through [titleHelper].
 */
open class FullActionBarUI : FullUI() {
    lateinit var titleHelper: TitleHelper
        private set

    override fun setContentView(@LayoutRes layoutResID: Int) {
        val content = initActionBar()
        layoutInflater.inflate(layoutResID, content, true)
    }

    override fun setContentView(view: View) {
        val content = initActionBar()
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The screen's layout under a title bar of the colour [colorRes].
     */
    fun setDefaultFullBarBg(@ColorRes colorRes: Int, @LayoutRes layoutRes: Int) {
        setContentView(layoutRes)
        titleHelper.setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }

    private fun initActionBar(): FrameLayout {
        val root = layoutInflater.inflate(R.layout.base_ui_action_bar, null)
        super.setContentView(root)
        titleHelper = TitleHelper(this, root)
        initStatusBarHeight(root.findViewById<View>(R.id.baseTitleBar)!!)
        return root.findViewById<FrameLayout>(R.id.baseContentLayout)!!
    }
}
