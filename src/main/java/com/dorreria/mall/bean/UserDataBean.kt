/*
 * Holds a user profile record in data, including per-status order counts in orderGroupList.
 * getOrderNum and getVisible both scan that list for the entry whose status equals the given
 * OrderStatus's status, returning its qty or View.VISIBLE. With no match, or with no list, they
 * fall back to 0 or View.GONE. Apart from isFriend, every property is read-only from outside.
 */
package com.dorreria.mall.bean

import android.view.View
import com.base.library.bean.BaseBean
import com.dorreria.mall.enum_.OrderStatus

class UserDataBean : BaseBean() {
    class OrderNum {
        var qty = 0
            private set
        var status: String? = null
            private set
    }

    class UserData {
        /**
         * 会员id
         */
        var memberID: String? = null
            private set
        var nickName: String? = null
            private set
        var headIcon: String? = null
            private set
        var orderGroupList: List<OrderNum>? = null
            private set

        /**
         * The return inside the for loop returns from getOrderNum itself, so the first matching
         * entry wins and a later duplicate is ignored. For example, two entries with the same
         * status and qty 2 then 5 give 2.
         */
        fun getOrderNum(type: OrderStatus): Int {
            return orderGroupList?.let {
                for (num in it) {
                    // == compares with equals, so a null status on an entry never matches a
                    // non-null type.status.
                    if (num.status == type.status)
                        return num.qty
                }
                0
            } ?: 0
        }

        /**
         * Mirrors getOrderNum but reports only presence, so a matching entry makes the view
         * visible even when its qty is 0.
         */
        fun getVisible(type: OrderStatus): Int {
            return orderGroupList?.let {
                for (num in it) {
                    if (num.status == type.status)
                        return View.VISIBLE
                }
                // View.GONE rather than INVISIBLE, so the hidden view takes no layout space.
                View.GONE
            } ?: View.GONE

        }

        /**
         * The collection, brochure and coupon counts are strings, so callers must parse them
         * before doing arithmetic.
         */
        var storeCollectionsNum: String? = null
            private set
        var goodsCollectionsNum: String? = null
            private set
        var subscriptionCollectionsNum: String? = null
            private set
        var isAuth: String? = null
            private set
        var realName: String? = null
            private set
        var companyName: String? = null
            private set
        var accountType: String? = null
            private set
        var account: String? = null
            private set
        var phone: String? = null
            private set
        var email: String? = null
            private set
        var legalPerson: String? = null
            private set
        var imId: String? = null
            private set
        var storeType: String? = null
            private set
        var brochuresNum: String? = null
            private set
        var couponsNum: String? = null
            private set
        var storeId: String? = null
            private set
        var storeName: String? = null
            private set
        var purchaseProducts: String? = null
            private set
        var roleName: String? = null
            private set
        /**
         * Each region has both an id and a name string, and nothing here checks that they agree.
         */
        var provinceId: String? = null
            private set
        var province: String? = null
            private set
        var cityId: String? = null
            private set
        var city: String? = null
            private set
        var districtId: String? = null
            private set
        var district: String? = null
            private set
        var address: String? = null
            private set
        var gender: String? = null
            private set
        var qrUrl: String? = null
            private set
        var managementModel: String? = null
            private set
        var managementModelName: String? = null
            private set
        var introduction: String? = null
            private set
        var information: String? = null
            private set
        var mainGoodsCate: String? = null
            private set

        /**
         * The only UserData property with a public setter, so callers can change it in place. It
         * defaults to 0.
         */
        var isFriend = 0
    }

    var data: UserData? = null
        private set
}
