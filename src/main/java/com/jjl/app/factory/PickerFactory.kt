/*
 * Builds option pickers. Each method registers a listener that maps the chosen indexes back to
 * items of its own lists, builds the picker and then fills it with those same lists. Callers show
 * the returned picker and learn the choice only through their callback.
 */
package com.jjl.app.factory

import android.content.Context
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

/**
 * The app's option pickers.
 */
object PickerFactory {

    interface DataSelect<T> {
        /**
         * data2 and data3 are null when their column's index falls outside its list.
         */
        fun choose(data1: T, data2: T?, data3: T?)
    }

    /** One column of [list]; [onPick] gets the confirmed item. */
    fun <T> getOnePicker(context: Context, list: List<T>, onPick: (T) -> Unit): OptionsPickerView<T> {
        // On an empty list or an index past its end, getOrNull gives null and onPick is not
        // called.
        val picker = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
            list.getOrNull(options1)?.let(onPick)
        }).build<T>()
        picker.setPicker(list)
        return picker
    }

    /** 户型: rooms (1-9), halls (0-9) and bathrooms (0-9), given to [select] as numbers. */
    fun getHouseTypePicker(context: Context, select: DataSelect<String>): OptionsPickerView<String> {
        val rooms = (1..9).map { it.toString() }
        val halls = (0..9).map { it.toString() }
        val baths = (0..9).map { it.toString() }
        val picker = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, options2, options3, _ ->
            select.choose(rooms[options1], halls.getOrNull(options2), baths.getOrNull(options3))
        }).setTitleText("选择户型").build<String>()
        picker.setNPicker(rooms, halls, baths)
        return picker
    }
}
