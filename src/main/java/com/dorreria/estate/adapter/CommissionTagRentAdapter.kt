/*
 * Shows each tag as a row that a click switches on or off, keeps the switched-on ones in chosen,
 * and has tags read them back in the list's order.
 */
package com.dorreria.estate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.dorreria.estate.R

/**
 * Tags that can each be switched on and off; [tags] is the chosen ones joined by commas, in list
 * order.
 */
class CommissionTagRentAdapter(context: Context, tags: MutableList<String>)
    : BaseRecyclerAdapter<String>(context, tags) {

    /**
     * Keyed by text, so duplicate tags toggle together and all of them appear in tags.
     */
    private val chosen = mutableSetOf<String>()

    val tags: String
        get() = datas.filter { chosen.contains(it) }.joinToString(",")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_estate_tag_commission,
                    parent, false))

    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        holder.setText(R.id.tvName, bean)
        // Rows are recycled, so each bind restores the state from chosen.
        holder.itemView.isSelected = chosen.contains(bean)
        holder.itemView.setOnClickListener {
            // remove returns false when the tag is absent, so this one line flips it: the first
            // click on "A" adds it, the next removes it.
            if (!chosen.remove(bean)) chosen.add(bean)
            it.isSelected = chosen.contains(bean)
        }
    }
}
