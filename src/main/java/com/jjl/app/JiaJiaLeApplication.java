package com.jjl.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jjl.app.bean.City;
import com.jjl.app.bean.LatLng;
import com.jjl.app.bean.LoginData;
import com.jjl.app.event.LoginEvent;
import com.jjl.app.login.LoginService;
import com.jjl.app.ui.AddressListUI;
import com.jjl.app.ui.MessageUI;
import com.jjl.app.ui.SecuritySettingUI;
import com.jjl.app.ui.UserInfoUI;
import com.jjl.app.ui.UserSettingUI;

import org.greenrobot.eventbus.EventBus;

/**
 * The app shell: the chosen city, the signed-in account and the last location fix, and the shell
 * screens the modules open. The account and the city are kept in the preferences (as JSON, keys
 * {@link #KEY_LOGIN_DATA} and {@link #KEY_CITY}) and read back in {@link #onCreate()}.
 */
public abstract class JiaJiaLeApplication extends Application {

    public static final String KEY_LOGIN_DATA = "loginData";
    public static final String KEY_CITY = "city";

    public static JiaJiaLeApplication instance;

    /** 当前城市, null until one is chosen. */
    public static City city;

    /** 登录的账号, null when signed out. */
    public static LoginData loginData;

    /** The last location fix, null until one arrives. */
    public static LatLng latLng;

    public static JiaJiaLeApplication getInstance() {
        return instance;
    }

    public static LoginData getLoginData() {
        return loginData;
    }

    public static boolean isLogin() {
        return loginData != null && !TextUtils.isEmpty(loginData.getToken());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        city = AppShell.readPref(this, KEY_CITY, City.class);
        loginData = AppShell.readPref(this, KEY_LOGIN_DATA, LoginData.class);
    }

    /**
     * Makes [city] the current city, keeps it, and tells the pages (EventBus event: the City).
     */
    public static void cityChange(Context context, City city) {
        JiaJiaLeApplication.city = city;
        AppShell.savePref(context, KEY_CITY, city);
        EventBus.getDefault().post(city);
    }

    /**
     * Ends the local session (the account and its saved copy), tells the pages with LoginEvent(null),
     * and hands over to the sign-in service with [msg].
     */
    public void toLogin(String msg) {
        loginData = null;
        AppShell.savePref(this, KEY_LOGIN_DATA, null);
        EventBus.getDefault().post(new LoginEvent(null));
        LoginService.start(this, msg);
    }

    /** Opens an advert or banner link. */
    public void bannerClick(Context context, String link) {
        if (!TextUtils.isEmpty(link)) {
            AppShell.openWeb(context, link);
        }
    }

    public void openMessageUI(Context context) {
        context.startActivity(new Intent(context, MessageUI.class));
    }

    public void openAddressListUI(Context context) {
        context.startActivity(new Intent(context, AddressListUI.class));
    }

    public void openUserInfoUI(Context context) {
        context.startActivity(new Intent(context, UserInfoUI.class));
    }

    public void openUserSettingUI(Context context) {
        context.startActivity(new Intent(context, UserSettingUI.class));
    }

    public void openSecuritySettingUI(Context context) {
        context.startActivity(new Intent(context, SecuritySettingUI.class));
    }

    /** The about screen belongs to the app module. */
    public abstract void openAboutUI(Context context);
}
