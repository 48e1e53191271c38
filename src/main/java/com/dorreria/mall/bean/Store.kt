/*
 * Plain store summary with no base class. isCollection, goodsNum, collectionNum and newGoodsNum
 * keep public setters so callers can change them after loading, while the rest are read-only.
 */
package com.dorreria.mall.bean

class Store {
    var logo: String? = null
        private set
    var storeId: String? = null
        private set
    var storeName: String? = null
        private set
    var storeType: String? = null
        private set
    var isCollection: String? = null
    var defaultPicture: String? = null
        private set
    var goodsNum: String? = null
    var collectionNum: String? = null
    var newGoodsNum: String? = null

}
