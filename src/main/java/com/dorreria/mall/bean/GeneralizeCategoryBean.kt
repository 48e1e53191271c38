/*
 * Models a category tree in which each Category may hold children of its own type. children is
 * var, so the tree can be rebuilt or trimmed after parsing.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class GeneralizeCategoryBean : BaseBean() {
    var data: List<Category>? = null

    class Category {
        val parentId: String? = null
        val name: String? = null
        val category: String? = null
        var children: List<Category>? = null
        val picture: String? = null
        val promotionCateId: String? = null
        val levels: String? = null
    }
}
