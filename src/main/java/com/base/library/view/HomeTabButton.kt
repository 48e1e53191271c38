package com.base.library.view

import android.content.Context
import android.support.v7.widget.AppCompatRadioButton
import android.util.AttributeSet
import android.view.Gravity
import com.dorreria.mall.R

/**
 * One tab of a HomeTabGroup: text with its icon (e.g. android:drawableTop) in a checked or
 * unchecked state. The group decides when it is checked.
 */
class HomeTabButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    init {
        buttonDrawable = null
        gravity = Gravity.CENTER
    }

    override fun toggle() {
        // A tap goes to the group's click handling instead.
    }
}
