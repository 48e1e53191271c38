package com.dorreria.mall.bean

/**
 * One goods entry of a goods list (grid cells, group-buy block, store pages).
 */
class Commodity {
    val goodsId: String? = null
    val name: String? = null
    val picture: String? = null
    val salesPrice: String? = null
    val originalPrice: String? = null
}
