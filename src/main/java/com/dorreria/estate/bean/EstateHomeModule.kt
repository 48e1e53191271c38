package com.dorreria.estate.bean

import com.base.library.bean.BaseBean

/**
 * The estate modules the server offers.
 */
class EstateHomeModule : BaseBean() {
    var data: List<EstateModule>? = null

    class EstateModule {
        /** NewHouse, SaleHouse, RentHouse, Business or Industry */
        var value: String? = null
    }
}
