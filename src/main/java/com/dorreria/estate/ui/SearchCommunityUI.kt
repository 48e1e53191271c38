/*
 * Searches communities by keyword and returns the tapped one to the screen that opened it. start
 * passes the caller's code and the last chosen name. onCreate wires the list and the search
 * button, and searches at once when that name is present. search sends the trimmed word, fills the
 * list and shows tvMessage when nothing matched. A tap on a row posts a CommunityEvent with the
 * code and that building, then finishes the screen.
 */
package com.dorreria.estate.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.dorreria.estate.R
import com.dorreria.estate.bean.BuildingBean
import com.dorreria.estate.config.HttpConfig
import com.dorreria.estate.event.CommunityEvent
import kotlinx.android.synthetic.main.estate_ui_search_community.*
import org.greenrobot.eventbus.EventBus

/**
 * Finds communities by a word; the one picked goes back in a [CommunityEvent] with the caller's code.
 */
class SearchCommunityUI : EstateFullActionBarOrangeUI() {

    companion object {
        fun start(context: Context, event: CommunityEvent) {
            // The last choice's name is searched again when the screen opens.
            context.startActivity(Intent(context, SearchCommunityUI::class.java)
                    .putExtra("code", event.code)
                    .putExtra("word", event.building?.name))
        }
    }

    private lateinit var adapter: CommunityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.estate_ui_search_community)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "选择小区")

        communityRecycler.layoutManager = LinearLayoutManager(this)
        adapter = CommunityAdapter()
        communityRecycler.adapter = adapter
        btnSearch.setOnClickListener { search() }

        // A null or empty word opens the screen with an empty list and sends no request.
        val word = intent.getStringExtra("word")
        if (!word.isNullOrEmpty()) {
            etWord.setText(word)
            search()
        }
    }

    private fun search() {
        val word = etWord.text.toString().trim()
        // A word of only spaces trims to empty: the field's hint is shown as a toast and nothing
        // is sent.
        if (word.isEmpty()) {
            showToast(this, etWord.hint)
            return
        }
        val params = HttpConfig.createJsonParams()
        params.addProperty("keyword", word)
        // Only a good reply touches the adapter, so a failed search leaves the previous results on
        // screen.
        dialogJsonHttp(true, HttpConfig.searchCommunity(params), params, { succeed, result ->
            val bean = JsonUtil.getBean(result, BuildingBean::class.java)
            if (succeed && bean != null && bean.httpCheck()) {
                adapter.resetNotify(bean.data)
                tvMessage.visibility = if (bean.data.isNullOrEmpty()) View.VISIBLE else View.GONE
            } else {
                showError(this, result, bean)
            }
        })
    }

    private inner class CommunityAdapter : BaseRecyclerAdapter<BuildingBean.Building>(this@SearchCommunityUI) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
                RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.estate_item_community,
                        parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: BuildingBean.Building) {
            // The row shows title when the server sends one, otherwise name.
            holder.setText(R.id.tvName, bean.title ?: bean.name)
            holder.itemView.setOnClickListener {
                // The code falls back to 0 if the intent lacks it; the bound bean itself is handed
                // over, so the receiver gets the server's object.
                EventBus.getDefault().post(CommunityEvent(intent.getIntExtra("code", 0)).apply { building = bean })
                finish()
            }
        }
    }
}
