/*
 * Wraps a BaseBean.Page of Store entries as data, which may be null.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class StoreBean : BaseBean() {
    var data: BaseBean.Page<Store>? = null
}
