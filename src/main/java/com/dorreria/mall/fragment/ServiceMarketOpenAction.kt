/*
 * Opens ServiceMarketUI through the header view's host screen, which must be a BaseUI or the cast
 * throws.
 */
package com.dorreria.mall.fragment

import android.view.View
import com.base.library.ui.BaseUI
import com.dorreria.mall.ui.ServiceMarketUI

class ServiceMarketOpenAction(private val headerView: View) : (View) -> Unit {
    override fun invoke(view: View) {
        (headerView.context as BaseUI).openUI(ServiceMarketUI::class.java)
    }
}
