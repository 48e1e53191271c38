/*
 * Holds data, a list of name and value pairs, each as a nullable string.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class ServiceMarketStyleBean : BaseBean() {
    class ServiceMarketStyle {
        var name: String? = null
            private set
        /**
         * Unlike name, value keeps a public setter, so callers may change it after loading.
         */
        var value: String? = null
    }

    var data: List<ServiceMarketStyle>? = null
}
