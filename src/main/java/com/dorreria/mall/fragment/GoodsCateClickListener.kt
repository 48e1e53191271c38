/*
 * A function-type click handler that opens ServiceMarketDiningRoomUI for one goods category.
 */
package com.dorreria.mall.fragment

import android.content.Context
import android.view.View
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.ui.ServiceMarketDiningRoomUI

class GoodsCateClickListener(
    private val cateBean: MallAServiceHomeBean.GoodsCateIndexOutput,
    private val fragment: MallHomeIndexFm
) : (View) -> Unit {
    override fun invoke(it: View) {
        // The fragment must be attached, since a null context fails the cast; a null goodsCateId
        // is sent as an empty string.
        ServiceMarketDiningRoomUI.startUI(fragment.context as Context, cateBean.name, cateBean.goodsCateId ?: "", 0)
    }
}
