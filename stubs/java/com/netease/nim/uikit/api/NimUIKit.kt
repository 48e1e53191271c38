// Stands in for the NetEase IM UI kit (not served): instead of opening a chat, shows who it would be with.
package com.netease.nim.uikit.api

import android.content.Context
import android.widget.Toast
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

object NimUIKit {
    fun startChatUI(context: Context, type: SessionTypeEnum, account: String?, extension: HashMap<String, Any>) {
        Toast.makeText(context, "聊天：${account ?: ""}", Toast.LENGTH_SHORT).show()
    }
}
