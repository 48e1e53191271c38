/*
 * Checks the market details screen against the server tables returned by Device.begin. The header
 * shows the market's own fields, the store strip lists that market's stores, the goods list pages
 * through only those stores' goods, and the title bar fades in as the page scrolls. open launches
 * the screen with the market id in the ID extra, and label and shownGoods read text views and
 * adapter items back as strings.
 */
package com.dorreria.mall.ui;

import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.mall.bean.MarketStoreListBean.MarketStoreList;
import com.dorreria.mall.view.ShadeView;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.jjl.app.JiaJiaLeApplication;
import com.jjl.app.bean.LatLng;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ServiceMarketDetailsUITest {

    @Test
    public void showsTheMarketItsStoresAndOnlyItsGoodsPageByPage() throws Exception {
        MallServer server = Device.begin(null);
        // A fixed location is set before opening, so the distance label has a position to measure
        // from.
        JiaJiaLeApplication.latLng = new LatLng(31.23, 121.47);
        ServiceMarketDetailsUI ui = open("m1");
        JsonObject market = MallServer.find(server.table("markets"), "marketId", "m1");
        View head = ui.getHeaderView();
        assertEquals(text(market, "name"), label(head, R.id.tv1));
        assertEquals(text(market, "address"), label(head, R.id.tv2));
        assertEquals(text(market, "introduce"), label(head, R.id.tvMsg));
        // The distance must be whole or one-decimal digits with an optional k, ending in m, such
        // as 850m or 1.2km.
        assertTrue(label(head, R.id.tvDistance).matches("\\d+(\\.\\d)?k?m"));
        head.findViewById(R.id.tv3).performClick();
        // No map app is installed in the test environment, so tapping the navigation link only
        // shows this toast.
        assertEquals("没有可导航软件", ShadowToast.getTextOfLatestToast());

        // These are the stores of m1 in table order, and the strip must list their names in
        // exactly this order.
        List<JsonObject> stores = MallServer.filter(server.table("stores"), st -> "m1".equals(text(st, "marketId")));
        RecyclerView strip = head.findViewById(R.id.rv);
        List<String> shownStores = new ArrayList<>();
        for (Object st : ((BaseRecyclerAdapter<?>) strip.getAdapter()).getDatas()) shownStores.add(((MarketStoreList) st).getStoreName());
        assertEquals(stores.stream().map(st -> text(st, "storeName")).collect(Collectors.toList()), shownStores);

        // The goods of any store in m1, in table order; more than ten are needed so that a second
        // page exists.
        List<String> goods = MallServer.filter(server.table("goods"), g -> stores.stream().anyMatch(st -> text(st, "storeId").equals(text(g, "storeId"))))
                .stream().map(g -> text(g, "name")).collect(Collectors.toList());
        assertTrue(goods.size() > 10);
        PullRecyclerView pull = ui.findViewById(R.id.pullView);
        // The first page shows exactly the first ten.
        assertEquals(goods.subList(0, 10), shownGoods(pull));
        pull.getSwipeRecyclerView().scrollToPosition(pull.getSwipeRecyclerView().getAdapter().getItemCount() - 1);
        Device.settle();
        assertTrue(Device.tap(ui, "上拉加载更多"));
        // After the footer tap the list holds every one of those goods, so the second page brings
        // the rest.
        assertEquals(goods, shownGoods(pull));

        // The more button of the first store opens the store details screen with that store's id
        // as the ID extra.
        strip.getChildAt(0).findViewById(R.id.btnMore).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(StoreDetailsUILIn.class.getName(), next.getComponent().getClassName());
        assertEquals(text(stores.get(0), "storeId"), next.getStringExtra("ID"));
    }

    @Test
    public void titleBarFadesInAsThePageScrolls() throws Exception {
        Device.begin(null);
        ServiceMarketDetailsUI ui = open("m2");
        View title = ui.findViewById(R.id.titleLayout);
        ShadeView back = ui.findViewById(R.id.btnBack);
        RecyclerView rows = ((PullRecyclerView) ui.findViewById(R.id.pullView)).getSwipeRecyclerView();
        // At the top of the page both the title background and the back icon are fully
        // transparent.
        assertEquals(0, title.getBackground().getAlpha());
        assertEquals(0, back.getDefaultImageView().getImageAlpha());
        rows.scrollBy(0, title.getHeight() / 2);
        int half = title.getBackground().getAlpha();
        // Scrolling half the title height gives a middle alpha; a linear fade would give about 255
        // / 2 = 127, inside the 100 to 155 window.
        assertTrue(String.valueOf(half), half > 100 && half < 155);
        rows.scrollBy(0, title.getHeight());
        // Scrolling past a full title height saturates both at 255.
        assertEquals(255, title.getBackground().getAlpha());
        assertEquals(255, back.getDefaultImageView().getImageAlpha());
        back.performClick();
        assertTrue(ui.isFinishing());
    }

    private static ServiceMarketDetailsUI open(String marketId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceMarketDetailsUI.class).putExtra("ID", marketId);
        return Device.open(ServiceMarketDetailsUI.class, intent);
    }

    private static String label(View root, int id) {
        // Fails with a ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> shownGoods(PullRecyclerView pull) {
        List<String> names = new ArrayList<>();
        for (Object g : ((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas()) names.add(((Commodity) g).getName());
        return names;
    }
}
