/*
 * A bottom-anchored, full-width sheet that offers two pay modes for one payment. show(paymentId)
 * stores the id and opens the sheet. A mode button closes the sheet and passes the activity, the
 * mode string and the stored id to PayChannel.pay, whose paid flag and message become a short
 * toast.
 */
package com.dorreria.mall.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import com.jjl.app.pay.PayChannel
import com.dorreria.mall.R

/**
 * Lists the pay modes for one payment; the picked mode goes to the payment channel and its
 * answer is shown as a toast.
 */
class PayModeDialog(private val activity: Activity) : Dialog(activity) {
    /**
     * Only show(paymentId) sets this; calling the plain show() keeps whatever value it held
     * before.
     */
    private var paymentId: String = ""

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.mall_dialog_pay_mode)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.btnPayWeChat).setOnClickListener { pay("wechat") }
        findViewById<TextView>(R.id.btnPayAliPay).setOnClickListener { pay("alipay") }
        findViewById<View>(R.id.btnPayCancel).setOnClickListener { dismiss() }
    }

    fun show(paymentId: String) {
        this.paymentId = paymentId
        show()
    }

    private fun pay(mode: String) {
        // The sheet closes before the payment starts, so its buttons cannot be tapped again while
        // the channel works.
        dismiss()
        PayChannel.pay(activity, mode, paymentId) { paid, msg ->
            val text = if (paid) "支付成功" else "支付未完成：$msg"
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
        }
    }
}
