package com.dorreria.mall.fragment

import com.base.library.fragment.BaseFm
import com.dorreria.mall.R

/**
 * A ranking list of the store's featured page; model is the sales model it lists
 * ("0" best sellers, "4" most popular). Filled by the store work.
 */
class MallStoreIndexListFm : BaseFm() {
    private var model: String? = null

    fun setModel(model: String): MallStoreIndexListFm {
        this.model = model
        return this
    }

    override fun getLayout(): Int = R.layout.mall_layout_plain

    override fun initViews() {
    }
}
