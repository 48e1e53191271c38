package com.dorreria.estate.event

import com.dorreria.estate.bean.FilterBean

/**
 * House details chosen for the screen whose [code] it carries: params key -> chosen option.
 */
class RentalDescribeEvent(val code: Int) {
    var map: Map<String, FilterBean.Option?>? = null
}
