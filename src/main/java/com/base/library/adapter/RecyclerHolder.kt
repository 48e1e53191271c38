/*
 * Wraps one list row and finds its child views by id, caching each in a SparseArray so repeated
 * binds skip the view-tree search; the setters return the holder so calls chain.
 */
package com.base.library.adapter

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

open class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            // An id absent from the row throws at once, naming its resource, instead of handing
            // back null.
            view = itemView.findViewById<View>(id)
                ?: throw IllegalArgumentException("No view ${itemView.resources.getResourceName(id)} in this item")
            views.put(id, view)
        }
        return view as T
    }

    fun setText(id: Int, text: CharSequence?): RecyclerHolder {
        getView<TextView>(id).text = text
        return this
    }

    fun setImageRes(id: Int, resId: Int): RecyclerHolder {
        getView<ImageView>(id).setImageResource(resId)
        return this
    }
}
