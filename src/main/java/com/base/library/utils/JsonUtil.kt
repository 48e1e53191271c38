package com.base.library.utils

import com.google.gson.Gson

object JsonUtil {
    private val gson = Gson()

    /**
     * The bean read from [json], or null when the text is empty or not such JSON.
     */
    @JvmStatic
    fun <T> getBean(json: String?, cls: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            null
        }
    }
}
