/*
 * Hosts the mall home screen: four tab pages in a view pager driven by a tab group, plus the
 * startup chain that picks the user's city. onCreate fills the page list, registers an IM
 * online-status observer and starts loadCities. A successful city load caches the list and calls
 * next(), which asks for permissions. Next comes the privacy dialog, unless it was accepted
 * before. Only then does location start, and each location result is matched against the cached
 * city list. onDestroy stops location and unregisters the same observer instance that onCreate
 * registered.
 */
package com.dorreria.mall.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.baidu.BDLocationManager
import com.baidu.location.BDLocation
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.dialog.MessageDialog
import com.base.library.fragment.BaseFm
import com.base.library.permission.PermissionHandler
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.base.library.utils.LogUtil
import com.base.library.utils.PreferenceUtils
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.google.gson.JsonObject
import com.jjl.app.JiaJiaLeApplication
import com.jjl.app.bean.CityBean
import com.jjl.app.ui.JiaJiaLeFullUI
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.dorreria.mall.R
import com.dorreria.mall.dialog.PrivacyPolicyDialog
import com.dorreria.mall.dialog.PrivacyPolicyNextDialog
import com.dorreria.mall.fragment.MallHomeFm
import com.dorreria.mall.fragment.MallHomeXiuFm
import com.dorreria.mall.fragment.MallMineFm
import com.dorreria.mall.fragment.MallShopCartFm
import com.dorreria.mall.fragment.XiuMallCategoryFm
import com.dorreria.mall.fragment.XiuMallMineFm
import com.dorreria.mall.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_home.*

class MallHomeUI : JiaJiaLeFullUI() {
    /**
     * 百度定位工具处理类
     */
    lateinit var locationManager: BDLocationManager

    private var locationMsgDialog: MessageDialog? = null
    private var privacyPolicyDialog: PrivacyPolicyDialog? = null
    private var privacyPolicyNextDialog: PrivacyPolicyNextDialog? = null

    companion object {
        /**
         * Marks the app as no longer on first launch before opening the screen. The index picks
         * the starting tab, 0 to 3 in the order the pages are added in onCreate.
         */
        fun start(context: Context, index: Int? = null) {
            val intent = Intent(context, MallHomeUI::class.java)
            intent.putExtra("index", index)
            PreferenceUtils.setPrefBoolean(context, "APP_isFirst", false)

            context.startActivity(intent)
        }
    }

    /**
     * 监听
     */
    private val userStatusObserver: Observer<StatusCode> =
        object : Observer<StatusCode> {
            // UNLOGIN is ignored. Any other status whose wontAutoLogin() is true sends the user to
            // login with a message that the account was logged in elsewhere.
            override fun onEvent(code: StatusCode) {
                LogUtil.e("IMLogin", "状态变化：状态码:$code")
                if (code == StatusCode.UNLOGIN) {
                    return
                } else if (code.wontAutoLogin()) {
//                    踢出账号
                    (application as JiaJiaLeApplication).toLogin("您的账号在其他地方登陆")
                }
            }
        }

    // Sharing only works on page 0, and only when that page is MallHomeFm; the Xiu home page gets
    // no share call.
    override fun shareClick() {
        if (viewPager.currentItem == 0) {
            (fms[0] as? MallHomeFm)?.showShare()
        }
    }

    // Page order is fixed: home, category, cart, mine. Tab positions and the index extra rely on
    // that order.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_home)
        setNightStatus()

        tabGroup.setOnChangeListener(tabChangeListener)
        // The "HOME" extra "MallHomeFm" hosts MallHomeFm and MallMineFm in place of the Xiu pages.
        val mall = intent.getStringExtra("HOME") == "MallHomeFm"
        fms.add(if (mall) MallHomeFm() else MallHomeXiuFm())

        fms.add(XiuMallCategoryFm())

        fms.add(MallShopCartFm())

        fms.add(if (mall) MallMineFm() else XiuMallMineFm())

