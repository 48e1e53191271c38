/*
 * A full-width dialog at the bottom of the screen whose rows are built in code from a list of
 * strings. setMenus clears the earlier rows first, so a second call replaces the list. 取消 only
 * dismisses.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.utils.DisplayUtil
import com.dorreria.mall.R

/**
 * A list of choices at the bottom of the screen, with 取消 under it.
 */
class MenuDialog(context: Context) : Dialog(context) {
    private val menuLayout: LinearLayout

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.base_dialog_menu)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        menuLayout = findViewById<LinearLayout>(R.id.baseMenuLayout)!!
        findViewById<View>(R.id.baseMenuCancel)!!.setOnClickListener { dismiss() }
    }

    /**
     * Shows [menus]; tapping one passes its text to [onPick].
     */
    fun setMenus(menus: List<String>, onPick: (String) -> Unit): MenuDialog {
        menuLayout.removeAllViews()
        // A 1px grey line goes before every row but the first, so lines sit only between choices.
        menus.forEachIndexed { index, menu ->
            if (index > 0) {
                menuLayout.addView(View(context).apply { setBackgroundColor(0xFFE5E5E5.toInt()) },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
            }
            val item = TextView(context)
            item.text = menu
            item.gravity = Gravity.CENTER
            item.textSize = 16f
            item.setTextColor(0xFF333333.toInt())
            // The tap passes only the text and leaves the dialog open, so onPick must dismiss it;
            // two menus with the same text cannot be told apart.
            item.setOnClickListener { onPick(menu) }
            menuLayout.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(50f)))
        }
        return this
    }
}
