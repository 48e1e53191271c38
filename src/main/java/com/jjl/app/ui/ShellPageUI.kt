package com.jjl.app.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.base.library.ui.FullUI
import com.dorreria.mall.R

/**
 * A shell screen with a title bar; the member screens below are filled by later work.
 */
open class ShellPageUI(private val title: String) : FullUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shell_ui_page)
        setDayStatus()
        initStatusBarHeight(findViewById<FrameLayout>(R.id.shellTitleLayout))
        findViewById<TextView>(R.id.shellTvTitle).text = title
        findViewById<View>(R.id.shellBtnBack).setOnClickListener { finish() }
    }
}

/** 消息中心 */
class MessageUI : ShellPageUI("消息中心")

/** 收货地址 */
class AddressListUI : ShellPageUI("收货地址")

/** 个人资料 */
class UserInfoUI : ShellPageUI("个人资料")

/** 账户信息 */
class UserSettingUI : ShellPageUI("账户信息")

/** 账户与安全 */
class SecuritySettingUI : ShellPageUI("账户与安全")
