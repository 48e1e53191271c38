package com.dorreria.estate.bean

import com.base.library.bean.BaseBean

/**
 * Estate filters: each item is one choice (a price range, the rental type...) with its options.
 */
class FilterBean : BaseBean() {
    var data: List<Filter>? = null

    class Filter {
        /** e.g. TotalPrice, RentPrice */
        var code: String? = null
        /** the key the chosen value is sent under, e.g. rentType */
        var paramsKey: String? = null
        var name: String? = null
        var items: List<Option>? = null
    }

    class Option {
        var text: String? = null
        var value: String? = null
    }
}
