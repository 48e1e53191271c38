/*
 * Loads one goods by the ID extra and fills the details layout, guarded by a LoadingHelper that
 * switches between loading, content and error views. onCreate shows the loading view and starts
 * loadData. loadData's callback either reveals the content and fills it through showGoods plus the
 * store and introduction lines, or shows the error. showGoods sits in the companion so another
 * screen with the same layout can reuse the banner, name and price filling.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.base.library.controller.LoadingHelper
import com.base.library.getError
import com.base.library.utils.JsonUtil
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.jjl.app.config.glide.BaseGlideApp
import com.dorreria.mall.R
import com.dorreria.mall.adapter.BaseCommodityAdapter
import com.dorreria.mall.bean.CommodityDetailsBean
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.mall_ui_goods_details.*

/**
 * The details of one goods (ID): its pictures, name, prices, store and introduction; the store name opens the store.
 */
class CommodityDetailsUI : MallFullActionbarUI() {
    companion object {
        /**
         * goodsId may be null, and loadData then sends whatever the extra holds as the goodsId
         * property.
         */
        fun start(context: Context, goodsId: String?) {
            val intent = Intent(context, CommodityDetailsUI::class.java)
            intent.putExtra("ID", goodsId)
            context.startActivity(intent)
        }

        /**
         * Fills the goods layout (mall_ui_goods_details) shared with the group details.
         */
        fun showGoods(ui: MallFullActionbarUI, pictures: List<String?>?, name: String?, price: String?, originalPrice: String?) {
            ui.findViewById<ConvenientBanner<String?>>(R.id.banner).setPages(object : CBViewHolderCreator<String?> {
                override fun createHolder(): Holder<String?> = object : Holder<String?> {
                    // Each holder makes its single ImageView lazily on first use, so createView
                    // and updateUI work on the same view.
                    val image by lazy { ImageView(ui).apply { scaleType = ImageView.ScaleType.CENTER_CROP } }
                    override fun createView(context: Context) = image
                    override fun updateUI(context: Context, position: Int, data: String?) = BaseGlideApp.load(ui, data, image)
                }
            }, pictures)
            ui.tvName.text = name
            // The price text is the dollar string resource followed by price exactly as given.
            ui.tvPrice.text = ui.getString(R.string.dollar) + price
            // The original-price view is left to BaseCommodityAdapter, which receives both prices.
            BaseCommodityAdapter.showOriginalPrice(ui.tvOriginalPrice, price, originalPrice)
        }
    }

    private lateinit var loadingHelper: LoadingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_goods_details)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "商品详情")
        titleHelper.setActionBarLine(true)
        // The action handed to the helper is loadData itself, so a retry repeats the same request.
        loadingHelper = LoadingHelper(this, loadingLayout, contentView) { loadData() }
        loadingHelper.showLoadingView()
        loadData()
    }

    private fun loadData() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("goodsId", intent.getStringExtra("ID"))
        jsonHttp(HttpConfig.commodityDetails(params), params) { success, json ->
            val bean = JsonUtil.getBean(json, CommodityDetailsBean::class.java)
            // The safe calls make a missing data or goodsModel fall to the error branch.
            val goods = bean?.data?.goodsModel
            if (success && bean!!.httpCheck() && goods != null) {
                loadingHelper.showContentView()
                // Only the picture field of each entry reaches the banner; a null pictureList
                // passes null.
                showGoods(this, bean.data!!.pictureList?.map { it.picture }, goods.name, goods.salesPrice, goods.originalPrice)
                tvSub.text = "店铺：" + goods.platformName
                // goods is captured here, so the tap opens the store of the goods just loaded.
                tvSub.setOnClickListener { StoreDetailsUILIn.start(this, goods.storeId) }
                tvIntroduce.text = goods.introduce
            } else {
                loadingHelper.showErrorView(getError(json, bean))
            }
        }
    }
}
