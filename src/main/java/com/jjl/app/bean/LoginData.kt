package com.jjl.app.bean

/**
 * The signed-in account, kept by JiaJiaLeApplication (saved as JSON in the preferences under "loginData").
 */
class LoginData {
    var token: String? = null
    var headIcon: String? = null
    var nickName: String? = null
    var storeType: String? = null
}
