/*
 * Lists the member's system message groups. onCreate sets up the list and posts the common params
 * to the message group request. On a valid answer it fills the adapter and shows shellTvMessage
 * only when there are no groups. On failure the same text view shows the error instead. Each row
 * shows the group's source, with its unread count when above zero, followed by its latest title
 * and date.
 */
package com.jjl.app.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.getError
import com.base.library.utils.JsonUtil
import com.dorreria.mall.R
import com.dorreria.mall.http.HttpConfig

/**
 * 消息中心: the member's system message groups, each with its latest message and unread count.
 */
class MessageUI : ShellPageUI("消息中心", R.layout.shell_ui_message) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = GroupAdapter()
        val rv = findViewById<RecyclerView>(R.id.shellRvMessage)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        val tvMessage = findViewById<TextView>(R.id.shellTvMessage)
        val params = HttpConfig.createJsonParams()
        jsonHttp(HttpConfig.messageSystemList(params), params) { noError, str ->
            val bean = JsonUtil.getBean(str, GroupBean::class.java)
            // An answer that passes httpCheck but has no data still counts: the adapter is reset
            // and the empty notice is shown.
            if (noError && bean != null && bean.httpCheck()) {
                adapter.resetNotify(bean.data)
                tvMessage.visibility = if (bean.data.isNullOrEmpty()) View.VISIBLE else View.GONE
            } else {
                // Only the text changes here; the view's visibility stays as the layout set it.
                tvMessage.text = getError(str, bean)
            }
        }
    }

    class GroupBean : BaseBean() {
        val data: List<Group>? = null

        class Group {
            val source: String? = null
            val title: String? = null
            val createDate: String? = null
            val unread: Int = 0
        }
    }

    inner class GroupAdapter : BaseRecyclerAdapter<GroupBean.Group>(this) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.shell_item_message, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: GroupBean.Group) {
            // For example, source S with unread 3 shows "S（3条未读）"; with unread 0, S appears alone.
            holder.itemView.findViewById<TextView>(R.id.shellTvGroup).text =
                if (bean.unread > 0) "${bean.source}（${bean.unread}条未读）" else bean.source
            holder.itemView.findViewById<TextView>(R.id.shellTvLatest).text = "${bean.title}  ${bean.createDate}"
        }
    }
}
