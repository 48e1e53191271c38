package com.dorreria.mall.enum_

/**
 * Who the member acts as; `type` is the member's storeType as the server sends it.
 */
enum class PersonalType(val type: String) {
    Buyer("0"),
    Seller("1"),
    Show("2")
}
