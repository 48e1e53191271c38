package com.jjl.app.event

import com.jjl.app.bean.LoginData

/**
 * Posted when the account changes: [loginData] is null after the session ends.
 * [refreshEnable]: whether pages should reload their data for the new account.
 */
class LoginEvent @JvmOverloads constructor(val loginData: LoginData?, val refreshEnable: Boolean = true)
