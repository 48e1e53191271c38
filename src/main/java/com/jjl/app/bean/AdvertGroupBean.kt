package com.jjl.app.bean

import com.base.library.bean.BaseBean

/**
 * 广告组: each group is one row of `columns` pictures.
 */
class AdvertGroupBean : BaseBean() {
    var data: List<AdvertGroup>? = null

    class AdvertGroup {
        var columns: Int = 0
        var ad: List<Advert>? = null

        fun getAdvert(position: Int): Advert? = ad?.getOrNull(position)
    }

    class Advert {
        var code: String? = null
        var moduleCode: String? = null
        var name: String? = null
        var url: String? = null
        var icon: String? = null
        var target: String? = null
        /** The module the advert belongs to (ModuleType.applicationId), set by the page that shows it. */
        var applicationId: String? = null
    }
}
