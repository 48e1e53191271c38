// Stands in for the ConvenientBanner library (not served): builds and fills the view of one banner page.
package com.bigkoo.convenientbanner.holder

import android.content.Context
import android.view.View

interface Holder<in T> {
    fun createView(context: Context): View

    fun updateUI(context: Context, position: Int, data: T)
}
