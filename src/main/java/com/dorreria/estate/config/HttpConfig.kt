package com.dorreria.estate.config

import com.google.gson.JsonObject
import com.jjl.app.config.BaseHttpConfig
import com.dorreria.estate.enum_.HouseType

/**
 * Estate endpoints. The functions pass their URL and params through the inherited sign().
 */
object HttpConfig : BaseHttpConfig() {

    const val BASE_URL = "http://api.estate.example"

    /** Key/value filters (rental type, house details); unsigned like the caller in HouseFindUI. */
    const val GetKeyValues = BASE_URL + "/api/Other/GetKeyValues"

    /** Filters (price ranges...) of one house type; the type's status is sent as `type`. */
    fun getHouseFilter(type: HouseType, params: JsonObject): String {
        params.addProperty("type", type.status)
        return sign("${BASE_URL}/api/Other/GetHouseFilter", params)
    }

    /** 帮您找房 */
    fun postFindHouse(params: JsonObject): String {
        return sign("${BASE_URL}/api/House/PostFindHouse", params)
    }

    /** 出租房源添加 */
    fun postRentalHouse(params: JsonObject): String {
        return sign("${BASE_URL}/api/House/PostRentalHouse", params)
    }

    /** Recommended houses of one module (`type`: NewHouse, SaleHouse, RentHouse or empty for all). */
    fun recommendHouses(params: JsonObject): String {
        return sign("${BASE_URL}/api/House/GetRecommendList", params)
    }

    /** Communities (buildings) whose name contains `keyword`. */
    fun searchCommunity(params: JsonObject): String {
        return sign("${BASE_URL}/api/House/SearchBuilding", params)
    }
}
