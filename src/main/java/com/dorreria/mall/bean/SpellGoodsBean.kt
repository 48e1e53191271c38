/*
 * Wraps a list of Commodity entries under data.groupList, and either level may be null.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class SpellGoodsBean : BaseBean() {

    public var data: Data? = null

    class Data {

        public var groupList: List<Commodity>? = null
    }
}
