package com.dorreria.mall.event

/**
 * A booth (goods item) picked in the goods details.
 */
class BoothSelectEvent(val itemsId: String? = null)
