// Stands in for the NetEase IM SDK (not served): hears one kind of IM event.
package com.netease.nimlib.sdk

interface Observer<T> {
    fun onEvent(t: T)
}
