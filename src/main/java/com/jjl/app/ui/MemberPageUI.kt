/*
 * Screens that fetch one answer for the signed-in member and show it as text lines.
 * MemberPageUI.onCreate builds the common params, hands them to the subclass's url and posts them
 * behind a dialog. It then joins the subclass's lines with newlines into shellTvMessage or shows
 * the error. MemberDataUI fixes the url to myData and turns label–value rows into "label：value"
 * lines; AddressListUI parses its own address answer instead.
 */
package com.jjl.app.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.dorreria.mall.R
import com.dorreria.mall.bean.UserDataBean
import com.dorreria.mall.http.HttpConfig
import com.google.gson.JsonObject

/**
 * A member screen: asks [url] for the signed-in member's data and shows the lines [lines] makes of the answer.
 */
abstract class MemberPageUI(title: String) : ShellPageUI(title) {
    /**
     * Receives the very params object that is then posted as the body.
     */
    abstract fun url(params: JsonObject): String

    /** The lines of a successful answer; null when the answer is an error. */
    abstract fun lines(json: String): List<String>?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = HttpConfig.createJsonParams()
        dialogJsonHttp(true, url(params), params) { success, json ->
            val lines = if (success) lines(json) else null
            if (lines == null) {
                showError(json, JsonUtil.getBean(json, BaseBean::class.java))
            } else {
                val tv = findViewById<TextView>(R.id.shellTvMessage)
                tv.gravity = Gravity.START
                tv.text = lines.joinToString("\n")
            }
        }
    }
}

/** A member screen showing fields of `myData`: label to value. */
abstract class MemberDataUI(title: String) : MemberPageUI(title) {
    abstract fun rows(d: UserDataBean.UserData): List<Pair<String, String?>>

    override fun url(params: JsonObject) = HttpConfig.myData(params)

    /**
     * A null anywhere in the chain (no parse, httpCheck false, no data) gives null, which onCreate
     * shows as an error. A null value prints as empty after the colon.
     */
    override fun lines(json: String) = JsonUtil.getBean(json, UserDataBean::class.java)?.takeIf { it.httpCheck() }?.data
            ?.let { d -> rows(d).map { "${it.first}：${it.second ?: ""}" } }
}

/** 个人资料 */
class UserInfoUI : MemberDataUI("个人资料") {
    /**
     * A gender other than "1" or "2" maps to null and shows empty. Missing region parts are
     * dropped: province A, city null and district C give "A C".
     */
    override fun rows(d: UserDataBean.UserData) = listOf("昵称" to d.nickName,
            "性别" to mapOf("1" to "男", "2" to "女")[d.gender],
            "所在地区" to listOfNotNull(d.province, d.city, d.district).joinToString(" "))
}

/** 账户信息 */
class UserSettingUI : MemberDataUI("账户信息") {
    override fun rows(d: UserDataBean.UserData) = listOf("账号" to d.account, "真实姓名" to d.realName,
            "公司名称" to d.companyName, "店铺" to d.storeName)
}

/** 账户与安全 */
class SecuritySettingUI : MemberDataUI("账户与安全") {
    override fun rows(d: UserDataBean.UserData) = listOf("登录账号" to d.account, "绑定手机" to d.phone, "邮箱" to d.email)
}

/** 收货地址: the member's addresses, the default one first. */
class AddressListUI : MemberPageUI("收货地址") {
    class AddressBean : BaseBean() {
        var data: List<Address>? = null
    }

    class Address {
        var isDefault: String? = null
        var consignee: String? = null
        var mobile: String? = null
        var province: String? = null
        var city: String? = null
        var district: String? = null
        var address: String? = null
    }

    override fun url(params: JsonObject) = HttpConfig.addressList(params)

    /**
     * Each address becomes two lines plus a trailing newline, so entries are separated by a blank
     * line once joined. An empty list shows 暂无收货地址 instead.
     */
    override fun lines(json: String) = JsonUtil.getBean(json, AddressBean::class.java)?.takeIf { it.httpCheck() }?.data
            ?.map { "${if (it.isDefault == "1") "[默认] " else ""}${it.consignee} ${it.mobile}\n${it.province}${it.city}${it.district}${it.address}\n" }
            ?.ifEmpty { listOf("暂无收货地址") }
}
