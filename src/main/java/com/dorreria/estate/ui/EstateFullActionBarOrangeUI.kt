package com.dorreria.estate.ui

import android.support.v4.content.ContextCompat
import com.base.library.ui.FullActionBarUI
import com.dorreria.estate.R

/**
 * The estate screens' base: a FullActionBarUI whose title bar is orange, with a white title
 * and back arrow.
 */
open class EstateFullActionBarOrangeUI : FullActionBarUI() {

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        titleHelper.setBackgroundColor(ContextCompat.getColor(this, R.color.estate_orange))
        titleHelper.setLightMode(true)
        setNightStatus()
    }
}
