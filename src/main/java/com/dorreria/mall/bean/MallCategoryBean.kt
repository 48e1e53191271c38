/*
 * Models a category tree of mutable nodes, where children nests the same type to any depth.
 * isSelect defaults to false, so selection state can be kept on each node.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class MallCategoryBean : BaseBean() {
    var data: List<Category>? = null

    class Category {
        var goodsCateId: String? = null
        var parentId: String? = null
        var name: String? = null
        var category: String? = null
        var children: List<Category>? = null
        var icon: String? = null
        var unIcon: String? = null
        var levels: String? = null
        var isSelect: Boolean = false
    }
}
