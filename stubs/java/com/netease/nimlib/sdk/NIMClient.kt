// Stands in for the NetEase IM SDK (not served): hands out the IM services.
package com.netease.nimlib.sdk

import com.netease.nimlib.sdk.auth.AuthServiceObserver

object NIMClient {
    private val services = mapOf<Class<*>, Any>(AuthServiceObserver::class.java to AuthServiceObserver.Impl)

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T = services.getValue(clazz) as T
}
