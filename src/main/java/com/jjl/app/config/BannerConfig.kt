package com.jjl.app.config

import com.bigkoo.convenientbanner.ConvenientBanner

/**
 * The app's banner setup: page dots from [indicator] (unselected, selected).
 */
fun <T> ConvenientBanner<T>.defaultInit(indicator: IntArray): ConvenientBanner<T> {
    return setPageIndicator(indicator)
}
