package com.base.library

import android.content.Context
import android.support.annotation.StringRes
import android.view.View
import android.widget.Toast
import com.base.library.bean.BaseBean
import com.base.library.config.OnMultiClickListener

/**
 * The text to show for a failed request: the server's message when the response parsed,
 * otherwise the network failure text HttpManager passed back as [json].
 */
fun Context?.getError(json: String?, bean: BaseBean?): String {
    if (bean != null) {
        val message = bean.message
        return when {
            !message.isNullOrEmpty() -> message
            bean.httpCheck() -> "暂无数据"
            else -> "请求失败"
        }
    }
    val text = json?.trim()
    return when {
        text.isNullOrEmpty() -> "网络异常，请稍后重试"
        text.startsWith("{") || text.startsWith("[") -> "数据解析失败"
        else -> text
    }
}

@JvmName("getErrorOf")
fun getError(context: Context?, json: String?, bean: BaseBean?): String = context.getError(json, bean)

/**
 * Shows [getError] as a toast.
 */
fun Context?.showError(json: String?, bean: BaseBean?) {
    showToast(getError(json, bean))
}

@JvmName("showErrorOf")
fun showError(context: Context?, json: String?, bean: BaseBean?) = context.showError(json, bean)

fun Context?.showToast(message: CharSequence?) {
    if (this == null || message.isNullOrEmpty()) return
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context?.showToast(@StringRes resId: Int) {
    if (this == null) return
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastOf")
fun showToast(context: Context?, message: CharSequence?) = context.showToast(message)

/**
 * A click that ignores repeated taps within a short time.
 */
fun View.setMultipleClick(click: (View) -> Unit) {
    setOnClickListener(OnMultiClickListener(click))
}

/**
 * An 11-digit mainland mobile number.
 */
fun CharSequence?.isMobile(): Boolean = this != null && Regex("^1[3-9]\\d{9}$").matches(this.trim())
