/*
 * Holds a store home page in data: banners, coupons and a list of Template sections, each with a
 * category name and its goods list. Every property has a private setter, so outside code can only
 * read them.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class StoreHomeBean : BaseBean() {
    class Template {
        /**
         * 分类名称
         */
        var cateName: String? = null
            private set

        /**
         * 商品列表
         */
        var goodsList: List<Commodity>? = null
            private set
    }

    class Data {

        /**轮播图*/
        var indexBanner: List<BannerBean.Banner>? = null
            private set
        /**优惠券列表*/
        var indexCoupon: List<DiscountCoupon>? = null
            private set
        /**
         * 首页分类集合
         */
        var indexGoodsList: List<Template>? = null
            private set
    }

    var data: Data? = null
        private set
}
