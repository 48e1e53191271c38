/*
 * A dialog 80% of the screen wide with a message and two buttons. The button listeners set in init
 * read fields that the setters replace, so the setters work in any order, before or after show.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.dorreria.mall.R

/**
 * A message with 取消 and 确定 buttons. Every setter returns the dialog, for chaining.
 */
class MessageDialog(context: Context) : Dialog(context) {
    private val tvMessage: TextView
    private val btnCancel: TextView
    private val btnConfirm: TextView
    private val buttonLine: View
    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null
    private var dismissOnConfirm = true

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.base_dialog_message)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        tvMessage = findViewById<TextView>(R.id.baseTvMessage)!!
        btnCancel = findViewById<TextView>(R.id.baseBtnCancel)!!
        btnConfirm = findViewById<TextView>(R.id.baseBtnConfirm)!!
        buttonLine = findViewById<View>(R.id.baseButtonLine)!!
        // With dismissOnConfirm the dialog is dismissed before the caller's listener runs; when it
        // is false the dialog stays shown and the listener must close it.
        btnConfirm.setOnClickListener {
            if (dismissOnConfirm) dismiss()
            confirmListener?.onClick(it)
        }
        // The cancel button always dismisses; a back-press cancel does not run cancelListener,
        // which hangs only on the button.
        btnCancel.setOnClickListener {
            dismiss()
            cancelListener?.onClick(it)
        }
    }

    fun setMessage(message: String?): MessageDialog {
        tvMessage.text = message
        return this
    }

    /**
     * Also restores the 确定 text and dismiss-on-confirm, undoing an earlier three-argument call.
     */
    fun setConfirmClick(listener: View.OnClickListener?): MessageDialog = setConfirmClick(listener, "确定", true)

    /**
     * [dismiss] false keeps the dialog open after 确定 (the caller closes it).
     */
    fun setConfirmClick(listener: View.OnClickListener?, text: String, dismiss: Boolean): MessageDialog {
        confirmListener = listener
        btnConfirm.text = text
        dismissOnConfirm = dismiss
        return this
    }

    fun setCancelClick(listener: View.OnClickListener?): MessageDialog {
        cancelListener = listener
        return this
    }

    /**
     * Only 确定, and the dialog cannot be cancelled by back.
     */
    fun setNoCancelStyle(): MessageDialog {
        // The divider line is hidden along with the cancel button; setCancelable(false) also
        // blocks taps outside the dialog.
        btnCancel.visibility = View.GONE
        buttonLine.visibility = View.GONE
        setCancelable(false)
        return this
    }
}
