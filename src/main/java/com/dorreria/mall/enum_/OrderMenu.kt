package com.dorreria.mall.enum_

/**
 * The actions taken on an order; OrderEvent carries the one that was done.
 */
enum class OrderMenu {
    Cancel,
    Received,
    Refund,
    Delete,
    Evaluate
}
