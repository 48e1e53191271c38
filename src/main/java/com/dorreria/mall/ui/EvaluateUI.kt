/*
 * Lets the member rate and comment on one goods of an order, then sends the evaluation. onCreate
 * reads the goods, reuses the shared order form layout with its rating bar shown, and sends
 * orderId, goodsId, content and score when submit is tapped. Only a successful response sets
 * RESULT_OK and closes the screen.
 */
package com.dorreria.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.dorreria.mall.R
import com.dorreria.mall.bean.OrderCommodity
import com.dorreria.mall.http.HttpConfig

/**
 * The evaluation of one goods (GOODS) of an order (ID): a score and a comment, sent with
 * sendEvaluate; started for a result, RESULT_OK once sent.
 */
class EvaluateUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, requestCode: Int, orderId: String, goods: OrderCommodity) {
            val intent = Intent(context, EvaluateUI::class.java)
            intent.putExtra("ID", orderId)
            intent.putExtra("GOODS", goods)
            // Only an Activity can receive a result; any other context starts the screen plainly,
            // and no result comes back.
            if (context is Activity) context.startActivityForResult(intent, requestCode)
            else context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_order_form)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "发表评价")
        titleHelper.setActionBarLine(true)
        // The GOODS extra is required; without it the cast fails.
        val goods = intent.getSerializableExtra("GOODS") as OrderCommodity
        findViewById<TextView>(R.id.tvFormTitle).text = goods.goodsName
        val ratingBar = findViewById<RatingBar>(R.id.ratingBar)
        // The form layout is shared with OrderRefundUI, which leaves the rating bar untouched;
        // here it is made visible.
        ratingBar.visibility = View.VISIBLE
        val etContent = findViewById<EditText>(R.id.etContent)
        etContent.hint = "请填写评价内容"
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            val content = etContent.text.toString().trim()
            if (content.isEmpty()) {
                // The hint doubles as the prompt for an empty comment.
                showToast(etContent.hint)
                return@setOnClickListener
            }
            val params = HttpConfig.createJsonParams()
            params.addProperty("orderId", intent.getStringExtra("ID"))
            params.addProperty("goodsId", goods.goodsId)
            params.addProperty("content", content)
            // The rating is truncated, so 3.5 stars is sent as 3.
            params.addProperty("score", ratingBar.rating.toInt())
            dialogJsonHttp(true, HttpConfig.sendEvaluate(params), params) { success, json ->
                val bean = JsonUtil.getBean(json, BaseBean::class.java)
                if (success && bean != null && bean.httpCheck()) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // On failure the screen stays open with the entered text kept.
                    showError(json, bean)
                }
            }
        }
    }
}
