/*
 * The city list answer: data holds the cities and may be null.
 */
package com.jjl.app.bean

import com.base.library.bean.BaseBean

/**
 * 城市列表 (/api/Common/GetCity)
 */
class CityBean : BaseBean() {
    var data: List<City>? = null
}
