/*
 * Converts dp to pixels by system density, adding 0.5 to round.
 */
package com.base.library.utils

import android.content.res.Resources

object DisplayUtil {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
