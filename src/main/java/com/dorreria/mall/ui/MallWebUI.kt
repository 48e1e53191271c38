package com.dorreria.mall.ui

import android.content.Context
import android.util.Base64
import com.base.library.ui.WebUI

/**
 * The mall's web pages, shown in WebUI. type "0": url is the page's address; any other type:
 * url carries the page's HTML.
 */
class MallWebUI private constructor() {
    companion object {
        fun start(context: Context, title: String, url: String?, type: String) {
            val page = if (type == "0" || url == null) url
            else "data:text/html;charset=utf-8;base64," + Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP)
            WebUI.start(context, title, page)
        }
    }
}
