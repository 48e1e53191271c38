// Stands in for the NetEase IM SDK (not served): the IM account's online state.
package com.netease.nimlib.sdk

enum class StatusCode {
    UNLOGIN,
    KICKOUT;

    /**
     * True where the SDK gives up signing in again by itself (the account was signed in elsewhere).
     */
    fun wontAutoLogin(): Boolean = this == KICKOUT
}
