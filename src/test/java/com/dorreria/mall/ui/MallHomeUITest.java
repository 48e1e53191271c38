package com.dorreria.mall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.base.library.view.HomeTabButton;
import com.base.library.view.HomeTabGroup;
import com.dorreria.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MallHomeUITest {

    @Test
    public void launcherEntryStartsTheHomeWithFourBottomTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        assertEquals(MallHomeUI.class.getName(), launcher.activityInfo.name);

        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(type, main.setClassName(context, launcher.activityInfo.name))
                .setup().get();

        HomeTabGroup tabs = home.findViewById(R.id.tabGroup);
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(tabs.getChildAt(i) instanceof HomeTabButton);
        }
    }
}
