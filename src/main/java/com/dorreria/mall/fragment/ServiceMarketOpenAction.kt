package com.dorreria.mall.fragment

import android.view.View
import com.base.library.ui.BaseUI
import com.dorreria.mall.ui.ServiceMarketUI

/**
 * The captured view's context must be a BaseUI, or the cast throws.
 */
class ServiceMarketOpenAction(private val thisApply: View) : (View) -> Unit {
    override fun invoke(it: View) {
        (thisApply.context as BaseUI).openUI(ServiceMarketUI::class.java)
    }
}
