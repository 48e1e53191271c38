/*
 * Wraps a single nullable contactPhone inside data, and both are read-only from outside.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class ServicePhoneBean:BaseBean() {
    class Data{
        var contactPhone: String? = null
        private set
    }
    var data:Data?=null
    private set
}
