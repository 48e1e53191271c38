package com.dorreria.mall.fragment

import android.content.Context
import android.view.View
import com.base.library.ui.WebUI
import com.jjl.app.JiaJiaLeApplication
import com.dorreria.mall.bean.MallAServiceHomeBean
import com.dorreria.mall.ui.CommodityDetailsUI
import com.dorreria.mall.ui.MallHomeUI
import com.dorreria.mall.ui.ServiceMarketDiningRoomUI
import com.dorreria.mall.ui.StoreDetailsUILIn

/**
 * Opens the screen chosen by the ad's target. A target not listed below does nothing.
 */
class AdvertClickListener(
    private val adapter: MallHomeIndexFm.AdvertAdapter,
    private val advert: MallAServiceHomeBean.Ad?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null ad makes the click a no-op.
        val item = advert ?: return
        // Every branch casts the fragment's context, which throws if the fragment is detached.
        // "style" also needs the host to be MallHomeUI. A null moduleCode or name is passed as "".
        when (item.target) {
            // 模块跳转
            "module" -> ServiceMarketDiningRoomUI.startUI(adapter.fragment.context as Context, item.name, item.moduleCode ?: "", 0)
            // 打开网页
            "link" -> WebUI.start(adapter.fragment.context as Context, "详情", item.url)
            // 商品详情
            "open" -> CommodityDetailsUI.start(adapter.fragment.context as Context, item.code)
            // 商铺详情
            "store" -> StoreDetailsUILIn.start(adapter.fragment.context as Context, item.code)
            // 选中风格
            "style" -> (adapter.fragment.context as MallHomeUI).setTopSelect(item.name ?: "")
            // 已登录则打开网页，否则去登录
            "verlink" -> if (JiaJiaLeApplication.isLogin()) {
                WebUI.start(adapter.fragment.context as Context, "详情", item.url)
            } else {
                JiaJiaLeApplication.getInstance().toLogin(null)
            }
        }
    }
}
