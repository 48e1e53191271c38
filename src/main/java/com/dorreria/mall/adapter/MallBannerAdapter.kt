/*
 * Supplies the banner with one holder per page. Each holder builds a center-cropped ImageView
 * once. On every update it loads the banner's picture and makes a tap pass the banner's link to
 * the application's bannerClick.
 */
package com.dorreria.mall.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.config.glide.BaseGlideApp
import com.dorreria.mall.bean.BannerBean

/**
 * Builds the banner pages: the banner's picture; a tap opens its link.
 */
class MallBannerAdapter(private val context: Context) : CBViewHolderCreator<BannerBean.Banner?> {

    override fun createHolder(): Holder<BannerBean.Banner?> = BannerHolder()

    inner class BannerHolder : Holder<BannerBean.Banner?> {
        private lateinit var imageView: ImageView

        override fun createView(context: Context): View {
            imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            return imageView
        }

        override fun updateUI(context: Context, position: Int, data: BannerBean.Banner?) {
            // The picture loads with the adapter's context, while the tap uses the context passed
            // to updateUI; a null banner loads a null picture and sends a null link.
            BaseGlideApp.load(this@MallBannerAdapter.context, data?.picture, imageView)
            imageView.setOnClickListener {
                JiaJiaLeApplication.getInstance().bannerClick(context, data?.link)
            }
        }
    }
}
