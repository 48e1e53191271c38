/*
 * A market's stores, each with id, logo, picture, name, introduction and goods pictures; every
 * field is nullable.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class MarketStoreListBean : BaseBean() {
    val data: List<MarketStoreList>? = null

    class MarketStoreList {
        val storeId: String? = null
        val logo: String? = null
        val picture: String? = null
        val storeName: String? = null
        val introduction: String? = null
        /**
         * Pictures of the store's first goods.
         */
        val goodsList: List<String>? = null
    }
}
