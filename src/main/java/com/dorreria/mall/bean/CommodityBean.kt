package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class CommodityBean : BaseBean() {
    /**
     * One page of goods; `items` and `hasNext(page)` come from BaseBean.Page.
     */
    val data: BaseBean.Page<Commodity>? = null
}
