package com.base.library.config.glide

import android.support.v4.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry to Glide, bound to the lifecycle of what it is given.
 */
object GlideApp {
    @JvmStatic
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)
}
