/*
 * Signs in as m1, opens MallHomeUI through MallHomeFmTest.start and taps the tab with that label
 * to reach MallMineFm. It checks the name, the coupon count and the paid-order badge against the
 * server's orders and memberCoupons rows for m1. It then checks that the paid shortcut opens its
 * list with the Paid status. Finally it checks that logout clears the member's token on the
 * server, drops the app's login data and resets the tab's fields.
 */
package com.dorreria.mall.fragment;

import static com.dorreria.server.MallServer.filter;
import static com.dorreria.server.MallServer.find;
import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.enum_.OrderStatus;
import com.dorreria.mall.ui.MallHomeUI;
import com.dorreria.server.MallServer;
import com.jjl.app.JiaJiaLeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MallMineFmTest {
    private View mine;

    private String tv(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMembersDataOpensItsOrdersAndLogsOut() throws Exception {
        MallServer server = Device.begin("m1");
        MallHomeUI home = MallHomeFmTest.start();
        Device.tap(home, "我的");
        mine = MallHomeFmTest.page(home, MallMineFm.class).getView();
        // The paid count is turned into a string, because the badge shows it as text.
        String paid = String.valueOf(filter(server.table("orders"), o -> "m1".equals(text(o, "memberId"))
                && OrderStatus.Paid.getStatus().equals(text(o, "status"))).size());
        assertEquals("林小满", tv(R.id.tvName));
        assertEquals(String.valueOf(filter(server.table("memberCoupons"), c -> "m1".equals(text(c, "memberId"))).size()), tv(R.id.tvCouponNum));
        assertEquals(paid, tv(R.id.mall_order_number1));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mall_order_number1).getVisibility());

        assertEquals(OrderStatus.Paid.getText(), tv(R.id.btnUnPay));
        mine.findViewById(R.id.btnUnPay).performClick();
        Intent orders = shadowOf(home).getNextStartedActivity();
        // STATUS carries the OrderStatus constant itself, as a Serializable extra.
        assertEquals(OrderStatus.Paid, orders.getSerializableExtra("STATUS"));

        mine.findViewById(R.id.btnLogout).performClick();
        Device.settle();
        // Logout must keep the token key with a JSON null value; a removed key would make get
        // return null and throw here.
        assertTrue(find(server.table("members"), "memberId", "m1").get("token").isJsonNull());
        assertEquals(null, JiaJiaLeApplication.getLoginData());
        assertEquals("登录/注册", tv(R.id.tvName));
        // Signed out, the coupon count shows a dash instead of a number.
        assertEquals("-", tv(R.id.tvCouponNum));
        assertEquals(View.GONE, mine.findViewById(R.id.btnLogout).getVisibility());
    }
}
