// Stands in for the sign-in service (not rebuilt): it only tells the user that signing in is needed.
package com.jjl.app.login

import android.content.Context
import android.widget.Toast

object LoginService {
    @JvmStatic
    fun start(context: Context, msg: String?) {
        Toast.makeText(context, if (msg.isNullOrEmpty()) "请登录" else msg, Toast.LENGTH_SHORT).show()
    }
}
