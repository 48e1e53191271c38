/*
 * Shows a pull-to-refresh list of service markets near the device's stored location and lets the
 * user open a market's details or navigate to it with an installed map app. onCreate sets up the
 * list, its dividers, the empty view and the pull listener, then starts a refresh. The listener
 * passes each load request to getMarketList, which posts the coordinates and either fills the
 * adapter or reports an error back to pullView. The inner Adapter binds each market and sends
 * distance taps to showGpsMenuDialog and row taps to the detail screen.
 */
package com.dorreria.mall.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.MapFactory
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.dialog.MenuDialog
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.showError
import com.base.library.showToast
import com.base.library.setMultipleClick
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.config.glide.BaseGlideApp
import com.shihang.pulltorefresh.PullRecyclerView
import com.dorreria.mall.R
import com.dorreria.mall.bean.ServiceMarketBean
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.ui_service_market.*

class ServiceMarketUI : MallFullActionbarUI() {
    // Assigned in onCreate before pullView gets it, so the request callback can use it without a
    // null check.
    private lateinit var adapter: Adapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_service_market)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "服务市场")
        titleHelper.setActionBarLine(true)
        // The pixel values feed LinearDecoration: 15dp left, right and bottom borders, a 12dp top
        // border and a 19dp gap between items.
        val defaultPadding = DisplayUtil.dp2px(15F)
        val topPadding = DisplayUtil.dp2px(12F)
        val vPadding = DisplayUtil.dp2px(19F)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
                LinearDecoration(this).footerLine(true)
                        .setBorder(defaultPadding, topPadding, defaultPadding, defaultPadding)
                        .setDivider(vPadding))
        pullView.setPullEnable(true, false)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                getMarketList(isRefresh, page)
            }
        })
        adapter = Adapter()
        // Inflated with attachToRoot false so pullView decides where the "no data" view goes when
        // the adapter is empty.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无数据"
        pullView.setAdapter(adapter, emptyView)
        pullView.pullRefreshing(true)
    }

    // Offers only the map apps that MapFactory reports for this device. If it finds none, a toast
    // is shown and no dialog opens.
    internal fun showGpsMenuDialog(bean: ServiceMarketBean.ServiceMarket?) {
        val list = MapFactory.getMapApks(this)
        if (list.isEmpty()) {
            showToast(this, "没有可导航软件")
            return
        }

        val dialog = MenuDialog(this)
        // Destination is passed as "lng,lat"
        dialog.setMenus(list) {
            // The tapped menu entry is matched by its title string. A title that matches none of
            // the three apps just closes the dialog.
            if (it == MapFactory.MapApk.BaiDu.title) {
                MapFactory.startBaiDuGps(this, bean?.name, "${bean?.lng},${bean?.lat}")
            } else if (it == MapFactory.MapApk.GaoDe.title) {
                MapFactory.startGaoDeGps(this, bean?.name, "${bean?.lng},${bean?.lat}")
            } else if (it == MapFactory.MapApk.Tencent.title) {
                MapFactory.startTencentGps(this, bean?.name, "${bean?.lng},${bean?.lat}")
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun getMarketList(isRefresh: Boolean, page: Int = 1) {
        val param = HttpConfig.createJsonParams()
        // With no stored location, the safe calls give null for both lng and lat.
        param.addProperty("lng", JiaJiaLeApplication.latLng?.longitude)
        param.addProperty("lat", JiaJiaLeApplication.latLng?.latitude)
        HttpManager.httpJsonRequest(this, "https://mall.example:8461/api/Furniture/GetMarketList", param, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                val bean = JsonUtil.getBean(result, ServiceMarketBean::class.java)
                // All four checks must pass. A failed request, an unparsable body, a failed
                // httpCheck or null data all take the error branch.
                if (success && bean != null && bean.httpCheck() && bean.data != null) {
                    pullView.loadFinish(isRefresh, false, false)
                    // A refresh replaces the current rows. Any other load adds the returned rows
                    // after the existing ones.
                    if (isRefresh)
                        adapter.resetNotify(bean.data)
                    else
                        adapter.addNotify(bean.data)
                } else {
                    showError(this@ServiceMarketUI, result, bean)
                    pullView.loadError(isRefresh)
                }
            }
        })
    }

    // Declared inner so bindings can reach the activity for the dialog and detail-screen launch.
    inner class Adapter : BaseRecyclerAdapter<ServiceMarketBean.ServiceMarket>(this@ServiceMarketUI) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_service_market, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ServiceMarketBean.ServiceMarket) {
            super.onBindViewHolder(holder, bean)
            BaseGlideApp.load(mContext, bean.picture, holder.itemView.findViewById<ImageView>(R.id.iv))
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.name
            holder.itemView.findViewById<TextView>(R.id.tvMsg).text = bean.introduce
            holder.itemView.findViewById<TextView>(R.id.tvDistance).text = bean.distance
            // A tap on the distance text opens the navigation menu for this row's market.
            holder.itemView.findViewById<TextView>(R.id.tvDistance).setMultipleClick {
                showGpsMenuDialog(bean)
            }
            // A tap anywhere else on the row opens the detail screen, keyed by marketId.
            holder.itemView.setMultipleClick {
                ServiceMarketDetailsUI.startUI(this@ServiceMarketUI, bean.marketId)
            }
        }
    }
}
