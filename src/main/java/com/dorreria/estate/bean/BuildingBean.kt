package com.dorreria.estate.bean

import com.base.library.bean.BaseBean

/**
 * Communities (buildings) found by a search.
 */
class BuildingBean : BaseBean() {
    var data: List<Building>? = null

    class Building {
        var id: String? = null
        var name: String? = null
        /** the name as shown, with its district */
        var title: String? = null
    }
}
