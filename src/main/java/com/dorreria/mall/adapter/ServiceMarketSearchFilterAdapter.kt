package com.dorreria.mall.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.RecyclerHolder
import com.dorreria.mall.R
import com.dorreria.mall.bean.MallFilterBean

/**
 * The filter panel's list: the price header first, then one row per choice group with its
 * choices in a grid. One choice per group can be picked; picking it again clears it.
 *
 * selectBean is shared with the filter view, which keeps it as its committed choices. So a
 * pick or a reset never changes the map in place: it installs a new map, and the committed one
 * only changes when the view takes selectBean on Finish.
 */
class ServiceMarketSearchFilterAdapter(private val mContext: Context, private val header: View) :
        RecyclerView.Adapter<RecyclerHolder>() {

    var datas: List<MallFilterBean.ChooseGroup> = ArrayList()
        private set
    var selectBean: HashMap<String, MallFilterBean.Choose> = HashMap()

    fun resetNotify(beans: List<MallFilterBean.ChooseGroup>?) {
        datas = beans ?: ArrayList()
        notifyDataSetChanged()
    }

    /**
     * Clears the picks shown; the committed choices stay until the view commits again.
     */
    fun reset() {
        selectBean = HashMap()
        notifyDataSetChanged()
    }

    private fun choose(group: MallFilterBean.ChooseGroup, choose: MallFilterBean.Choose) {
        val key = group.value ?: return
        val picks = HashMap(selectBean)
        if (picks[key]?.id == choose.id) {
            picks.remove(key)
        } else {
            picks[key] = choose
        }
        selectBean = picks
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = datas.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        if (viewType == 0) {
            (header.parent as? ViewGroup)?.removeView(header)
            return RecyclerHolder(header)
        }
        val view = LayoutInflater.from(mContext).inflate(R.layout.mall_item_filter_group, parent, false)
        val rv = view.findViewById<RecyclerView>(R.id.rvFilterChoose)
        rv.layoutManager = GridLayoutManager(mContext, 3)
        rv.isNestedScrollingEnabled = false
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        if (position == 0) return
        val group = datas[position - 1]
        holder.itemView.findViewById<TextView>(R.id.tvFilterGroupName).text = group.name
        holder.itemView.findViewById<RecyclerView>(R.id.rvFilterChoose).adapter = ChooseAdapter(group)
    }

    inner class ChooseAdapter(private val group: MallFilterBean.ChooseGroup) : RecyclerView.Adapter<RecyclerHolder>() {
        override fun getItemCount(): Int = group.list?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.mall_item_filter_choose, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            val item = group.list!![position]
            val selected = selectBean[group.value ?: ""]?.id == item.id
            val tv = holder.itemView.findViewById<TextView>(R.id.tvFilterChooseName)
            tv.text = item.name
            tv.isSelected = selected
            tv.setTextColor(if (selected) Color.parseColor("#ed4040") else Color.parseColor("#333333"))
            tv.setBackgroundColor(if (selected) Color.parseColor("#fdeaea") else Color.parseColor("#f5f5f5"))
            holder.itemView.setOnClickListener { choose(group, item) }
        }
    }
}
