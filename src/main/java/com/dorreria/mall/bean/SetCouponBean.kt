/*
 * Carries an order amount and a summed order amount, both nullable strings, inside a data object
 * that is read-only from outside.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class SetCouponBean:BaseBean() {
    class Data{
        var orderAmount:String?=null
        private set
        var sumOrderAmount:String?=null
        private set
    }
    var data:Data?=null
    private set
}
