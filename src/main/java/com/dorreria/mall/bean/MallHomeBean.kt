package com.dorreria.mall.bean

import com.base.library.bean.BaseBean
import com.jjl.app.bean.AdvertGroupBean

class MallHomeBean : BaseBean() {
    val data: Data? = null

    class Data {
        val shareInfo: ShareInfo? = null
        val bannerList: List<BannerBean.Banner>? = null
        /**
         * Advert rows, shown by JiaJiaLeAdvertAdapter.
         */
        val pictureList: List<AdvertGroupBean.AdvertGroup>? = null
    }

    /**
     * What the share button hands to the share service.
     */
    class ShareInfo {
        val title: String? = null
        val content: String? = null
        val url: String? = null
    }
}
