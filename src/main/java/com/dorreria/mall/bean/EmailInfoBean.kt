/*
 * Wraps a single EmailNotice, the same type EmailNoticeBean pages through.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class EmailInfoBean : BaseBean() {
    val data: EmailNoticeBean.EmailNotice? = null
}
