/*
 * Shows one group buy, fetched by the assembleId that start puts in the ID extra. onCreate shows
 * the loading view and then calls loadData. The LoadingHelper also gets loadData as its retry
 * action, so a failed request can be repeated from the error view. The goods part reuses
 * CommodityDetailsUI.showGoods with the single picture, and tapping the name opens the details of
 * that goods.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.controller.LoadingHelper
import com.base.library.getError
import com.base.library.utils.JsonUtil
import com.dorreria.mall.R
import com.dorreria.mall.bean.SpellInfoBean
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_ui_goods_details.*

/**
 * One group buy (ID): its goods, its members and how many are still needed.
 */
class SpellDetailsUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, assembleId: String?) {
            val intent = Intent(context, SpellDetailsUI::class.java)
            intent.putExtra("ID", assembleId)
            context.startActivity(intent)
        }
    }

    private lateinit var loadingHelper: LoadingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_goods_details)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "拼团详情")
        titleHelper.setActionBarLine(true)
        loadingHelper = LoadingHelper(this, loadingLayout, contentView) { loadData() }
        loadingHelper.showLoadingView()
        loadData()
    }

    private fun loadData() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("assembleId", intent.getStringExtra("ID"))
        jsonHttp(HttpConfig.spellInfo(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, SpellInfoBean::class.java)
            val info = bean?.data
            if (success && bean!!.httpCheck() && info != null) {
                loadingHelper.showContentView()
                CommodityDetailsUI.showGoods(this, listOf(info.picture), info.name, info.salesPrice, info.originalPrice)
                tvName.setOnClickListener { CommodityDetailsUI.start(this, info.goodsId) }
                // Members are joined with 、 in server order, and the member whose isHead is "1"
                // gets the (团长) mark, for example A(团长)、B. A null memberList leaves only the
                // label.
                tvSub.text = "拼团成员：" + info.memberList.orEmpty().joinToString("、") {
                    it.realName + if (it.isHead == "1") "(团长)" else ""
                }
                // A lessNumber of 0 or below reads 拼团成功, while 2 gives 还差2人成团.
                tvIntroduce.text = if (info.lessNumber > 0) "还差" + info.lessNumber + "人成团" else "拼团成功"
            } else {
                loadingHelper.showErrorView(getError(json, bean))
            }
        }
    }
}
