/*
 * Shows the picked picture paths followed by one add cell, until their count reaches max. A delete
 * rebuilds the list without that picture and resets the adapter. The add cell hands a copy of the
 * current paths to pickerClick, and the adapter itself never adds pictures.
 */
package com.jjl.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.jjl.app.config.glide.BaseGlideApp
import com.dorreria.mall.R

/**
 * Picked pictures (file paths), each with a delete button, then an add cell while fewer than
 * [max]. Tapping the add cell calls [pickerClick] with the pictures picked so far.
 */
class GalleryAddAdapter(
    context: Context,
    private val max: Int,
    private val pickerClick: (ArrayList<String>) -> Unit
) : BaseRecyclerAdapter<String>(context) {

    fun getMax(): Int = max

    private fun pictures(): List<String> = datas ?: emptyList()

    override fun getItemCount(): Int {
        val count = pictures().size
        // With max 3, two pictures give three cells (the last is the add cell), and three pictures
        // give three cells with no add cell.
        return if (count < max) count + 1 else count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.shell_item_gallery, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        val pictures = pictures()
        val iv = holder.itemView.findViewById<ImageView>(R.id.shellIvPicture)
        val btnAdd = holder.itemView.findViewById<View>(R.id.shellTvAdd)
        val btnDelete = holder.itemView.findViewById<View>(R.id.shellBtnDelete)
        // Positions past the pictures can only be the add cell, since getItemCount adds at most
        // one.
        if (position < pictures.size) {
            BaseGlideApp.load(holder.itemView.context, pictures[position], iv)
            btnAdd.visibility = View.GONE
            btnDelete.visibility = View.VISIBLE
            btnDelete.setOnClickListener {
                // The delete handler uses the list captured at bind time and removes the picture
                // by its position.
                resetNotify(ArrayList(pictures.filterIndexed { i, _ -> i != position }))
            }
            // The click is cleared because a recycled holder may still carry the add cell's click.
            holder.itemView.setOnClickListener(null)
        } else {
            iv.setImageDrawable(null)
            btnAdd.visibility = View.VISIBLE
            btnDelete.visibility = View.GONE
            // Holders are reused, so the add cell clears the picture left by an earlier bind.
            holder.itemView.setOnClickListener { pickerClick(ArrayList(pictures)) }
        }
    }
}
