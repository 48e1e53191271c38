package com.dorreria.mall.fragment

import android.view.View
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.ui.ServiceMarketDetailsUI

class ServiceMarketClickListener(
    private val adapter: MallHomeIndexFm.ServiceMarketAdapter,
    private val bean: MallAServiceHomeBean.MarketOutput
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Opens details for this marketId from the fragment's context, which is still the last
        // host screen once the fragment is detached.
        ServiceMarketDetailsUI.startUI(adapter.fragment.context, bean.marketId)
    }
}
