/*
 * Carries one page of notices through BaseBean.Page, and EmailInfoBean reuses EmailNotice for
 * single notices. Each notice is Serializable, so it can be written with Java serialization.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class EmailNoticeBean : BaseBean() {
    val data: BaseBean.Page<EmailNotice>? = null

    class EmailNotice : Serializable {
        val id: String? = null
        val sendHeadIcon: String? = null
        /**
         * isRead is the only var, so read status can be updated locally, and it is a String, not a
         * Boolean.
         */
        var isRead: String? = null
        val title: String? = null
        val contents: String? = null
        val createDate: String? = null
        val pictures: String? = null
        val sendId: String? = null
        val relationId: String? = null
        val source: String? = null
    }
}
