/*
 * Holds an index of brands and categories plus a single banner in data. getBrand lets callers take
 * either the whole brand list or a fresh list limited to a count. All properties are read-only
 * from outside.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class StyleClassIndexBean : BaseBean() {
    class GoodsBrandOutput {
        var brandId: String? = null
            private set
        var icon: String? = null
            private set
        var name: String? = null
            private set
    }

    class GoodsCateOutput {
        var goodsCateId: String? = null
            private set
        var icon: String? = null
            private set
        var unIcon: String? = null
            private set
        var levels: String? = null
            private set
        var name: String? = null
            private set
        var parentId: String? = null
            private set
    }

    class BannerOutput {
        var code: String? = null
            private set
        var link: String? = null
            private set
        var name: String? = null
            private set
        var picture: String? = null
            private set
        var target: String? = null
            private set
        var tags: String? = null
            private set
        var title: String? = null
            private set
    }

    class StyleClassIndex {
        var brandList: List<GoodsBrandOutput>? = null
            private set
        var cateList: List<GoodsCateOutput>? = null
            private set

        /** All brands when [max] is null, otherwise a copy of at most [max] of them. */
        fun getBrand(max: Int? = null): List<GoodsBrandOutput>? {
            // When max is null the stored list itself is returned, so the result may be null and
            // is shared, not copied.
            return if (max == null) {
                brandList
            } else {
                // size is the smaller of the brand count and max, where a null brandList counts as
                // 0. For example, 5 brands with max 3 gives 3, and a null list with max 3 gives 0.
                // A negative max gives a negative size, so the loop never runs.
                val size = Math.min(brandList?.size ?: 0, max)
                val list = mutableListOf<GoodsBrandOutput>()
                var i = 0
                while (i < size) {
                    // brandList!! cannot fail here, because the loop only runs when size > 0,
                    // which needs a non-null brandList.
                    list.add(brandList!![i])
                    i++
                }
                // This branch always returns a non-null mutable list, which is empty when there
                // are no brands or when max is 0 or less.
                list
            }
        }

        /**
         * Despite its name, pictureList holds a single BannerOutput, not a list.
         */
        var pictureList: BannerOutput? = null
            private set
    }

    var data: StyleClassIndex? = null
        private set
}
