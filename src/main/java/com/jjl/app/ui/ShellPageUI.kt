/*
 * Base screen: onCreate inflates layout (shell_ui_page by default), sets the day status bar and
 * title bar, shows title and makes back finish. Subclasses call super.onCreate before finding
 * their own views.
 */
package com.jjl.app.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.base.library.ui.FullUI
import com.dorreria.mall.R

/**
 * A shell screen with a title bar.
 */
open class ShellPageUI(private val title: String, private val layout: Int = R.layout.shell_ui_page) : FullUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        setDayStatus()
        initStatusBarHeight(findViewById<FrameLayout>(R.id.shellTitleLayout))
        findViewById<TextView>(R.id.shellTvTitle).text = title
        findViewById<View>(R.id.shellBtnBack).setOnClickListener { finish() }
    }
}
