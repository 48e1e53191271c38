package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorreria.mall.R

/**
 * The goods matching a word (KEYWORD). Filled by the search work.
 */
class SearchResultUI : MallFullActionbarUI() {
    companion object {
        fun startUI(context: Context, keyword: String?) {
            val intent = Intent(context, SearchResultUI::class.java)
            intent.putExtra("KEYWORD", keyword)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_layout_plain)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "搜索结果")
        titleHelper.setActionBarLine(true)
    }
}
