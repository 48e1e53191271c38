package com.dorreria.mall.fragment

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
        // Every branch uses the fragment's context, which is still the last host screen once the
        // fragment is detached. "style" needs that host to be MallHomeUI, or its cast throws. A
        // null moduleCode or name is passed as "".
        when (item.target) {
            // 模块跳转
            "module" -> ServiceMarketDiningRoomUI.startUI(adapter.fragment.context, item.name, item.moduleCode ?: "", 0)
            // 打开网页
            "link" -> WebUI.start(adapter.fragment.context, "详情", item.url)
            // 商品详情
            "open" -> CommodityDetailsUI.start(adapter.fragment.context, item.code)
            // 商铺详情
            "store" -> StoreDetailsUILIn.start(adapter.fragment.context, item.code)
            // 选中风格
            "style" -> (adapter.fragment.context as MallHomeUI).setTopSelect(item.name ?: "")
            // 已登录则打开网页，否则去登录
            "verlink" -> if (JiaJiaLeApplication.isLogin()) {
                WebUI.start(adapter.fragment.context, "详情", item.url)
            } else {
                JiaJiaLeApplication.getInstance().toLogin(null)
            }
        }
    }
}
