package com.dorreria.estate.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import com.dorreria.estate.bean.FilterBean

/**
 * One choice among the options of a filter item; the chosen option goes to [onChoose].
 */
class EstateSingleDialog(private val context: Context, private val onChoose: (FilterBean.Option) -> Unit) {

    private var title: String? = null
    private var options: List<FilterBean.Option> = emptyList()
    private var selected: FilterBean.Option? = null

    fun setData(title: String, item: FilterBean.Filter, selected: FilterBean.Option?) {
        this.title = title
        this.options = item.items ?: emptyList()
        this.selected = selected
    }

    fun show() {
        val texts = options.map { it.text ?: "" }.toTypedArray()
        // The last chosen option stays checked when the dialog opens again.
        val checked = options.indexOfFirst { it.value == selected?.value }
        AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(texts, checked) { dialog, which ->
                    selected = options[which]
                    dialog.dismiss()
                    onChoose.invoke(options[which])
                }
                .show()
    }
}
