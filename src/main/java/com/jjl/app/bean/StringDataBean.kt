/*
 * A server answer whose data is a single string, which may be null.
 */
package com.jjl.app.bean

import com.base.library.bean.BaseBean

class StringDataBean : BaseBean() {
    var data: String? = null
}
