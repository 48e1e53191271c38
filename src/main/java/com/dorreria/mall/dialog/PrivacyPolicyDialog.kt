/*
 * A consent dialog built from the shared privacy layout that the user cannot cancel away. Its
 * title and button labels are set in code. Each button first closes the dialog and then reports
 * the choice through the callback. setTvMsg() fills in the message and returns the dialog, so it
 * can be chained before show().
 */
package com.dorreria.mall.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.dorreria.mall.R

/**
 * Asks the user to accept the privacy policy. The callback answers "1" when the user declines
 * (the caller then shows PrivacyPolicyNextDialog) and "2" when the user accepts.
 */
class PrivacyPolicyDialog(context: Context, private val callback: (String) -> Unit) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.mall_dialog_privacy_policy)
        // Back presses and outside taps cannot close it, so the user has to press one of the two
        // buttons.
        setCancelable(false)
        // The width is 85% of the screen width, e.g. a 1080-pixel screen gives a 918-pixel dialog;
        // the height follows the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tvPolicyTitle).text = "用户协议与隐私政策"
        findViewById<TextView>(R.id.btnPolicyCancel).text = "不同意"
        findViewById<TextView>(R.id.btnPolicyConfirm).text = "同意"
        findViewById<TextView>(R.id.btnPolicyCancel).setOnClickListener {
            dismiss()
            callback("1")
        }
        findViewById<TextView>(R.id.btnPolicyConfirm).setOnClickListener {
            dismiss()
            callback("2")
        }
    }

    fun setTvMsg(): PrivacyPolicyDialog {
        findViewById<TextView>(R.id.tvPolicyMsg).text = "欢迎使用本应用！在使用前，请仔细阅读《用户协议》和《隐私政策》。" +
                "我们会在您同意后收集为您提供服务所需的信息（如位置、存储、设备信息），用于定位城市、展示附近的市场与店铺，" +
                "并严格保护您的个人信息。点击“同意”即表示您已阅读并同意上述协议。"
        return this
    }
}
