/*
 * Models a shopping cart in which data lists stores and each store holds its own goods list. On
 * each CarCommodity, quantity, isSelect and isZeroStock keep public setters, so callers can change
 * selection, count and stock state in place. isOff can only be read from outside.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class ShopCarBean : BaseBean() {
    class CarStore {

        var isCoupon : String ?=null//1没有优惠卷  2是有优惠劵的
        var storeId: String? = null
        var storeName: String? = null
        var goodsList: List<CarCommodity>? = null
    }
    class CarCommodity {
        /**
         * 购物车id
         */
        var cartsId: String? = null
        /**
         * 商品id
         */
        var goodsId: String? = null
        /**
         * 商品规格属性id
         */
        var itemsId: String? = null
        /**
         * 商品名称
         */
        var name: String? = null
        /**
         * 商品图片
         */
        var picture: String? = null
        /**
         * 商品价格
         */
        var price: String? = null
        /**
         * 商品属性值
         */
        var attributeText: String? = null
        /**
         * An Int rather than a String like price, so it reads 0 when no value was set.
         */
        var quantity: Int = 0
        /**是否选中*/
        var isSelect: Boolean = false
        /**库存是否为零  默认否*/
        var isZeroStock = false
        /**
         * 添加的商品是否被删除 (默认0不是, 1已被删除 )
         */
        var isOff = 0
        /**
         * With a private setter, outside code can read isOff but cannot clear or mark it.
         */
        private set
    }

    var data: List<CarStore>? = null
}
