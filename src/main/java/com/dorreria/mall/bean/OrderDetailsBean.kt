package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class OrderDetailsBean : BaseBean() {
    val data: Data? = null

    class Data {
        val orderInfo: OrderInfo? = null
        val orderAddress: OrderAddress? = null
        val orderExpress: OrderExpress? = null
        val orderGoods: List<OrderCommodity>? = null
        /**
         * Members of the order's group buy.
         */
        val memberList: List<Member>? = null
    }

    class OrderInfo {
        val orderId: String? = null
        /**
         * The payment id handed to the pay dialog; never null.
         */
        val mId: String = ""
        val code: String? = null
        val status: String? = null
        val createDate: String? = null
        val storeId: String? = null
        val storeName: String? = null
        val imId: String? = null
        val goodsAmount: String? = null
        val expressFee: String? = null
        val couponAmount: String? = null
        val platformCouponAmount: String? = null
        /**
         * Group buy: its id and how many members are still needed.
         */
        val assembleId: String? = null
        val lessNumber: Int? = null
    }

    class OrderAddress {
        val consignee: String? = null
        val mobile: String? = null
        val province: String? = null
        val city: String? = null
        val district: String? = null
        val address: String? = null
    }

    class OrderExpress {
        val url: String? = null
        /**
         * The latest logistics message and its time.
         */
        val context: String? = null
        val time: String? = null
    }

    class Member {
        val headIcon: String? = null
        /**
         * "1" for the group's captain.
         */
        val isHead: String? = null
    }
}
