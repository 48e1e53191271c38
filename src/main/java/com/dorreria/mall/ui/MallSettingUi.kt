/*
 * Shows the mall settings screen with the night status style, where the other mall screens here
 * set the day style.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dorreria.mall.R

class MallSettingUi : MallFullActionbarUI() {
    companion object {
        fun start(context: Context?) {
            // A null context makes this do nothing.
            context?.startActivity(Intent(context, MallSettingUi::class.java))
        }
    }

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
