/*
 * Opens search results for a tapped grid category, using the category's name as the search term
 * and the grid adapter's mContext.
 */
package com.dorreria.mall.fragment

import android.view.View
import com.dorreria.mall.bean.MallCategoryBean
import com.dorreria.mall.ui.SearchResultUI

class CategoryGridClickListener(
    private val adapter: MallHomeIndexFm.CategoryPageAdapter.CategoryGridAdapter,
    private val category: MallCategoryBean.Category
) : View.OnClickListener {

    override fun onClick(v: View?) {
        SearchResultUI.startUI(adapter.mContext, category.name)
    }
}
