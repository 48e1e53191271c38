/*
 * A second consent dialog that the user cannot cancel away, reusing the privacy layout with its
 * own title, labels and message. The cancel button closes the dialog and finishes the opening
 * activity. The confirm button closes it and runs the callback, so the caller can lead back to the
 * agreement.
 */
package com.dorreria.mall.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.dorreria.mall.R

/**
 * Shown after the policy was declined: "查看协议" leads back (callback), "退出应用" closes the
 * screen that opened it.
 */
class PrivacyPolicyNextDialog(context: Context, private val callback: () -> Unit) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.mall_dialog_privacy_policy)
        setCancelable(false)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tvPolicyTitle).text = "温馨提示"
        findViewById<TextView>(R.id.btnPolicyCancel).text = "退出应用"
        findViewById<TextView>(R.id.btnPolicyConfirm).text = "查看协议"
        findViewById<TextView>(R.id.btnPolicyCancel).setOnClickListener {
            dismiss()
            (context as? Activity)?.finish()
        }
        findViewById<TextView>(R.id.btnPolicyConfirm).setOnClickListener {
            dismiss()
            callback()
        }
    }

    /**
     * This returns the dialog itself, so the message can be set in the same chain as the
     * constructor and show().
     */
    fun setTvMsg(): PrivacyPolicyNextDialog {
        findViewById<TextView>(R.id.tvPolicyMsg).text = "需要您同意《用户协议》和《隐私政策》后，我们才能继续为您提供服务。" +
                "若不同意，将无法使用本应用。"
        return this
    }
}
