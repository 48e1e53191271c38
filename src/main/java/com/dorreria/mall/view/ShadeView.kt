/*
 * Stacks three centred ImageViews in a FrameLayout: background first, transparent layer next and
 * default image on top, in the order they are added. The three drawables and the background's
 * maximum size come from the ShadeView styleable attributes. setAlpha then resizes the background
 * and sets the image alpha on each layer.
 */
package com.dorreria.mall.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import com.dorreria.mall.R

class ShadeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val bgImageView: ImageView
    private val transparentImageView: ImageView
    val defaultImageView: ImageView
    /**
     * These max sizes are in pixels and default to 0 when the attribute is not set.
     */
    var bgMaxWidth = 0
    var bgMaxHeight = 0

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ShadeView)
        val backgroundSrc = array.getDrawable(R.styleable.ShadeView_backgroundSrc)
        val defaultSrc = array.getDrawable(R.styleable.ShadeView_defaultSrc)
        val transparentSrc = array.getDrawable(R.styleable.ShadeView_transparentSrc)
        bgMaxWidth = array.getDimensionPixelSize(R.styleable.ShadeView_maxWidth, 0)
        bgMaxHeight = array.getDimensionPixelSize(R.styleable.ShadeView_maxHeight, 0)
        // The TypedArray is recycled only after every attribute has been read from it.
        array.recycle()
        bgImageView = ImageView(context).also {
            it.maxWidth = bgMaxWidth
            it.maxHeight = bgMaxHeight
            addView(
                it, LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
        transparentImageView = ImageView(context).apply {
            addView(
                this, LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
        defaultImageView = ImageView(context).apply {
            addView(
                this, LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
        bgImageView.setImageDrawable(backgroundSrc)
        defaultImageView.setImageDrawable(defaultSrc)
        transparentImageView.setImageDrawable(transparentSrc)
    }

    fun setAlpha(defaultAlpha: Int, transparentAlpha: Int, bgWidth: Int, bgHeight: Int) {
        // These sizes are written into the background's FrameLayout params in pixels.
        bgImageView.layoutParams.width = bgWidth
        bgImageView.layoutParams.height = bgHeight
        // Assigning the params back makes the view apply the new width and height.
        bgImageView.layoutParams = bgImageView.layoutParams
        // The background and the transparent layer share one alpha value, while the default image
        // gets its own; ImageView image alpha runs from 0 to 255.
        bgImageView.setImageAlpha(transparentAlpha)
        defaultImageView.setImageAlpha(defaultAlpha)
        transparentImageView.setImageAlpha(transparentAlpha)
    }
}
