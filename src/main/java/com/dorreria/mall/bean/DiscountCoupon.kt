package com.dorreria.mall.bean

/**
 * One coupon: `amount` off an order of at least `orderAmount`, valid from startDate to endDate.
 */
class DiscountCoupon {
    val couponId: String? = null
    val name: String? = null
    val amount: String? = null
    val orderAmount: String? = null
    val startDate: String? = null
    val endDate: String? = null
    val storeName: String? = null
}
