package com.jjl.app.bean

import com.bigkoo.pickerview.model.IPickerViewData

/**
 * 城市. Also the EventBus event posted when the chosen city changes.
 */
class City : IPickerViewData {
    var areaId: String? = null
    var areaName: String? = null

    override fun getPickerViewText(): String = areaName ?: ""
}
