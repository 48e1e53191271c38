/*
 * Holds one store's detail record in data, made up of identity, contact, company, address, region
 * and link fields as read-only strings. Only collectionNum, isCollection, subscriptionNum and
 * isSubscription have public setters, so the collection and subscription state can be changed in
 * place. data itself is also publicly settable.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class StoreDetailsBean : BaseBean() {
    class StoreDetails {
        var memberId: String? = null
            private set
        var phone: String? = null
            private set
        var roleName: String? = null
            private set
        var imId: String? = null
            private set
        var createDate: String? = null
            private set
        var storeId: String? = null
            private set
        var storeName: String? = null
            private set
        var banner: String? = null
            private set
        var storeType: String? = null
            private set
        var logo: String? = null
            private set
        var information: String? = null
            private set
        var introduction: String? = null
            private set
        var legalPerson: String? = null
            private set
        var companyName: String? = null
            private set
        /**
         * address, province, city and district are separate strings, and nothing here joins them.
         */
        var address: String? = null
            private set
        var vrUrl: String? = null
            private set
        var managementModel: String? = null
            private set
        /**
         * managementModelName sits beside managementModel, and both are plain strings that nothing
         * here links.
         */
        var managementModelName: String? = null
            private set
        var province: String? = null
            private set
        var city: String? = null
            private set
        var district: String? = null
            private set
        /**
         * collectionNum and subscriptionNum are nullable Ints, unlike goodsNum and newGoodsNum,
         * which are strings. A null here means no value was set, not zero.
         */
        var collectionNum: Int? = null
        var isCollection: String? = null
        var subscriptionNum: Int? = null
        /**
         * isSubscription, like isCollection, is a String, so any check on it is a text comparison.
         */
        var isSubscription: String? = null
        var goodsNum: String? = null
            private set
        var storeGoodsCate: String? = null
            private set
        var newGoodsNum: String? = null
            private set
        var gender: String? = null
            private set
        var salesProducts: String? = null
            private set
        var purchaseProducts: String? = null
            private set
        var shareUrl: String? = null
            private set
    }

    var data: StoreDetails? = null
}
