// Stands in for the Android-PickerView library (not served): a picker shown as a dialog at the bottom of the screen.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

abstract class BasePickerView(val context: Context) {
    private var dialog: Dialog? = null

    /**
     * The picker's content, built on the first show.
     */
    protected abstract fun createContentView(): View

    open fun show() {
        if (dialog == null) {
            dialog = Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(createContentView())
                window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                window?.setGravity(Gravity.BOTTOM)
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        dialog!!.show()
    }

    /**
     * Drops the built content, so the next show builds it again from the current options.
     */
    protected fun resetContent() {
        dialog?.dismiss()
        dialog = null
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
