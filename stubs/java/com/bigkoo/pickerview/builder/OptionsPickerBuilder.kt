// Stands in for the Android-PickerView library (not served): builds an options picker.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context, val listener: OnOptionsSelectListener) {
    var title: String? = null
        private set

    fun setTitleText(title: String?): OptionsPickerBuilder {
        this.title = title
        return this
    }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
}
