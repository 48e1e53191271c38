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
    public void openAboutUI(Context context) {
        context.startActivity(new Intent(context, AboutUI.class));
    }
}
