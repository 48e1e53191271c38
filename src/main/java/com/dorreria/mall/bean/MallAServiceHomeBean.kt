/*
 * Models the mall home payload, with banners, markets, goods categories, picture groups, style
 * name/value pairs and stores, each as a nullable list under MallAServiceHome. Markets keep
 * coordinates and distance as strings. PictureGroupOutput holds the only logic: a bounds-checked
 * lookup that lets a grid ask for any cell without first checking the list length.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class MallAServiceHomeBean : BaseBean() {
    var data: MallAServiceHome? = null

    class MallAServiceHome {
        val bannerList: List<BannerOutput>? = null//广告
        val marketList: List<MarketOutput>? = null//热点市场
        val cateList: List<GoodsCateIndexOutput>? = null//商品分类
        val pictureList: List<PictureGroupOutput>? = null//主推图片
        val styleList: List<ItemListOutput>? = null//风格列表
        val storeList: List<FurnitureStoreOutput>? = null //专卖店
    }

    class ItemListOutput {
        val name: String? = null
        val value: String? = null
    }

    class MarketOutput {
        val marketId: String? = null
        val name: String? = null
        val lng: String? = null
        val lat: String? = null
        val introduce: String? = null
        val picture: String? = null
        val distance: String? = null
    }

    class GoodsCateIndexOutput {
        val goodsCateId: String? = null
        val name: String? = null
        val icon: String? = null
    }

    class PictureGroupOutput {
        /**
         * columns is an Int here, while Ad.columns is a String; the two are separate fields.
         */
        val columns: Int = 0//一行有多少列
        val ad: List<Ad>? = null//图片信息 长度为columns*n

        /**
         * Returns null when ad is null or empty or when position is past the end, so a short last
         * row yields null cells instead of throwing. With columns 3 and five ads, getAdvert(4)
         * gives the fifth ad and getAdvert(5) gives null. position must not be negative.
         */
        fun getAdvert(position: Int): Ad? {
            if (ad == null || (ad?.isEmpty() == true)) {
                return null
            }
            return if (ad!!.size > position) ad!![position] else null
        }
    }

    class FurnitureStoreOutput {
        val storeId: String? = null
        val logo: String? = null
        val picture: String? = null
        val storeName: String? = null
        val introduction: String? = null
        val goodsList: List<String>? = null
    }

    class Ad {
        val code: String? = null
        val moduleCode: String? = null
        val sortCode: String? = null
        val columns: String? = null
        val name: String? = null
        val url: String? = null
        val icon: String? = null
        val levels: String? = null
        val target: String? = null
    }

    class BannerOutput {
        val tags: String? = null
        val picture: String? = null
        val target: String? = null
        val title: String? = null//标题
        val name: String? = null//轮播秀推荐方式
        val link: String? = null
        val code: String? = null //轮播秀推荐方式id
    }
}
