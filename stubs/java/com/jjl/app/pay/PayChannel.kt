// Stands in for the payment channels (WeChat Pay, Alipay and the like) behind PayModeDialog: billing always answers unpaid.
package com.jjl.app.pay

import android.app.Activity

object PayChannel {
    /**
     * Asks the channel [mode] to pay [paymentId]; answers through [callback] whether it was paid.
     */
    fun pay(activity: Activity, mode: String, paymentId: String, callback: (paid: Boolean, msg: String) -> Unit) {
        callback(false, "支付服务不可用")
    }
}
