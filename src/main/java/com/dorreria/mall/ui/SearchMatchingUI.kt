/*
 * Takes a search word from the box and opens SearchResultUI with it, from either the button or the
 * keyboard's search action.
 */
package com.dorreria.mall.ui

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.base.library.showToast
import com.dorreria.mall.R
import kotlinx.android.synthetic.main.mall_ui_search.*

/**
 * The search box: a word opens the goods matching it; an empty one is refused.
 */
class SearchMatchingUI : MallFullActionbarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_search)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "搜索")
        titleHelper.setActionBarLine(true)
        btnSearch.setOnClickListener { search() }
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            // Returns true only for the search action, which consumes it; other actions keep their
            // default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun search() {
        // The word is trimmed, so one made only of spaces counts as empty.
        val word = etSearch.text.toString().trim()
        if (word.isEmpty()) {
            showToast("请输入搜索内容")
        } else {
            SearchResultUI.startUI(this, word)
        }
    }
}
