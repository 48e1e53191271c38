package com.dorreria.mall.bean

import java.io.Serializable

/**
 * One goods row of an order. Serializable so it can be handed to EvaluateUI.
 */
class OrderCommodity : Serializable {
    val goodsId: String? = null
    val goodsName: String? = null
    val picture: String? = null
    val attributeText: String? = null
    val price: String? = null
    val quantity: String? = null
    /**
     * "0" while the goods has not been evaluated.
     */
    val isComment: String? = null
}
