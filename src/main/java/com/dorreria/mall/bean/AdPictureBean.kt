/*
 * One advertising picture with its picture and link, both nullable.
 */
package com.dorreria.mall.bean

import com.base.library.bean.BaseBean

class AdPictureBean : BaseBean() {
    val data: AdPicture? = null

    class AdPicture {
        val picture: String? = null
        val link: String? = null
    }
}