        // -1 means no tab was asked for. For example, index 3 checks and shows the mine page,
        // while 4 or more is ignored on both the tab group and the pager.
        val index = intent.getIntExtra("index", -1)
        val adapter = SupportFragmentAdapter(supportFragmentManager, fms) {
            if (index != -1 && index < 4) {
                tabGroup.setHomeButtonCheck(index, true)
            }
        }
        viewPager.setAdapter(adapter)
        if (index != -1 && index < 4) {
            viewPager.setCurrentItem(index, false)
        }

        //观察在线状态,第二个参数为true时是注册监听,为false时是反注册监听
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, true)
        // Location is only created here, not started. It starts later from next() or the privacy
        // dialog, so it never runs before loadCities has cached the city list.
        locationManager = BDLocationManager(this, 1000, ::onReceiveLocation)
        loadCities()

    }

    // A new index only checks the tab group; the pager is not moved here directly.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val index = intent.getIntExtra("index", -1)
        if (index != -1 && index < 4) {
            tabGroup.setHomeButtonCheck(index, true)
        }
    }

    // The unregister must pass the same observer object that onCreate registered, which is why it
    // is kept in a field.
    override fun onDestroy() {
        super.onDestroy()
        locationManager.stop()
        //状态监听反注册
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, false)
    }

    /**
     * 接收定位回调
     */
    private fun onReceiveLocation(bdLocation: BDLocation) {

        // Fires when locType is 62 and no city has been chosen yet. A new prompt is built only
        // when none is showing, so repeated callbacks don't stack dialogs. Confirm opens the
        // system location settings, and cancel closes this screen.
        if (bdLocation.locType == 62 && JiaJiaLeApplication.city == null) {
            //定位失败且尚未选择城市
            if (locationMsgDialog == null || !locationMsgDialog!!.isShowing) {
                //提示用户开启位置信息
                locationMsgDialog = MessageDialog(this)
                    .setMessage("请开启位置信息")
                    .setConfirmClick(View.OnClickListener {
                        val intent = Intent()
                        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }, "去开启", false)
                    .setCancelClick(View.OnClickListener {
                        finish()
                    })
                locationMsgDialog!!.show()
            }
            return
        }
        //定位成功时关闭定位以及定位提示。
        locationManager.stop()
        locationMsgDialog?.dismiss()
        // Location is stopped even when the city name is empty. In that case no city is set and
        // nothing more happens.
        if (bdLocation.city.isNullOrEmpty()) {
            //定位的城市为空,不进行后续业务
            return
        }
        //城市第一次加载
        if (JiaJiaLeApplication.city == null) {
            closeLoadingDialog()
        }
        // Reads the list that loadCities stored under "citiesJson". The double-bang calls rely on
        // location starting only after that save succeeded.
        val citiesStr = PreferenceUtils.getPrefString(this, "citiesJson")
        val bean = JsonUtil.getBean(citiesStr, CityBean::class.java)
        for (city in bean!!.data!!) {
            if (city.areaName == bdLocation.city) {
                // If no city is set yet, the located city is applied silently. If the current city
                // has a null areaId or a different one, the user is asked before switching. A
                // match on the same areaId does nothing. Every match returns here.
                if (JiaJiaLeApplication.city == null) {
//                    初始加载定位城市
                    JiaJiaLeApplication.cityChange(this, city)
                } else if (JiaJiaLeApplication.city!!.areaId == null || JiaJiaLeApplication.city!!.areaId != city.areaId) {
//                    定位城市和当前城市不相等
                    val sDialog = MessageDialog(this)
                    sDialog.setConfirmClick(View.OnClickListener {
//                        切换到定位城市
                        JiaJiaLeApplication.cityChange(this, city)
                    })
                    sDialog.setMessage("当前定位城市为：${bdLocation.city},是否切换到该城市")
                    sDialog.show()
                }
                return
            }
        }
        // If no entry's areaName equals the located city and none is chosen yet, the first city in
        // the cached list becomes the default.
        if (JiaJiaLeApplication.city == null) {
            JiaJiaLeApplication.cityChange(this, bean.data!![0])
        }

    }

    private val RequestCode: Int = 1

    // Denial and never-ask both lead to the settings dialog, which closes this screen. Only a
    // grant continues to the privacy check.
    private fun next() {
        this.requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
            , object : PermissionHandler() {
                override fun onGranted() {
                    // An empty "Privacy" preference means the policy was never accepted, so the
                    // dialog is shown instead of starting location.
                    if (PreferenceUtils.getPrefString(this@MallHomeUI, "Privacy").isNullOrEmpty()) {
                        showPrivacyPolicyDialog()
                    }else{
                        locationManager.start {
                            finish()
                        }
                    }
                }

                override fun onDenied() {
                    showPermissionDialog()
                }

                override fun onNeverAsk(): Boolean {
                    showPermissionDialog()
                    return true
                }

            })
    }

    // Only a successful response with non-null data is cached and moves on to permissions. On any
    // failure the error is shown and the chain stops there.
    private fun loadCities() {

        jsonHttp(HttpConfig.cities, JsonObject()) { noError, str ->
            var bean = JsonUtil.getBean(str, CityBean::class.java)
            if (noError && bean != null && bean.httpCheck() && bean.data != null) {
                PreferenceUtils.setPrefString(this, "citiesJson", str)
                next()
            } else {
                showError(str, bean)
            }
        }
    }

    // The dialog is built once and reused. Result "1" opens the follow-up dialog. Result "2"
    // stores acceptance as "1" and starts location with a callback that finishes this screen. Any
    // other value does nothing.
    internal fun showPrivacyPolicyDialog() {
        if (privacyPolicyDialog == null) {
            privacyPolicyDialog = PrivacyPolicyDialog(this) {
                when (it) {
                    "1" -> showPrivacyPolicyNextDialog()
                    "2" -> {
                        PreferenceUtils.setPrefString(this, "Privacy", "1")

                        locationManager.start {
                            finish()
                        }
                    }
                }

            }.setTvMsg()
        }
        privacyPolicyDialog!!.show()
    }

    // The follow-up dialog's only callback reopens the main privacy dialog, so the user can move
    // between the two until they accept.
    internal fun showPrivacyPolicyNextDialog() {
        if (privacyPolicyNextDialog == null) {
            privacyPolicyNextDialog = PrivacyPolicyNextDialog(this) {
                showPrivacyPolicyDialog()
            }.setTvMsg()
        }
        privacyPolicyNextDialog!!.show()
    }


    // Opens this app's details page in system settings and then finishes, so the screen is rebuilt
    // from onCreate when the user returns.
    internal fun showPermissionDialog() {

        MessageDialog(this)
            .setNoCancelStyle()
            .setMessage("在设置-应用程序 开启存储，电话权限，以保证功能的正常使用")
            .setConfirmClick(View.OnClickListener {
                val uri = Uri.parse("package:" + getPackageName())
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                this@MallHomeUI.startActivity(intent)
                finish()
            })
            .show()
    }

    // Does nothing before onCreate fills the list, or when page 0 is MallHomeFm rather than the
    // Xiu home page.
    fun setTopSelect(name: String) {
        if (fms.isEmpty()) {
            return
        }
        (fms[0] as? MallHomeXiuFm)?.setTopSelect(name)
    }

    private val fms = mutableListOf<BaseFm>()

    private val tabChangeListener =
        object : HomeTabGroup.OnCheckedChangeListener {
            // For position 2, the cart page, with no login data it sends the user to login and
            // returns true; every other case returns false.
            override fun tabSelectEnable(position: Int): Boolean {
                if (JiaJiaLeApplication.loginData == null && position == 2) {
                    (application as JiaJiaLeApplication).toLogin(null)
                    return true
                }
                return false
            }

            // Each event is forwarded to the fragment at the same index. The layout request is
            // skipped when that fragment has no view yet.
            override fun onSelect(index: Int, button: HomeTabButton) {
                viewPager.setCurrentItem(index, false)

                fms[index].onSelect(index, button)

                val view = fms[index].view ?: return

                view.requestLayout()
            }

            override fun onUnSelect(index: Int, button: HomeTabButton) {
                fms[index].onUnSelect(index, button)
            }

            override fun onReSelect(index: Int, button: HomeTabButton) {
                fms[index].onReSelect(index, button)
            }
        }
}
