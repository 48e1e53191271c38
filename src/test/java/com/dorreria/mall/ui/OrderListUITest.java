/*
 * Drives the order list screen under Robolectric and checks which order ids it shows for each
 * status and role. list builds the launch intent with STATUS and TYPE extras and opens the screen
 * through Device, and ids reads back the ids the list adapter holds, in adapter order. The single
 * test reads one list per status and role combination, switching member with Device.begin from m1
 * to m2.
 */
package com.dorreria.mall.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.enum_.OrderStatus;
import com.dorreria.mall.enum_.PersonalType;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListUITest {

    static OrderListUI list(OrderStatus status, PersonalType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListUI.class)
                .putExtra("STATUS", status).putExtra("TYPE", type);
        return Device.open(OrderListUI.class, intent);
    }

    static List<String> ids(OrderListUI list) {
        PullRecyclerView pull = list.findViewById(R.id.mallPullView);
        List<String> ids = new ArrayList<>();
        // Each adapter item must be an OrderListUI.Order; anything else fails the cast.
        for (Object o : ((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas()) ids.add(((OrderListUI.Order) o).getOrderId());
        return ids;
    }

    @Test
    public void buyerAndSellerSeeTheirOrdersOfAStatusPagedNewestFirst() throws Exception {
        Device.begin("m1");
        assertEquals(asList("o4", "o11"), ids(list(OrderStatus.UnReceive, PersonalType.Buyer)));
        OrderListUI all = list(OrderStatus.ALL, PersonalType.Buyer);
        // The first page holds exactly ten of m1's orders, in the order written here.
        assertEquals(asList("o1", "o2", "o3", "o4", "o5", "o6", "o7", "o8", "o9", "o10"), ids(all));
        PullRecyclerView pull = all.findViewById(R.id.mallPullView);
        // Scrolling to the last row brings the load-more footer on screen, and settle lets the
        // list finish laying it out, so the tap can find the footer by its text.
        pull.getSwipeRecyclerView().scrollToPosition(pull.getSwipeRecyclerView().getAdapter().getItemCount() - 1);
        Device.settle();
        assertTrue(Device.tap(all, "上拉加载更多"));
        // Ten on the first page plus two from the next load makes twelve.
        assertEquals(12, ids(all).size());

        Device.begin("m2");
        assertEquals(asList("o1", "o3", "o5", "o7", "o9", "o11"), ids(list(OrderStatus.ALL, PersonalType.Seller)));
        // Of m2's seller orders, only o9 is listed under Cancel.
        assertEquals(asList("o9"), ids(list(OrderStatus.Cancel, PersonalType.Seller)));
        // The seller has bought nothing: the buyer list is empty.
        OrderListUI none = list(OrderStatus.ALL, PersonalType.Buyer);
        assertTrue(ids(none).isEmpty());
        // An empty list still shows its empty-state text.
        assertTrue(Device.texts(none).contains("暂无订单"));
    }
}
