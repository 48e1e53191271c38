/*
 * Carries one page of help entries through BaseBean.Page, each entry a set of nullable strings.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class HelpBean : BaseBean() {
    val data: BaseBean.Page<HelpData>? = null

    class HelpData {
        val url: String? = null
        val cateId: String? = null
        val contents: String? = null
        val id: String? = null
        val title: String? = null
        val createDate: String? = null
    }
}
