/*
 * Wraps a response whose only payload is a nullable tid string inside data.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class CreateTeamBean : BaseBean() {
    val data: Data? = null

    class Data {
        val tid: String? = null
    }
}
