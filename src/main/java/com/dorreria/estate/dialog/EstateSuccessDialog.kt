package com.dorreria.estate.dialog

import android.content.Context
import android.support.v7.app.AlertDialog

/**
 * Tells that a request was sent; [onClose] runs when it is closed.
 */
class EstateSuccessDialog(context: Context, onClose: () -> Unit) : AlertDialog(context) {
    init {
        setTitle("提交成功")
        setMessage("我们会尽快与您联系")
        setCancelable(false)
        setButton(BUTTON_POSITIVE, "确定") { dialog, _ -> dialog.dismiss() }
        setOnDismissListener { onClose.invoke() }
    }
}
