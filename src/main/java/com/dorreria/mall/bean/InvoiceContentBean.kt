/*
 * Wraps a nullable list of strings for invoice content.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class InvoiceContentBean : BaseBean() {
    val data: List<String>? = null
}
