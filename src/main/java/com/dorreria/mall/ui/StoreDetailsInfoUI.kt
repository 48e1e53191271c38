/*
 * Shows one store's logo, its name and a block of its details, loaded once in onCreate by the id
 * that start puts in the ID extra. There is no retry: on failure it only reports the error through
 * showError, and the views stay as the layout left them.
 */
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
            // The data is checked for null here, so the !! on the next line cannot throw.
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                val store = bean.data!!
                BaseGlideApp.loadCircleAvatar(this, store.logo, ivStoreLogo)
                tvStoreName.text = store.storeName
                // Each detail becomes a line of the form "label：value", and pairs whose value is
                // null or empty are dropped. A store with only a phone and 12 followers shows two
                // lines. collectionNum is turned to text first, so a count of 0 still shows as
                // "0".
                tvStoreInfo.text = listOf("店铺简介" to store.introduction, "公司名称" to store.companyName,
                        "所在地址" to store.address, "联系电话" to store.phone, "开店时间" to store.createDate,
                        "商品数量" to store.goodsNum, "关注人数" to store.collectionNum?.toString())
                        .filter { !it.second.isNullOrEmpty() }.joinToString("\n") { "${it.first}：${it.second}" }
            } else {
                showError(json, bean)
            }
        }
    }
}
