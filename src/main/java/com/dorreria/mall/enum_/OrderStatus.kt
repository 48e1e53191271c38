package com.dorreria.mall.enum_

/**
 * Order states as the server reports them in `status`; ALL asks for every state.
 * The mine tab's badges rely on "20", "30", "40" and "55".
 */
enum class OrderStatus(val status: String, val text: String) {
    ALL("", "全部"),
    UnPay("10", "待付款"),
    UnShare("15", "待分享"),
    Paid("20", "待发货"),
    UnReceive("30", "待收货"),
    UnEvaluate("40", "待评价"),
    Finish("50", "已完成"),
    AfterSale("55", "售后"),
    RefundSuccess("60", "退款成功"),
    Cancel("70", "已取消")
}
