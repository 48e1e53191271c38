package com.dorreria.mall.ui

import android.content.Context
import com.base.library.ui.WebUI

/**
 * A store's VR hall: its web page, shown in WebUI.
 */
class MallWebVrUI private constructor() {
    companion object {
        fun start(context: Context, title: String, url: String?) {
            WebUI.start(context, title, url)
        }
    }
}
