// Stands in for the indexablerecyclerview library (not served): an entry of an A-Z indexed list.
package me.yokeyword.indexablerv

interface IndexableEntity {
    /**
     * The text the entry is indexed by.
     */
    fun getFieldIndexBy(): String?

    fun setFieldIndexBy(indexByField: String)

    fun setFieldPinyinIndexBy(pinyin: String)
}
