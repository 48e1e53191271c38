package com.dorreria.estate.bean

import com.base.library.bean.BaseBean

/**
 * A list of houses.
 */
class HouseBean : BaseBean() {
    var data: List<House>? = null

    class House {
        var id: String? = null
        var title: String? = null
        /** rooms, area, district */
        var info: String? = null
        var price: String? = null
    }
}
