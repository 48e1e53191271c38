/*
 * Wraps the title bar views found under root: back button, title text, underline and bar
 * background. The title and the default back arrow share one color, chosen by lightMode; each
 * setter that changes lightMode or defaultBackIcon calls applyColors again, and init applies the
 * starting dark color before any setter runs.
 */
package com.base.library.ui

import android.app.Activity
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorreria.mall.R

/**
 * The title bar of a FullActionBarUI.
 */
class TitleHelper(private val activity: Activity, root: View) {
    /**
     * Each of these ids must exist under root; the !! throws at construction when one is missing.
     */
    private val titleBar: View = root.findViewById<View>(R.id.baseTitleBar)!!
    private val btnBack: ImageView = root.findViewById<ImageView>(R.id.baseBtnBack)!!
    private val tvTitle: TextView = root.findViewById<TextView>(R.id.baseTvTitle)!!
    private val actionBarLine: View = root.findViewById<View>(R.id.baseActionBarLine)!!
    /**
     * Cleared for good once showBack gets a nonzero icon; from then on the back image is never
     * tinted.
     */
    private var defaultBackIcon = true
    private var lightMode = false

    init {
        // Back goes through the activity's onBackPressed, so an override there (like WebUI's
        // history step) also handles this button.
        btnBack.setOnClickListener { activity.onBackPressed() }
        applyColors()
    }

    /**
     * The back button; [iconRes] 0 keeps the default arrow.
     */
    fun showBack(show: Boolean, @DrawableRes iconRes: Int) {
        btnBack.visibility = if (show) View.VISIBLE else View.GONE
        if (iconRes != 0) {
            defaultBackIcon = false
            btnBack.setImageResource(iconRes)
        }
        applyColors()
    }

    fun showTitle(show: Boolean, title: String?) {
        tvTitle.visibility = if (show) View.VISIBLE else View.GONE
        tvTitle.text = title
    }

    fun showTitle(show: Boolean, @StringRes titleRes: Int) {
        showTitle(show, activity.getString(titleRes))
    }

    /**
     * The thin line under the bar.
     */
    fun setActionBarLine(show: Boolean) {
        actionBarLine.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Light mode: white title and arrow, for a dark bar; otherwise dark ones, for a light bar.
     */
    fun setLightMode(light: Boolean) {
        lightMode = light
        applyColors()
    }

    fun setBackgroundColor(color: Int) {
        titleBar.setBackgroundColor(color)
    }

    private fun applyColors() {
        // Dark mode uses opaque gray 0xFF333333; toInt keeps the bits as a negative ARGB int.
        val color = if (lightMode) Color.WHITE else 0xFF333333.toInt()
        tvTitle.setTextColor(color)
        if (defaultBackIcon) btnBack.setColorFilter(color) else btnBack.clearColorFilter()
    }
}
