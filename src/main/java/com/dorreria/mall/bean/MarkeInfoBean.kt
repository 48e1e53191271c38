/*
 * One market's details: name, picture, address, introduction, distance, and longitude and
 * latitude, all as nullable strings.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class MarkeInfoBean : BaseBean() {
    val data: MarkeInfo? = null

    class MarkeInfo {
        val marketId: String? = null
        val name: String? = null
        val picture: String? = null
        val address: String? = null
        val introduce: String? = null
        val distance: String? = null
        val lng: String? = null
        val lat: String? = null
    }
}
