package com.dorreria.estate.enum_

/**
 * Kinds of house a customer can look for; [status] is the value the server knows the type by.
 */
enum class HouseType(val status: Int) {
    New(1),
    Second(2),
    Rental(3),
    ShopSell(4),
    ShopRental(5),
    OfficeSell(6),
    OfficeRental(7),
    IndustrialSell(8),
    IndustrialRental(9)
}
