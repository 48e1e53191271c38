/*
 * Holds a list of contacts whose entries plug into an indexable list through IndexableEntity,
 * keyed on the nickname.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean
import java.io.Serializable
import me.yokeyword.indexablerv.IndexableEntity

class ContactsBean : BaseBean() {
    val data: List<Contacts>? = null

    class Contacts(nickName: String? = null, pinyin: String? = null) : IndexableEntity, Serializable {
        var imId: String? = null
        var headIcon: String? = null
        var isSelect: Boolean = false
        val realName: String? = null
        var nickName: String? = nickName
        val address: String? = null
        var account: String? = null
        val memberId: String? = null
        var isEnable: Boolean = true
        var pinyin: String? = pinyin

        /**
         * The index key is nickName, so a contact with a null nickname hands null to the index.
         */
        override fun getFieldIndexBy(): String? {
            return nickName
        }

        /**
         * Writes back into nickName, so the value passed in replaces the nickname itself.
         */
        override fun setFieldIndexBy(indexByField: String) {
            this.nickName = indexByField
        }

        override fun setFieldPinyinIndexBy(pinyin: String) {
            this.pinyin = pinyin
        }
    }
}
