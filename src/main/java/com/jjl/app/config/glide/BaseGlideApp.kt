package com.jjl.app.config.glide

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Image loading for the pages (Glide). A null url clears the image (or shows the placeholder).
 */
object BaseGlideApp {

    fun load(context: Context?, url: String?, imageView: ImageView) {
        load(context, url, imageView, RequestOptions())
    }

    fun loadCircle(context: Context?, url: String?, imageView: ImageView) {
        load(context, url, imageView, RequestOptions.circleCropTransform())
    }

    /** Round, with a grey disc while loading and when there is no avatar. */
    fun loadCircleAvatar(context: Context?, url: String?, imageView: ImageView) {
        val avatar = ColorDrawable(Color.LTGRAY)
        load(context, url, imageView, RequestOptions.circleCropTransform().placeholder(avatar).error(avatar).fallback(avatar))
    }

    /** Rounded corners of [radius] dp. */
    fun loadRound(context: Context?, url: String?, imageView: ImageView, radius: Float = 5f) {
        val px = Math.max(1, (radius * imageView.resources.displayMetrics.density).toInt())
        load(context, url, imageView, RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(px))))
    }

    private fun load(context: Context?, url: String?, imageView: ImageView, options: RequestOptions) {
        Glide.with(context ?: imageView.context).load(url).apply(options).into(imageView)
    }
}
