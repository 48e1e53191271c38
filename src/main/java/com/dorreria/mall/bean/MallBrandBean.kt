/*
 * Holds a brand list and offers a capped copy of it through getBrand.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean
import java.io.Serializable
import kotlin.math.min

class MallBrandBean : BaseBean() {
    var data: List<MallBrand>? = null

    /**
     * With max null this returns data itself, possibly null. Otherwise it copies the first
     * min(size, max) brands into a new list: 10 brands with max 8 give 8, and 3 brands give 3. A
     * null data or a max of 0 or less gives an empty list.
     */
    fun getBrand(max: Int? = null): List<MallBrand>? {
        return if (max == null) {
            data
        } else {
            val list = ArrayList<MallBrand>()
            val min = min(data?.size ?: 0, max)
            for (i in 0 until min) {
                list.add(data!![i])
            }
            list
        }
    }

    class MallBrand : Serializable {
        var brandId: String? = null
        var name: String? = null
        var icon: String? = null
    }
}
