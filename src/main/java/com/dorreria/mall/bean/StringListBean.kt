/*
 * Wraps a nullable list of strings as data, readable but not settable from outside.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class StringListBean : BaseBean() {
    var data: List<String>? = null
        private set
}
