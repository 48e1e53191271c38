package com.base.library.http

interface HttpCallBack {
    /**
     * [success]: the server answered (2xx); [result]: its body, or the failure text.
     */
    fun result(success: Boolean, result: String)
}
