package com.jjl.app.ui

import android.app.Activity
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import com.base.library.ui.FullUI
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jjl.app.JiaJiaLeApplication
import com.umeng.library.ShareDialog

/**
 * Base of the app's full-screen home screens: the more menu and sharing.
 */
open class JiaJiaLeFullUI : FullUI() {

    /** The more menu's 分享 entry; screens with something to share override it. */
    open fun shareClick() {
        Toast.makeText(this, "暂无可分享的内容", Toast.LENGTH_SHORT).show()
    }

    /**
     * Tapping [view] opens the more menu: 分享 (when [share], calls shareClick) and 消息 (when [message],
     * opens the message centre).
     */
    fun initMoreClick(view: View, share: Boolean, message: Boolean) {
        view.setOnClickListener {
            val menu = PopupMenu(this, view)
            if (share) menu.menu.add(0, 1, 0, "分享")
            if (message) menu.menu.add(0, 2, 1, "消息")
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> shareClick()
                    2 -> JiaJiaLeApplication.getInstance().openMessageUI(this)
                }
                true
            }
            menu.show()
        }
    }

    /**
     * Hands [shareInfo] (a bean with the fields title, content and url) to the share service.
     */
    fun showShareDialog(activity: Activity, shareInfo: Any) {
        val json = Gson().toJsonTree(shareInfo)
        val info = if (json.isJsonObject) json.asJsonObject else JsonObject()
        fun field(key: String): String? = info.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        ShareDialog(activity, field("title"), field("content"), field("url")).show()
    }
}
