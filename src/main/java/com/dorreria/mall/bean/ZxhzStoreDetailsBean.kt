/*
 * Holds a store detail record in data, with a banner list, a collection count and flag, a score, a
 * VR link and ids.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class ZxhzStoreDetailsBean : BaseBean() {
    class ZxhzStoreDetails {
        var storeId: String? = null
            private set
        var storeName: String? = null
            private set
        var logo: String? = null
            private set
        var banner: List<BannerBean.Banner>? = null
        /**
         * A bare set keeps the default public setter, so collectionNum and isCollection can be
         * changed like banner, while the remaining fields are read-only.
         */
        var collectionNum: Int? = null
            set
        var isCollection: String? = null
            set
        var vrUrl: String? = null
            private set
        var defaultPicture: String? = null
            private set
        var score: Int? = null
            private set
        var imId: String? = null
            private set
    }

    var data: ZxhzStoreDetails? = null
}
