package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class BannerBean : BaseBean() {
    val data: List<Banner>? = null

    /**
     * One banner page: its picture, and the link a tap opens (may be null).
     */
    class Banner {
        val id: String? = null
        val title: String? = null
        val picture: String? = null
        val link: String? = null
    }
}
