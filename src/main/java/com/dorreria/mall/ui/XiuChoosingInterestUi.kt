/*
 * Lets the member pick interests. loadInterest fetches the full list, each entry with its isSelect
 * flag, and the grid adapter flips that flag in place on every tap. save sends the ids of the
 * entries flagged "1" and closes the screen on success. The selection lives only in the adapter's
 * beans, so save reads it straight from getDatas, and nothing is kept unless the request succeeds.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.dorreria.mall.R
import com.dorreria.mall.bean.InterestBean
import com.dorreria.mall.http.HttpConfig

/**
 * 兴趣爱好: the member's interests from the server; the
 * member toggles them and saves the chosen ones.
 */
class XiuChoosingInterestUi : MallFullActionbarUI() {
    private lateinit var adapter: InterestAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_interest)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "兴趣爱好")
        titleHelper.setActionBarLine(true)
        adapter = InterestAdapter(this)
        findViewById<RecyclerView>(R.id.rvInterest).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvInterest).adapter = adapter
        findViewById<View>(R.id.btnInterestSave).setOnClickListener { save() }
        loadInterest()
    }

    private fun loadInterest() {
        val params = HttpConfig.createJsonParams()
        dialogJsonHttp(true, HttpConfig.GetMemberInterest(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, InterestBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // The server's isSelect values become the starting selection, so interests saved
                // earlier show as chosen.
                adapter.resetNotify(bean.data)
            } else {
                showError(json, bean)
            }
        }
    }

    private fun save() {
        // Only "1" counts as chosen, and entries with a null id are dropped. Ids 3, 7 and 9 become
        // interestIds "3,7,9", and no picks at all send an empty string.
        val ids = adapter.getDatas().filter { it.isSelect == "1" }.mapNotNull { it.id }
        val params = HttpConfig.createJsonParams()
        params.addProperty("interestIds", ids.joinToString(","))
        dialogJsonHttp(true, HttpConfig.SetMemberInterest(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                showToast("保存成功")
                // The screen closes only after a successful save; on failure the member's picks
                // stay on screen so they can try again.
                finish()
            } else {
                showError(json, bean)
            }
        }
    }

    /**
     * Binds each interest as a chip whose look follows its isSelect flag, and owns the toggling.
     */
    class InterestAdapter(context: Context) : BaseRecyclerAdapter<InterestBean.Interest>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_filter_choose, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: InterestBean.Interest) {
            // selected is read once at bind time, and the click handler flips the bean from that
            // captured value. This stays correct because every tap rebinds all rows through
            // notifyDataSetChanged.
            val selected = bean.isSelect == "1"
            val tv = holder.itemView.findViewById<TextView>(R.id.tvFilterChooseName)
            tv.text = bean.name
            tv.isSelected = selected
            // Chosen and unchosen chips differ in text and background colour, set here in code
            // together with isSelected.
            tv.setTextColor(if (selected) Color.parseColor("#ed4040") else Color.parseColor("#333333"))
            tv.setBackgroundColor(if (selected) Color.parseColor("#fdeaea") else Color.parseColor("#ffffff"))
            holder.itemView.setOnClickListener {
                bean.isSelect = if (selected) "0" else "1"
                notifyDataSetChanged()
            }
        }
    }
}
