// Stands in for the NetEase IM SDK (not served): keeps the observers of the IM account's online state.
package com.netease.nimlib.sdk.auth

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode

interface AuthServiceObserver {
    /**
     * [register] true adds [observer], false removes it.
     */
    fun observeOnlineStatus(observer: Observer<StatusCode>, register: Boolean)

    object Impl : AuthServiceObserver {
        val observers = mutableListOf<Observer<StatusCode>>()

        override fun observeOnlineStatus(observer: Observer<StatusCode>, register: Boolean) {
            if (register) {
                if (observer !in observers) observers.add(observer)
            } else {
                observers.remove(observer)
            }
        }
    }
}
