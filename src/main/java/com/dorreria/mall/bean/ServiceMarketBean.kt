/*
 * Holds a list of service market entries under data, each with distance, lat and lng as strings,
 * an id, a name, a picture and introduce text, all read-only outside the class.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

import java.io.Serializable

class ServiceMarketBean : BaseBean() {

    var data: List<ServiceMarket>? = null

    /**
     * Implements java.io.Serializable so an entry can go through standard Java serialization.
     */
    class ServiceMarket : Serializable {
        var distance: String? = null
            private set
        var introduce: String? = null
            private set
        var lat: String? = null
            private set
        var lng: String? = null
            private set
        var marketId: String? = null
            private set
        var name: String? = null
            private set
        var picture: String? = null
            private set
    }
}
