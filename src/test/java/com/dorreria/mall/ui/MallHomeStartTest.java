/*
 * Checks how the home screen starts up: the location fix, privacy consent and city choice, then
 * its bottom tabs and the home tab's error, reload and navigation buttons. start sets the
 * phone.location system property, which stands for the phone's location fix; null leaves it unset,
 * meaning no fix. It then calls begin with null, optionally stores the privacy flag as already
 * accepted, and opens MallHomeUI. shown puts the city button's text in front of all the screen's
 * texts, so one string carries both the chosen city and the loaded page content.
 */
package com.dorreria.mall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.base.library.adapter.SupportFragmentAdapter;
import com.base.library.utils.PreferenceUtils;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.fragment.MallHomeClassFm;
import com.dorreria.mall.fragment.MallHomeIndexFm;
import com.dorreria.mall.fragment.MallHomeXiuFm;
import com.google.gson.Gson;
import com.jjl.app.JiaJiaLeApplication;
import com.jjl.app.bean.City;
import com.jjl.app.ui.CityChooseUI;
import com.jjl.app.ui.MessageUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallHomeStartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // Tests set phone.location directly as well as through start, so it is cleared after every
        // test to stop a location leaking into the next one.
        System.clearProperty("phone.location");
    }

    /** A new phone at that location (null: no fix), the privacy policy accepted before when asked. */
    private MallHomeUI start(String location, boolean accepted) throws Exception {
        if (location != null) System.setProperty("phone.location", location);
        Device.begin(null);
        // "1" under Privacy is the same value the first test sees stored after tapping 同意, so the
        // consent prompt counts as already answered.
        if (accepted) PreferenceUtils.setPrefString(app, "Privacy", "1");
        return Device.open(MallHomeUI.class, null);
    }

    private static String shown(Activity home) {
        return ((TextView) home.findViewById(R.id.btnGps)).getText() + " " + Device.texts(home);
    }

    @Test
    public void firstStartCachesCitiesAsksPrivacyThenSetsTheLocatedCityAndLoadsItsHome() throws Exception {
        MallHomeUI home = start("南京市,118.78,32.04", false);
        // The city list is cached under citiesJson at first start, before any privacy answer is
        // given.
        assertNotNull(PreferenceUtils.getPrefString(app, "citiesJson"));
        // Refusing consent brings up a second prompt instead of closing it. Viewing the agreement
        // from that prompt must still leave no city set.
        assertTrue(Device.tap(home, "不同意"));
        assertTrue(Device.texts(home).contains("温馨提示"));
        assertTrue(Device.tap(home, "查看协议"));
        assertNull(JiaJiaLeApplication.city);
        assertTrue(Device.tap(home, "同意"));
        assertEquals("1", PreferenceUtils.getPrefString(app, "Privacy"));
        // Only after consent is the Nanjing fix resolved to area 320100, and the home loads that
        // city's content without the other city's venue.
        assertEquals("320100", JiaJiaLeApplication.city.getAreaId());
        assertTrue(shown(home), shown(home).startsWith("南京市") && shown(home).contains("河西家居广场") && !shown(home).contains("红星家居博览中心"));
    }

    @Test
    public void aFixElsewhereAsksBeforeSwitchingAndNoFixAsksToTurnLocationOn() throws Exception {
        // With consent stored but no location property, the home asks to turn location on and
        // leaves JiaJiaLeApplication.city null.
        assertTrue(Device.texts(start(null, true)).contains("请开启位置信息"));
        assertNull(JiaJiaLeApplication.city);

        // The phone is in Hangzhou while Shanghai (310100) is stored as the chosen city before the
        // home opens. The home keeps Shanghai and offers to switch, and 确定 moves the button to
        // Hangzhou.
        System.setProperty("phone.location", "杭州市,120.21,30.29");
        Device.begin(null);
        PreferenceUtils.setPrefString(app, "Privacy", "1");
        JiaJiaLeApplication.cityChange(app, new Gson().fromJson("{areaId:'310100',areaName:'上海市'}", City.class));
        MallHomeUI home = Device.open(MallHomeUI.class, null);
        assertTrue(shown(home).startsWith("上海市") && shown(home).contains("当前定位城市为：杭州市,是否切换到该城市"));
        assertTrue(Device.tap(home, "确定"));
        assertTrue(shown(home).startsWith("杭州市"));
    }

    @Test
    public void bottomTabsSwitchThePagerAndTheCartSendsASignedOutUserToSignIn() throws Exception {
        MallHomeUI home = start(null, false);
        ViewPager pager = home.findViewById(R.id.viewPager);
        ViewGroup tabs = home.findViewById(R.id.tabGroup);
        // Tab 1 moves the pager to page 1.
        tabs.getChildAt(1).performClick();
        Device.settle();
        assertEquals(1, pager.getCurrentItem());
        // The cart tab (index 2) needs a signed-in user. In this session started with null, it
        // leaves the pager on page 1, unchecks itself and toasts 请登录.
        CompoundButton cart = (CompoundButton) tabs.getChildAt(2);
        cart.performClick();
        Device.settle();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(cart.isChecked());
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingACityShowsItsNameAndReloadsTheHomeForIt() throws Exception {
        MallHomeUI home = start("上海市,121.47,31.23", true);
        assertTrue(shown(home).contains("红星家居博览中心"));
        // The city button opens CityChooseUI. Picking a city finishes that screen, and the home
        // reloads for the new city without the old city's content.
        assertTrue(Device.tap(home, "btnGps"));
        Activity choose = Device.next(home);
        assertTrue(choose instanceof CityChooseUI);
        assertTrue(Device.tap(choose, "杭州市"));
        assertTrue(choose.isFinishing());
        assertTrue(shown(home), shown(home).startsWith("杭州市") && shown(home).contains("城东家居港") && !shown(home).contains("红星家居博览中心"));
    }

    @Test
    public void homeTabRetriesAfterAnErrorAndOpensMessagesAndSearch() throws Exception {
        Device.begin("m1");
        // The network is off while the home opens, so the home tab shows its error block; the
        // network is turned back on before reload is tapped.
        Device.network(false);
        MallHomeUI home = Device.open(MallHomeUI.class, null);
        View xiu = null;
        // The home tab fragment is found by type. If none matches, xiu stays null and the next
        // line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MallHomeXiuFm) xiu = f.getView();
        assertEquals(View.VISIBLE, xiu.findViewById(R.id.blockError).getVisibility());
        Device.network(true);
        xiu.findViewById(R.id.tvReLoad).performClick();
        Device.settle();
        SupportFragmentAdapter pages = (SupportFragmentAdapter) ((ViewPager) home.findViewById(R.id.vp)).getAdapter();
        // After reload, the inner pager must hold one page per tab: index 0 is the index page and
        // every later page is a class page.
        assertEquals(((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount(), pages.getCount());
        for (int i = 0; i < pages.getCount(); i++) assertTrue((i == 0 ? MallHomeIndexFm.class : MallHomeClassFm.class).isInstance(pages.getItem(i)));

        assertTrue(Device.tap(home, "btnSearch"));
        assertEquals(SearchMatchingUI.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Messages are opened with Device.next so the list texts of the new screen can be read.
        assertTrue(Device.tap(home, "btnMsg"));
        Activity messages = Device.next(home);
        assertTrue(messages instanceof MessageUI);
        String texts = Device.texts(messages).toString();
        // The joined texts must contain the order-message entries and the system entries next to
        // each other, in that order.
        assertTrue(texts, texts.contains("订单消息（2条未读）, 您的订单已发货  2024-05-21 10:00:00, 系统通知, 账户安全提醒"));
    }
}
