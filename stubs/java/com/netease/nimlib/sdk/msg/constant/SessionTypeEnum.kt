// Stands in for the NetEase IM SDK (not served): the kind of chat session.
package com.netease.nimlib.sdk.msg.constant

enum class SessionTypeEnum {
    P2P
}
