package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class InterestBean : BaseBean() {
    val data: List<Interest>? = null

    /**
     * One interest; isSelect "1" when the member has chosen it.
     */
    class Interest {
        val id: String? = null
        val name: String? = null
        var isSelect: String? = null
    }
}
