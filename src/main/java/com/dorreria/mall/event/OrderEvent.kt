package com.dorreria.mall.event

import com.dorreria.mall.enum_.OrderMenu

/**
 * Posted after an order changed (cancelled, received, refunded, deleted, evaluated).
 */
class OrderEvent(val menu: OrderMenu, val orderId: String)
