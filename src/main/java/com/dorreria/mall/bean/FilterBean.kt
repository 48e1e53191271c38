/*
 * Holds a nullable list of filter options, each an id and a name.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class FilterBean : BaseBean() {
    val data: List<Filter>? = null

    class Filter {
        val id: String? = null
        val name: String? = null
    }
}
