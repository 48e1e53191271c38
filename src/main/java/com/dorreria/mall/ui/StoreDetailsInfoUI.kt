package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.jjl.app.config.glide.BaseGlideApp
import com.dorreria.mall.R
import com.dorreria.mall.bean.StoreDetailsBean
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_ui_store_info.*

/**
 * The information of one store (ID).
 */
class StoreDetailsInfoUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, storeId: String?) {
            val intent = Intent(context, StoreDetailsInfoUI::class.java)
            intent.putExtra("ID", storeId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_store_info)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "店铺信息")
        titleHelper.setActionBarLine(true)
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", intent.getStringExtra("ID"))
        jsonHttp(HttpConfig.storeDetails(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, StoreDetailsBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                val d = bean.data!!
                BaseGlideApp.loadCircleAvatar(this, d.logo, ivStoreLogo)
                tvStoreName.text = d.storeName
                tvStoreInfo.text = listOf("店铺简介" to d.introduction, "公司名称" to d.companyName,
                        "所在地址" to d.address, "联系电话" to d.phone, "开店时间" to d.createDate,
                        "商品数量" to d.goodsNum, "关注人数" to d.collectionNum?.toString())
                        .filter { !it.second.isNullOrEmpty() }.joinToString("\n") { "${it.first}：${it.second}" }
            } else {
                showError(json, bean)
            }
        }
    }
}
