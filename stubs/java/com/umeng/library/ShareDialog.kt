// Stands in for the share service (Umeng share panel): shows what would be shared instead of sending it.
package com.umeng.library

import android.app.Activity
import android.app.AlertDialog

class ShareDialog(
    private val activity: Activity,
    val title: String?,
    val content: String?,
    val url: String?
) {
    fun show() {
        val text = listOfNotNull(title, content, url).filter { it.isNotEmpty() }.joinToString("\n")
        AlertDialog.Builder(activity)
            .setTitle("分享")
            .setMessage(text)
            .setPositiveButton("关闭", null)
            .show()
    }
}
