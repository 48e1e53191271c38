/*
 * Groups coupons into two nullable lists, platform-wide and store-level, under a mutable data
 * field.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class DiscountCouponBean : BaseBean() {
    var data: Data? = null

    class Data {
        var platformList: List<DiscountCoupon>? = null//平台优惠券
        var storeList: List<DiscountCoupon>? = null//店铺优惠券
    }
}
