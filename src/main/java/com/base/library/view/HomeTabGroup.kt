package com.base.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A bottom tab bar: a row of HomeTabButtons (direct children or inside child layouts), one
 * checked at a time. Without one checked in the layout, the first starts checked.
 */
class HomeTabGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var listener: OnCheckedChangeListener? = null
    private val buttons = mutableListOf<HomeTabButton>()
    private var checkedIndex = -1

    interface OnCheckedChangeListener {
        /**
         * True stops the tab at [position] from being chosen (e.g. it needs a login first).
         */
        fun tabSelectEnable(position: Int): Boolean

        fun onSelect(index: Int, button: HomeTabButton)

        fun onUnSelect(index: Int, button: HomeTabButton)

        fun onReSelect(index: Int, button: HomeTabButton)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        collectButtons(true)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        collectButtons(false)
    }

    fun setOnChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /**
     * Checks the tab at [index] as a tap on it would ([checked] true), or unchecks it.
     */
    fun setHomeButtonCheck(index: Int, checked: Boolean) {
        if (index !in buttons.indices) return
        if (checked) {
            select(index)
        } else if (index == checkedIndex) {
            buttons[index].isChecked = false
            checkedIndex = -1
            listener?.onUnSelect(index, buttons[index])
        }
    }

    private fun select(index: Int) {
        val button = buttons[index]
        if (index == checkedIndex) {
            listener?.onReSelect(index, button)
            return
        }
        if (listener?.tabSelectEnable(index) == true) {
            // Taken elsewhere: the checked tab stays as it was.
            button.isChecked = false
            return
        }
        val old = checkedIndex
        if (old in buttons.indices) {
            buttons[old].isChecked = false
        }
        button.isChecked = true
        checkedIndex = index
        if (old in buttons.indices) listener?.onUnSelect(old, buttons[old])
        listener?.onSelect(index, button)
    }

    /**
     * [settle]: once inflated, leave exactly one tab checked.
     */
    private fun collectButtons(settle: Boolean) {
        buttons.clear()
        findButtons(this)
        buttons.forEachIndexed { index, button ->
            button.setOnClickListener { select(index) }
        }
        checkedIndex = buttons.indexOfFirst { it.isChecked }
        if (!settle) return
        if (checkedIndex == -1 && buttons.isNotEmpty()) {
            buttons[0].isChecked = true
            checkedIndex = 0
        }
        buttons.forEachIndexed { index, button -> if (index != checkedIndex) button.isChecked = false }
    }

    private fun findButtons(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is HomeTabButton) buttons.add(child) else if (child is ViewGroup) findButtons(child)
        }
    }
}
