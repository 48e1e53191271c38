/*
 * Checks the nearby markets list: its order by distance from the current location, a
 * pull-to-refresh reload, opening a market, and the navigation menu behind a row's distance. rows
 * gives the recycler view inside the pull view, datas gives the adapter's items, and shown gives
 * their names. Each test starts with Device.begin and builds its expected values from the returned
 * server.
 */
package com.dorreria.mall.ui;

import static com.dorreria.server.MallServer.num;
import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.ServiceMarketBean.ServiceMarket;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.jjl.app.JiaJiaLeApplication;
import com.jjl.app.bean.LatLng;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ServiceMarketUITest {

    @Test
    public void listsTheMarketsNearestToTheFixFirstAndRefreshes() throws Exception {
        MallServer server = Device.begin(null);
        JiaJiaLeApplication.latLng = new LatLng(30.29, 120.21);
        ServiceMarketUI ui = Device.open(ServiceMarketUI.class, null);
        List<JsonObject> markets = MallServer.filter(server.table("markets"), m -> true);
        // The expected order is the planar distance from the location, with the longitude gap
        // scaled by the cosine of the latitude. At 30.29° the cosine is about 0.864, so a 0.1°
        // longitude gap counts as 0.0864.
        markets.sort(Comparator.comparingDouble(m -> Math.hypot((num(m, "lng") - 120.21) * Math.cos(Math.toRadians(30.29)), num(m, "lat") - 30.29)));
        assertEquals(markets.stream().map(m -> text(m, "name")).collect(Collectors.toList()), shown(ui));
        View row = rows(ui).getChildAt(0);
        // The first row describes the nearest market.
        assertEquals(text(markets.get(0), "introduce"), ((TextView) row.findViewById(R.id.tvMsg)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvDistance)).getText().toString().matches("\\d+(\\.\\d)?k?m"));

        // The nearest market is deleted from the server table and the list is pulled to refresh;
        // the reload must show the remaining markets in the same order.
        server.table("markets").remove(MallServer.find(server.table("markets"), "marketId", text(markets.get(0), "marketId")));
        ((PullRecyclerView) ui.findViewById(R.id.pullView)).pullRefreshing(true);
        Device.settle();
        assertEquals(markets.subList(1, markets.size()).stream().map(m -> text(m, "name")).collect(Collectors.toList()), shown(ui));

        // The new first row is markets.get(1), and tapping it opens that market's details with its
        // id in the ID extra.
        rows(ui).getChildAt(0).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(ServiceMarketDetailsUI.class.getName(), next.getComponent().getClassName());
        assertEquals(text(markets.get(1), "marketId"), next.getStringExtra("ID"));
    }

    @Test
    public void distanceOffersOnlyTheInstalledMapAppsAndNavigatesToTheMarket() throws Exception {
        MallServer server = Device.begin(null);
        ServiceMarketUI ui = Device.open(ServiceMarketUI.class, null);
        View distance = rows(ui).getChildAt(0).findViewById(R.id.tvDistance);
        distance.performClick();
        // With no map app installed, the tap shows a toast and opens no dialog.
        assertEquals("没有可导航软件", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Registering the package com.autonavi.minimap makes it count as installed. Idling the
        // main looper for one second lets queued work run before the next tap.
        PackageInfo gaoDe = new PackageInfo();
        gaoDe.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaoDe);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        distance.performClick();
        List<String> menu = Device.texts(ui);
        // Only that app and a cancel entry are offered, just before the last text on screen.
        assertEquals(Arrays.asList("高德地图", "取消"), menu.subList(menu.size() - 3, menu.size() - 1));
        Device.tap(ui, "高德地图");
        // Choosing the app closes the menu and starts an intent aimed at that package, carrying
        // the first market's lat and lng as dlat and dlon.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent nav = shadowOf(ui).getNextStartedActivity();
        JsonObject market = MallServer.find(server.table("markets"), "marketId", ((ServiceMarket) datas(ui).get(0)).getMarketId());
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().contains("dlat=" + text(market, "lat") + "&dlon=" + text(market, "lng")));
    }

    private static RecyclerView rows(ServiceMarketUI ui) {
        return ((PullRecyclerView) ui.findViewById(R.id.pullView)).getSwipeRecyclerView();
    }

    private static List<?> datas(ServiceMarketUI ui) {
        return ((BaseRecyclerAdapter<?>) ((PullRecyclerView) ui.findViewById(R.id.pullView)).getAdapter()).getDatas();
    }

    private static List<String> shown(ServiceMarketUI ui) {
        List<String> names = new ArrayList<>();
        for (Object m : datas(ui)) names.add(((ServiceMarket) m).getName());
        return names;
    }
}
