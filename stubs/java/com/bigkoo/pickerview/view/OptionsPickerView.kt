// Stands in for the Android-PickerView library (not served): one to three columns of options, confirmed with 确定.
package com.bigkoo.pickerview.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.model.IPickerViewData

/**
 * Shows one NumberPicker for each non-empty option list in a dialog at the bottom, under a
 * 取消/title/确定 bar. setNPicker drops the built dialog, so the next show uses the new lists. 确定
 * dismisses the dialog and reports each picker's index, or 0 for a column that does not exist.
 */
class OptionsPickerView<T>(private val builder: OptionsPickerBuilder) : BasePickerView(builder.context) {
    private var columns: List<List<T>> = emptyList()
    private val pickers = mutableListOf<NumberPicker>()

    /**
     * One column of options.
     */
    fun setPicker(options1: List<T>) {
        setNPicker(options1, null, null)
    }

    /**
     * Up to three independent columns; a null or empty list leaves its column out.
     */
    fun setNPicker(options1: List<T>, options2: List<T>?, options3: List<T>?) {
        columns = listOfNotNull(options1, options2, options3).filter { it.isNotEmpty() }
        resetContent()
    }

    override fun createContentView(): View {
        val context = builder.context
        val density = context.resources.displayMetrics.density
        val padding = (15 * density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val bar = LinearLayout(context)
        bar.gravity = Gravity.CENTER_VERTICAL
        val cancel = barText("取消")
        cancel.setOnClickListener { dismiss() }
        val title = barText(builder.title ?: "")
        title.gravity = Gravity.CENTER
        val confirm = barText("确定")
        confirm.setOnClickListener { v ->
            dismiss()
            builder.listener.onOptionsSelect(selected(0), selected(1), selected(2), v)
        }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(confirm)
        root.addView(bar)

        pickers.clear()
        val wheels = LinearLayout(context)
        wheels.setPadding(padding, 0, padding, padding)
        for (column in columns) {
            val picker = NumberPicker(context)
            picker.minValue = 0
            picker.maxValue = column.size - 1
            picker.displayedValues = column.map { textOf(it) }.toTypedArray()
            picker.wrapSelectorWheel = false
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            pickers.add(picker)
            wheels.addView(picker, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(wheels)
        return root
    }

    private fun barText(text: String): TextView {
        val view = TextView(builder.context)
        val padding = (15 * builder.context.resources.displayMetrics.density).toInt()
        view.text = text
        view.textSize = 16f
        view.setTextColor(Color.DKGRAY)
        view.setPadding(padding, padding, padding, padding)
        return view
    }

    private fun selected(column: Int): Int = if (column < pickers.size) pickers[column].value else 0

    private fun textOf(item: T): String = if (item is IPickerViewData) item.getPickerViewText() else item.toString()
}
