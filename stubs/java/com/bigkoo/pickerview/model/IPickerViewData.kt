// Stands in for the Android-PickerView library (not served): an option that gives its own shown text.
package com.bigkoo.pickerview.model

interface IPickerViewData {
    fun getPickerViewText(): String
}
