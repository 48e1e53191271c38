package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class MallFilterBean : BaseBean() {
    val data: List<ChooseGroup>? = null

    /**
     * One filter group: `value` is the group's key ("CateId", "BrandId", ...), `name` its title.
     */
    class ChooseGroup {
        val name: String? = null
        val value: String? = null
        val list: List<Choose>? = null
    }

    /**
     * One choice of a group; `id` is sent as the group's value.
     */
    class Choose {
        val id: String? = null
        val name: String? = null
    }
}
