package com.dorreria.mall.fragment

import android.content.Context
import android.view.View
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.ui.ServiceMarketDetailsUI

class ServiceMarketClickListener(
    private val adapter: MallHomeIndexFm.ServiceMarketAdapter,
    private val bean: MallAServiceHomeBean.MarketOutput
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Opens details for this marketId. The cast throws once the fragment is detached and its
        // context is null.
        ServiceMarketDetailsUI.startUI(adapter.fragment.context as Context, bean.marketId)
    }
}
