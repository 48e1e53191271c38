/*
 * Renders advert groups with one layout per column count. getItemViewType returns columns, and
 * onCreateViewHolder maps 2 and 3 to their layouts and anything else to the single-picture one.
 * onBindViewHolder fills the matching image views, and bindAdvert loads each picture and
 * dispatches its taps by the advert's target.
 */
package com.jjl.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.AdvertGroupBean
import com.jjl.app.config.glide.BaseGlideApp
import com.dorreria.mall.R

/**
 * Advert groups, one row each of one, two or three pictures (the group's columns).
 */
class JiaJiaLeAdvertAdapter(context: Context) : BaseRecyclerAdapter<AdvertGroupBean.AdvertGroup>(context) {

    override fun getItemViewType(position: Int): Int {
        // A missing item or a null columns gives type 0, which falls to the one-picture layout.
        return getItem(position)?.columns ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val layout = when (viewType) {
            2 -> R.layout.item_advert_model2
            3 -> R.layout.item_advert_model3
            else -> R.layout.item_advert_model1
        }
        return RecyclerHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: AdvertGroupBean.AdvertGroup) {
        super.onBindViewHolder(holder, bean)
        // The same columns value chose the layout, so the image ids used here exist in the
        // inflated view. A columns of 1, 4 or null binds only the first advert.
        when (bean.columns) {
            2 -> {
                bindAdvert(holder, bean.getAdvert(0), R.id.ivAdvert2_1)
                bindAdvert(holder, bean.getAdvert(1), R.id.ivAdvert2_2)
            }
            3 -> {
                bindAdvert(holder, bean.getAdvert(0), R.id.ivAdvert3_1)
                bindAdvert(holder, bean.getAdvert(1), R.id.ivAdvert3_2)
                bindAdvert(holder, bean.getAdvert(2), R.id.ivAdvert3_3)
            }
            else -> bindAdvert(holder, bean.getAdvert(0), R.id.ivAdvert)
        }
    }

    /**
     * Link adverts open their page ("verlink" only for a signed-in member); the shell knows no
     * module screens, so other targets only show the picture.
     */
    private fun bindAdvert(holder: RecyclerHolder, advert: AdvertGroupBean.Advert?, id: Int) {
        val iv = holder.itemView.findViewById<ImageView>(id)
        BaseGlideApp.load(holder.itemView.context, advert?.icon, iv)
        iv.setOnClickListener {
            val app = JiaJiaLeApplication.getInstance()
            // bannerClick ignores an empty url, so a link advert without a url does nothing when
            // tapped.
            when (advert?.target) {
                "link" -> app.bannerClick(it.context, advert.url)
                "verlink" -> if (JiaJiaLeApplication.isLogin()) app.bannerClick(it.context, advert.url) else app.toLogin(null)
            }
        }
    }
}
