package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.dorreria.mall.R

/**
 * A spinner with a message over the screen while work runs.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    private val tvMessage: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.base_dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvMessage = findViewById<TextView>(R.id.baseTvLoading)!!
    }

    /**
     * The text under the spinner; null shows the default.
     */
    fun setMessage(message: String?) {
        tvMessage.text = message ?: "加载中..."
    }

    /**
     * Removes the cancel listener, so a later cancel() runs nothing.
     */
    fun resetCancelListener() {
        setOnCancelListener(null)
    }
}
