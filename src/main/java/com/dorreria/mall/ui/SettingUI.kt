package com.dorreria.mall.ui

import android.os.Bundle
import android.widget.TextView
import com.dorreria.mall.R

class SettingUI : MallFullActionbarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_setting)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_setting_title)
        titleHelper.setActionBarLine(true)
        // Only the about entry gets a click handler in this screen; it opens AboutUI.
        findViewById<TextView>(R.id.btnAbout).setOnClickListener { openUI(AboutUI::class.java) }
    }
}
