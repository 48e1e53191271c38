/*
 * Signs in as m1, opens MallHomeUI on its cart tab and checks the cart against the server's carts
 * and orders tables. Each shown row, whether a store header or a line, is read as one string of
 * its visible texts joined by spaces. The tests change quantities, delete lines and settle the
 * selection, and each action settles before the rows, totals or tables are read. The h1200dp
 * qualifier gives a tall screen so every row is laid out, because rows() reads only attached
 * children.
 */
package com.dorreria.mall.fragment;

import static com.dorreria.server.MallServer.filter;
import static com.dorreria.server.MallServer.find;
import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.ui.MallHomeUI;
import com.dorreria.mall.ui.OrderDetailsUI;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.jjl.app.JiaJiaLeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MallShopCartFmTest {
    private MallServer server;
    private MallHomeUI home;

    /** Signed in as m1 (two lines of s1, one out of stock of s2, one of s4), on the cart tab. */
    private void openCart() throws Exception {
        server = Device.begin("m1");
        home = Device.open(MallHomeUI.class, null);
        tab(2);
    }

    /**
     * Taps child index of tabGroup and settles, so the tab's page has loaded before it is read.
     */
    private void tab(int index) {
        ((ViewGroup) home.findViewById(R.id.tabGroup)).getChildAt(index).performClick();
        Device.settle();
    }

    /** Each shown row's texts, joined by spaces. */
    private List<String> rows() {
        RecyclerView list = home.findViewById(R.id.cartRecycler);
        List<String> out = new ArrayList<>();
        // Only attached children are read, and trim drops the space the first text adds.
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)).trim());
        return out;
    }

    private static String texts(View v) {
        // INVISIBLE and GONE views add nothing, together with their children, so hidden fields
        // drop out of the row string.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView, including buttons and checkboxes, adds a leading space; groups join their
        // children depth first, giving strings like "- 1 +" for minus, count and plus.
        if (v instanceof TextView) return " " + ((TextView) v).getText();
        String out = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += texts(((ViewGroup) v).getChildAt(i));
        return out;
    }

    /** Taps the view `id` in row `row`. */
    private void tap(int row, int id) {
        ((RecyclerView) home.findViewById(R.id.cartRecycler)).getChildAt(row).findViewById(id).performClick();
        Device.settle();
    }

    private int quantity(String cartsId) {
        // Reads the quantity of the server's row, not the screen; a deleted row makes get throw.
        return find(server.table("carts"), "cartsId", cartsId).get("quantity").getAsInt();
    }

    private String total() {
        return ((TextView) home.findViewById(R.id.tvTotal)).getText().toString();
    }

    @Test
    public void listsTheMembersLinesByStore() throws Exception {
        openCart();
        // Headers and lines alternate by store; row 4 is the out-of-stock line, whose hidden
        // checkbox is asserted below.
        assertEquals(Arrays.asList("木艺家居旗舰店", "北欧实木餐桌 原木色 1.4米 ¥1299.00 - 1 + 删除", "简约床头柜 原木色 ¥399.00 - 2 + 删除",
                "简居生活馆", "布艺三人沙发 深蓝 三人位 无货 ¥2399.00 - 1 + 删除", "意式轻奢家具", "轻奢床头灯 金色 ¥259.00 - 1 + 删除"), rows());
        // The out-of-stock line cannot be selected.
        assertEquals(View.INVISIBLE, ((RecyclerView) home.findViewById(R.id.cartRecycler)).getChildAt(4).findViewById(R.id.cbSelect).getVisibility());
    }

    @Test
    public void quantityChangesAndDeletesChangeTheServersCart() throws Exception {
        openCart();
        // Row 1 is line ct1 under the first store; one plus raises its server quantity from 1 to
        // 2.
        tap(1, R.id.btnPlus);
        assertEquals(2, quantity("ct1"));
        assertEquals("北欧实木餐桌 原木色 1.4米 ¥1299.00 - 2 + 删除", rows().get(1));
        tap(1, R.id.btnMinus);
        // Two minus taps go 2 to 1 and are then refused with a toast, so the quantity stays 1.
        tap(1, R.id.btnMinus);
        assertEquals("商品数量不能少于1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, quantity("ct1"));

        tap(2, R.id.btnDelete);
        // Delete asks for confirmation; after confirming, ct2 is gone from the server and the
        // first store keeps its one remaining line.
        Device.tap(home, "确定");
        assertNull(find(server.table("carts"), "cartsId", "ct2"));
        assertEquals(Arrays.asList("木艺家居旗舰店", "北欧实木餐桌 原木色 1.4米 ¥1299.00 - 1 + 删除", "简居生活馆"), rows().subList(0, 3));
    }

    @Test
    public void settlingTheSelectedLinesOpensOneUnpaidOrder() throws Exception {
        openCart();
        int orders = server.table("orders").size();
        // With nothing selected, checkout only toasts and adds no order.
        Device.tap(home, "结算");
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.table("orders").size());

        tap(1, R.id.cbSelect);
        tap(2, R.id.cbSelect);
        // 1299.00 for ct1 plus 2 × 399.00 for ct2 gives 2097.00.
        assertEquals("合计：¥2097.00", total());
        // The selection outlives the reload after a quantity change.
        tap(2, R.id.btnPlus);
        // ct2 goes to 3, so 1299 + 3 × 399 = 2496; the total proves both lines stayed selected
        // after the reload.
        assertEquals("合计：¥2496.00", total());

        Device.tap(home, "结算");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsUI.class.getName(), opened.getComponent().getClassName());
        JsonObject order = find(server.table("orders"), "orderId", opened.getStringExtra("ID"));
        // The new order belongs to m1 with status "10", and its id comes from the ID extra.
        assertEquals("m1 10", text(order, "memberId") + " " + text(order, "status"));
        // An always-true filter turns the orderGoods JsonArray into a list of objects; expected:
        // g1 × 1 and g6 × 3.
        assertEquals("[g1 1, g6 3]", Arrays.toString(filter(order.getAsJsonArray("orderGoods"), g -> true).stream()
                .map(g -> text(g, "goodsId") + " " + text(g, "quantity")).toArray()));
        // Settled lines leave the cart, so the first store disappears and the total falls to zero.
        assertEquals(Arrays.asList("简居生活馆", "布艺三人沙发 深蓝 三人位 无货 ¥2399.00 - 1 + 删除", "意式轻奢家具", "轻奢床头灯 金色 ¥259.00 - 1 + 删除"), rows());
        assertEquals("合计：¥0.00", total());
    }

    @Test
    public void signingOutEmptiesTheTabWhichThenIsNotEntered() throws Exception {
        openCart();
        ((JiaJiaLeApplication) home.getApplication()).toLogin(null);
        Device.settle();
        assertEquals(Arrays.asList(), rows());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals("合计：¥0.00", total());

        tab(0);
        // After tab 0, tapping the cart tab again must leave the pager on item 0.
        tab(2);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
