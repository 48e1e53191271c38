/*
 * Carries the order id and payment id returned for a new order; both fields are mutable and
 * nullable.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class CreateOrderBean : BaseBean() {
    var data: Data? = null

    class Data {
        var orderId: String? = null
        var paymentId: String? = null
    }
}
