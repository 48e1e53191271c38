package com.jjl.app.fm

import android.view.View
import com.base.library.fragment.BaseFm
import com.jjl.app.ui.JiaJiaLeFullUI

/**
 * Base of the app's tab pages.
 */
abstract class JiaJiaLeFm : BaseFm() {

    /** The host screen's more menu on [view]: see JiaJiaLeFullUI.initMoreClick. */
    fun initMoreClick(view: View, share: Boolean, message: Boolean) {
        (activity as? JiaJiaLeFullUI)?.initMoreClick(view, share, message)
    }
}
