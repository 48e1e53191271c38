/*
 * Opens commodity details for one item shown by SpellAdapter, looking it up by goodsId with the
 * adapter's mContext.
 */
package com.dorreria.mall.fragment

import android.view.View
import com.dorreria.mall.bean.Commodity
import com.dorreria.mall.ui.CommodityDetailsUI

class SpellClickListener(
    private val adapter: MallHomeIndexFm.SpellAdapter,
    private val bean: Commodity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommodityDetailsUI.start(adapter.mContext, bean.goodsId)
    }
}
