/*
 * Shows the app's launcher icon, label and version name, all read at runtime from the package
 * manager rather than from fixed text.
 */
package com.dorreria.mall.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dorreria.mall.R

/**
 * 关于: the app's name and version.
 */
class AboutUI : MallFullActionbarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_about)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "关于")
        titleHelper.setActionBarLine(true)
        findViewById<ImageView>(R.id.ivAboutIcon).setImageDrawable(applicationInfo.loadIcon(packageManager))
        findViewById<TextView>(R.id.tvAboutName).text = applicationInfo.loadLabel(packageManager)
        // A package without a versionName gives null here, and the next line then shows just 版本.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tvAboutVersion).text = "版本 ${version ?: ""}"
    }
}
