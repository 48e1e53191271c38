/*
 * Opens the default MallHomeUI as a given account, taps the tab with that label and keeps
 * XiuMallMineFm's root view in mine. The tests compare its counts and badges with server rows for
 * that member, check the signed-out state, logout and a later sign-in event, and follow the
 * shortcuts to order lists, settings, the about screen, collections, coupons, service, interests,
 * address and account screens. tap returns the screen a click started, or null, and rows and count
 * filter a table by memberId and an optional field.
 */
package com.dorreria.mall.fragment;

import static com.dorreria.server.MallServer.filter;
import static com.dorreria.server.MallServer.find;
import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.mall.bean.InterestBean;
import com.dorreria.mall.bean.Store;
import com.dorreria.mall.enum_.OrderStatus;
import com.dorreria.mall.ui.AboutUI;
import com.dorreria.mall.ui.MallHomeUI;
import com.dorreria.mall.ui.MallSettingUi;
import com.dorreria.mall.ui.OrderListUI;
import com.dorreria.server.MallServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jjl.app.JiaJiaLeApplication;
import com.jjl.app.bean.LoginData;
import com.jjl.app.event.LoginEvent;
import com.shihang.pulltorefresh.PullRecyclerView;
import com.shihang.pulltorefresh.view.SwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiuMallMineFmTest {
    private MallServer server;
    private FragmentActivity home;
    private View mine;

    private void open(String account) throws Exception {
        server = Device.begin(account);
        home = Device.open(MallHomeUI.class, null);
        Device.tap(home, "我的");
        // mine is taken from the last attached XiuMallMineFm; if none is attached it stays null
        // and the first lookup throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof XiuMallMineFm) mine = f.getView();
    }

    private String tv(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // INVISIBLE and GONE both count as not shown.
        return mine.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a view of the tab; the screen it opened, or null. */
    private Activity tap(int id) throws Exception {
        mine.findViewById(id).performClick();
        // Settles before Device.next so that any screen the click starts has been created.
        Device.settle();
        return Device.next(home);
    }

    private List<JsonObject> rows(String table, String member, String field, String value) {
        // A null field matches on memberId alone, and value is read only when field is given; for
        // example, rows("collections", "m1", "type", "1") gives m1's goods collections.
        return filter(server.table(table), r -> member.equals(text(r, "memberId")) && (field == null || value.equals(text(r, field))));
    }

    private String count(String table, String member, String field, String value) {
        // Returned as a string because the tab shows counts as text.
        return String.valueOf(rows(table, member, field, value).size());
    }

    private static List<?> datas(Activity list) {
        // The list screens opened from this tab all keep their list under mallPullView.
        return ((BaseRecyclerAdapter<?>) ((PullRecyclerView) list.findViewById(R.id.mallPullView)).getAdapter()).getDatas();
    }

    @Test
    public void signedInShowsTheServersCountsBadgesAndAdvertAndRefreshes() throws Exception {
        open("m1");
        assertEquals("林小满", tv(R.id.tvName));
        assertEquals(count("collections", "m1", "type", "1"), tv(R.id.tvGoodsCollect));
        assertEquals(count("collections", "m1", "type", "2"), tv(R.id.tvShopCollect));
        assertEquals(count("memberCoupons", "m1", null, null), tv(R.id.tvCouponNum));
        assertEquals(count("orders", "m1", "status", OrderStatus.Paid.getStatus()), tv(R.id.mall_order_number1));
        assertEquals(count("orders", "m1", "status", OrderStatus.AfterSale.getStatus()), tv(R.id.mall_order_number4));
        assertTrue(shown(R.id.mall_order_number1) && shown(R.id.btnLogout));
        // The member-day icon opens a web screen whose url is the server's base url plus that
        // path.
        assertEquals(server.url() + "/member/page/member_day", tap(R.id.ivIcon).getIntent().getStringExtra("url"));

        // Pulling down shows what changed: no order of the first badge's status is left, so its badge goes.
        server.table("orders").forEach(o -> {
            if (OrderStatus.Paid.getStatus().equals(text(o.getAsJsonObject(), "status"))) o.getAsJsonObject().addProperty("status", "50");
        });
        server.table("collections").remove(0);
        ((SwipeRefreshLayout) mine.findViewById(R.id.pullLayout)).pullRefreshing(true, true);
        Device.settle();
        assertEquals(count("collections", "m1", "type", "1"), tv(R.id.tvGoodsCollect));
        // After the pull, the goods count must match the shortened table, the first badge must be
        // hidden and the second shown.
        assertTrue(!shown(R.id.mall_order_number1) && shown(R.id.mall_order_number2));
    }

    @Test
    public void signedOutShowsDashesAndHandsOverToSignIn() throws Exception {
        open(null);
        assertEquals("登录/注册", tv(R.id.tvName));
        // Signed out, all three counts show a dash and every badge and the logout button are
        // hidden.
        for (int id : new int[]{R.id.tvGoodsCollect, R.id.tvShopCollect, R.id.tvCouponNum}) assertEquals("-", tv(id));
        for (int id : new int[]{R.id.mall_order_number1, R.id.mall_order_number2, R.id.mall_order_number3, R.id.mall_order_number4, R.id.btnLogout}) {
            assertTrue(!shown(id));
        }
        for (int id : new int[]{R.id.ivAvatar, R.id.tvName, R.id.btnInfo, R.id.btnSecurity}) {
            // The toast is cleared for each view, so each tap must raise its own sign-in toast and
            // open no screen.
            ShadowToast.reset();
            assertNull(tap(id));
            assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndANewSignInShowsLogoutAgain() throws Exception {
        open("m1");
        // Logout opens no screen; it must clear the login data, null the server token and reset
        // the tab.
        assertNull(tap(R.id.btnLogout));
        assertNull(JiaJiaLeApplication.getLoginData());
        assertTrue(find(server.table("members"), "memberId", "m1").get("token").isJsonNull());
        assertEquals("登录/注册", tv(R.id.tvName));
        assertEquals("-", tv(R.id.tvCouponNum));
        assertTrue(!shown(R.id.mall_order_number1) && !shown(R.id.btnLogout));

        // The sign-in service keeps the new account and tells the pages.
        JiaJiaLeApplication.loginData = new Gson().fromJson(find(server.table("members"), "memberId", "m2"), LoginData.class);
        EventBus.getDefault().post(new LoginEvent(JiaJiaLeApplication.loginData));
        Device.settle();
        assertEquals("木艺家居", tv(R.id.tvName));
        assertEquals(count("collections", "m2", "type", "1"), tv(R.id.tvGoodsCollect));
        // m2's data shows the logout button again while the first badge stays hidden.
        assertTrue(shown(R.id.btnLogout) && !shown(R.id.mall_order_number1));
    }

    @Test
    public void orderShortcutsOpenTheOrderListOfTheirStatus() throws Exception {
        open("m1");
        int[] ids = {R.id.btnUnPay, R.id.btnUnReceive, R.id.btnUnEvaluate, R.id.btnAfterSale, R.id.btnOrderAll, R.id.btnSpell};
        // Parallel to ids: the shortcut at index i must open OrderListUI with statuses[i].
        OrderStatus[] statuses = {OrderStatus.Paid, OrderStatus.UnReceive, OrderStatus.UnEvaluate, OrderStatus.AfterSale, OrderStatus.ALL, OrderStatus.UnShare};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            // No settle is needed here; the intent is read straight from the activity's shadow.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(OrderListUI.class.getName(), intent.getComponent().getClassName());
            assertEquals(statuses[i], intent.getSerializableExtra("STATUS"));
            // The status shortcuts say which list they open.
            if (i < 3) assertEquals(statuses[i].getText(), tv(ids[i]));
        }
    }

    @Test
    public void settingsAndTheTabOpenOneAboutScreenWithNameAndVersion() throws Exception {
        open("m1");
        Activity setting = tap(R.id.btnSetting);
        assertTrue(setting instanceof MallSettingUi);
        // Device.tap is given the name btnAbout here and opens the about screen from settings.
        Device.tap(setting, "btnAbout");
        // Both routes, through settings and straight from the tab, must show the same name and
        // version.
        for (Activity about : new Activity[]{Device.next(setting), tap(R.id.btnAbout)}) {
            assertTrue(about instanceof AboutUI);
            assertEquals("商城", ((TextView) about.findViewById(R.id.tvAboutName)).getText().toString());
            assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tvAboutVersion)).getText().toString());
        }
    }

    @Test
    public void collectionsAndCouponsListTheMembersOwn() throws Exception {
        open("m1");
        List<String> goods = new ArrayList<>(), shownGoods = new ArrayList<>(), stores = new ArrayList<>(), shownStores = new ArrayList<>();
        // Only the first ten goods collections are expected, so the list shows one page of ten.
        for (JsonObject c : rows("collections", "m1", "type", "1")) if (goods.size() < 10) goods.add(text(c, "name"));
        for (Object g : datas(tap(R.id.tvGoodsCollect))) shownGoods.add(((Commodity) g).getName());
        assertEquals(goods, shownGoods);
        // Store collections match on headerId against each Store's storeId, with no page limit.
        for (JsonObject c : rows("collections", "m1", "type", "2")) stores.add(text(c, "headerId"));
        for (Object s : datas(tap(R.id.tvShopCollect))) shownStores.add(((Store) s).getStoreId());
        assertEquals(stores, shownStores);
        // Coupons are checked by count only.
        assertEquals(rows("memberCoupons", "m1", null, null).size(), datas(tap(R.id.tvCouponNum)).size());
    }

    @Test
    public void customerServiceAgreementAndInterestsComeFromTheServer() throws Exception {
        open("m1");
        Activity service = tap(R.id.btnCustomerService);
        // The service screen must contain the first settings row's contactPhone, and its list
        // starts with the first help row.
        assertTrue(Device.texts(service).contains(text(server.table("settings").get(0).getAsJsonObject(), "contactPhone")));
        assertEquals(text(server.table("helps").get(0).getAsJsonObject(), "title"), ((com.dorreria.mall.bean.HelpBean.HelpData) datas(service).get(0)).getTitle());
        assertEquals(server.url() + "/member/page/shop_agreement", tap(R.id.btnShopUrl).getIntent().getStringExtra("url"));

        Activity interests = tap(R.id.btnHobby);
        List<String> chosen = new ArrayList<>();
        List<?> all = ((BaseRecyclerAdapter<?>) ((android.support.v7.widget.RecyclerView) interests.findViewById(R.id.rvInterest)).getAdapter()).getDatas();
        // Interests whose isSelect is "1" are joined with commas in list order and must equal the
        // member's interestIds string.
        for (Object i : all) if ("1".equals(((InterestBean.Interest) i).isSelect())) chosen.add(((InterestBean.Interest) i).getId());
        assertEquals(text(find(server.table("members"), "memberId", "m1"), "interestIds"), String.join(",", chosen));
        Device.tap(interests, "现代简约");
        Device.tap(interests, "btnInterestSave");
        // Choosing one more interest and saving writes "i1,i2,i3" to the member row and finishes
        // the screen.
        assertEquals("i1,i2,i3", text(find(server.table("members"), "memberId", "m1"), "interestIds"));
        assertTrue(interests.isFinishing());
    }

    @Test
    public void addressAndAccountScreensShowTheMembersData() throws Exception {
        open("m1");
        String addresses = ((TextView) tap(R.id.btnAddress).findViewById(R.id.shellTvMessage)).getText().toString();
        // All addresses share one message text, with the default address first and marked.
        assertTrue(addresses, addresses.startsWith("[默认] 林小满 13800000001\n上海市上海市徐汇区漕溪北路88号1201室"));
        assertTrue(addresses.contains("林大山 13800000011\n浙江省杭州市西湖区文三路9号"));
        assertEquals("昵称：林小满\n性别：女\n所在地区：上海市 上海市 徐汇区", message(tap(R.id.ivAvatar)));
        assertTrue(message(tap(R.id.btnInfo)).startsWith("账号：13800000001\n真实姓名：林小满"));
        assertTrue(message(tap(R.id.btnSecurity)).contains("绑定手机：13800000001"));

        // A session the server has ended shows its answer instead.
        find(server.table("members"), "memberId", "m1").remove("token");
        assertEquals("暂无内容", message(tap(R.id.btnSecurity)));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    private static String message(Activity page) {
        return ((TextView) page.findViewById(R.id.shellTvMessage)).getText().toString();
    }
}
