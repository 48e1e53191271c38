package com.dorreria.mall;

import android.content.Context;
import android.content.Intent;

import com.dorreria.mall.enum_.PersonalType;
import com.dorreria.mall.ui.AboutUI;
import com.jjl.app.JiaJiaLeApplication;

/**
 * The mall app.
 */
public class MallApplication extends JiaJiaLeApplication {

    /** 当前身份 (买家/卖家): chooses the buyer or seller endpoints. */
    public static PersonalType currentPersonalType = PersonalType.Buyer;

    public static PersonalType getCurrentPersonalType() {
        return currentPersonalType;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The signed-in account's store type: Seller for a seller, else Buyer.
        currentPersonalType = loginData != null && PersonalType.Seller.getType().equals(loginData.getStoreType())
                ? PersonalType.Seller : PersonalType.Buyer;
    }

    @Override
    public void toLogin(String msg) {
        currentPersonalType = PersonalType.Buyer;
        super.toLogin(msg);
    }

    @Override
    public void openAboutUI(Context context) {
        context.startActivity(new Intent(context, AboutUI.class));
    }
}
