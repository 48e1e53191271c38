/*
 * Collects a refund reason for one order and sends it. On a successful response it posts an
 * OrderEvent carrying the Refund menu and the order ID before closing, which makes any open
 * OrderListUI refresh. A failed response shows the error and keeps the screen open.
 */
package com.dorreria.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.dorreria.mall.R
import com.dorreria.mall.enum_.OrderMenu
import com.dorreria.mall.event.OrderEvent
import com.dorreria.mall.http.HttpConfig
import org.greenrobot.eventbus.EventBus

/**
 * The refund request of an order (ID), in its status (STATUS): a reason, sent with orderRefund.
 */
class OrderRefundUI : MallFullActionbarUI() {
    companion object {
        fun start(context: Context, orderId: String, status: String) {
            val intent = Intent(context, OrderRefundUI::class.java)
            intent.putExtra("ID", orderId)
            intent.putExtra("STATUS", status)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_order_form)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "申请退款")
        titleHelper.setActionBarLine(true)
        // A missing ID is sent as an empty string.
        val orderId = intent.getStringExtra("ID") ?: ""
        val etContent = findViewById<EditText>(R.id.etContent)
        // The form layout is shared with EvaluateUI; its rating bar is not used here.
        etContent.hint = "请填写退款原因"
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            val reason = etContent.text.toString().trim()
            if (reason.isEmpty()) {
                // An empty reason only shows the hint as a toast, and nothing is sent.
                showToast(etContent.hint)
                return@setOnClickListener
            }
            val params = HttpConfig.createJsonParams()
            params.addProperty("orderId", orderId)
            params.addProperty("reason", reason)
            dialogJsonHttp(true, HttpConfig.orderRefund(params), params) { success, json ->
                val bean = JsonUtil.getBean(json, BaseBean::class.java)
                if (success && bean != null && bean.httpCheck()) {
                    // Posted before finish, so the order lists reload while this screen closes.
                    EventBus.getDefault().post(OrderEvent(OrderMenu.Refund, orderId))
                    finish()
                } else {
                    showError(json, bean)
                }
            }
        }
    }
}
