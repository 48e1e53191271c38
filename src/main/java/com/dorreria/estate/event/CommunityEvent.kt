package com.dorreria.estate.event

import com.dorreria.estate.bean.BuildingBean

/**
 * The community chosen for the screen whose [code] it carries.
 */
class CommunityEvent(val code: Int) {
    var building: BuildingBean.Building? = null
}
