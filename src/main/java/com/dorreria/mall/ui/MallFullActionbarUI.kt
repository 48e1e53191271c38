package com.dorreria.mall.ui

import com.base.library.ui.FullActionBarUI

/**
 * Base of the mall's screens with a title bar (titleHelper: back, title, bar line).
 */
open class MallFullActionbarUI : FullActionBarUI()
