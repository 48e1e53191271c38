/*
 * One page of goods comments, each with the author's nickname and avatar, a score kept as a
 * string, and the text.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class EvaluateBean : BaseBean() {
    val data: BaseBean.Page<Evaluate>? = null

    /**
     * One goods comment.
     */
    class Evaluate {
        val nickName: String? = null
        val headIcon: String? = null
        val score: String? = null
        val contents: String? = null
        val createDate: String? = null
    }
}
