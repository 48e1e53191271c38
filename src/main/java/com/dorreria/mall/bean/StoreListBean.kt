/*
 * Pages SearchStore results, each pairing one Store with its goods list.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class StoreListBean : BaseBean() {


    /**
     * 搜索的店铺
     */
    class SearchStore {

        /**
         * 商品列表
         */
        var goodsList: List<Commodity>? = null
            private set
        /**
         * 店铺信息
         */
        var storeList: Store? = null
            private set
    }

    var data: BaseBean.Page<SearchStore>? = null
        private set
}
