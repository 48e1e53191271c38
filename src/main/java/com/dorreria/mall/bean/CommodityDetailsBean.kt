/*
 * Models a product detail response in which Data gathers attribute groups, matched item
 * combinations, parameter groups, pictures, tags, one comment and the core product info. Data
 * points to the other nested classes, and they hold only strings, Ints or lists of their own value
 * types, so nothing loops back. Apart from four Int counts defaulting to 0, every field is
 * nullable and starts null, so readers must null-check each level. A few fields are var so that
 * state can be written onto the parsed objects.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean
import com.dorreria.mall.event.BoothSelectEvent

class CommodityDetailsBean : BaseBean() {
    val data: Data? = null

    class Data {
        val attributeList: List<Attribute>? = null//属性
        val itemsList: List<MatchingAttr>? = null//匹配属性
        val propertyList: List<ProductParams>? = null//参数
        val pictureList: List<Picture>? = null//图片
        val tagList: List<String>? = null//标签
        val goodsComment: EvaluateBean.Evaluate? = null//评价
        val goodsModel: Details? = null//商品信息
    }

    /**
     * Prices, price ranges and sales figures are strings, so callers must parse them before doing
     * arithmetic; only the four quantity fields are Int, mutable and default to 0.
     */
    class Details {
        val beOriginalPrice: String? = null
        val bePrice: String? = null
        var beAQuantity: Int = 0
        var beBQuantity: Int = 0
        val brandId: String? = null
        val currentTime: String? = null
        val freightAmount: String? = null
        val freightType: String? = null
        val goodsId: String? = null
        val imId: String? = null
        /**
         * isCollection is a mutable String rather than a Boolean, so the collection state can be
         * changed on the parsed object.
         */
        var isCollection: String? = null
        val isNoReason: String? = null
        val maxPrice: String? = null
        val minPrice: String? = null
        val maxOriginalPrice: String? = null
        val minOriginalPrice: String? = null
        var maxQuantity: Int = 0
        var minQuantity: Int = 0
        val quantity: String? = null
        val name: String? = null
        val number: String? = null
        val picture: String? = null
        val salesModel: String? = null
        val salesPrice: String? = null
        val salesQuantity: String? = null
        val platformName: String? = null
        val platformUrl: String? = null
        val storeId: String? = null
        val salesTime: String? = null
        val sku: String? = null
        /**
         * contents is typed Any, so its shape is not fixed here and readers must check its type,
         * unlike appContents, which is a String.
         */
        val contents: Any? = null
        val appContents: String? = null
        val unit: String? = null
        val commentRate: String? = null
        val commentNum: String? = null
        val cateId: String? = null
        val whetherStock: String? = null
        val code: String? = null
        val url: String? = null
        val shareUrl: String? = null
        val vrUrl: String? = null
        val introduce: String? = null
        val originalPrice: String? = null
        val propertyUrl: String? = null
        val client: String? = null
    }

    class Picture {
        val id: String? = null
        val picture: String? = null
    }

    class MatchingAttr {
        val attributeIds: String? = null
        val attributeText: String? = null
        val boothType: String? = null
        /**
         * event is the only var here, so a BoothSelectEvent can be attached to a matched item
         * after parsing.
         */
        var event: BoothSelectEvent? = null
        val itemsId: String? = null
        val originalPrice: String? = null
        val picture: String? = null
        val salesPrice: String? = null
        val stockQuantity: String? = null
    }

    class ProductParams {
        val propertyId: String? = null
        val propertyName: String? = null
        val valueList: List<ProductValue>? = null
    }

    class ProductValue {
        val propertyValue: String? = null
        val propertyValueId: String? = null
    }

    class Attribute {
        val attributeId: String? = null
        val attributeName: String? = null
        val valueList: List<AttributeValue>? = null
        /**
         * selectLabel is var and starts null, so an AttributeValue can be stored on the attribute
         * after parsing, apart from valueList.
         */
        var selectLabel: AttributeValue? = null
    }

    class AttributeValue {
        val attributeValueId: String? = null
        val attributeValueName: String? = null
    }
}
