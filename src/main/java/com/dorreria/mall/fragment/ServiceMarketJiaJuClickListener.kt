/*
 * A function-type click handler that opens store details for one FurnitureStoreOutput entry,
 * passing its storeId with the adapter's mContext.
 */
package com.dorreria.mall.fragment

import android.view.View
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.ui.StoreDetailsUILIn

class ServiceMarketJiaJuClickListener(
    private val adapter: MallHomeIndexFm.ServiceMarketJiaJuAdapter,
    private val bean: MallAServiceHomeBean.FurnitureStoreOutput
) : (View) -> Unit {
    override fun invoke(view: View) {
        StoreDetailsUILIn.start(adapter.mContext, bean.storeId)
    }

}
