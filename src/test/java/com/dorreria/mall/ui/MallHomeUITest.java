/*
 * Checks that the launcher entry resolves to MallHomeUI with four bottom tab buttons, and that the
 * home tab shows the style tabs and the first page of goods held by the server fixture. The
 * expected values are rebuilt from the fixture tables: 推荐 followed by each style name, and the
 * first ten goods whose salesModel is "0". fragment finds a fragment by type; the index page is
 * reached through the home tab fragment's child fragment manager.
 */
package com.dorreria.mall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.base.library.view.HomeTabButton;
import com.base.library.view.HomeTabGroup;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.mall.fragment.MallHomeIndexFm;
import com.dorreria.mall.fragment.MallHomeXiuFm;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MallHomeUITest {

    @Test
    public void launcherEntryStartsTheHomeWithFourBottomTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The MAIN/LAUNCHER intent, limited to this package, is resolved through the package
        // manager, so the test follows the declared launcher entry rather than naming the class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        assertEquals(MallHomeUI.class.getName(), launcher.activityInfo.name);

        // The resolved class is loaded and built with Robolectric directly, not through Device, so
        // this test starts no server fixture.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(type, main.setClassName(context, launcher.activityInfo.name))
                .setup().get();

        HomeTabGroup tabs = home.findViewById(R.id.tabGroup);
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(tabs.getChildAt(i) instanceof HomeTabButton);
        }
    }

    @Test
    public void homeTabShowsTheServersStylesAndFirstPageOfGoods() throws Exception {
        MallServer server = Device.begin(null);
        FragmentActivity home = Device.open(MallHomeUI.class, null);

        List<String> expectedTabs = new ArrayList<>();
        expectedTabs.add("推荐");
        // The always-true predicate passes every styles row, so the tab titles are 推荐 followed by
        // each style name in table order.
        for (JsonObject style : MallServer.filter(server.table("styles"), s -> true)) expectedTabs.add(style.get("name").getAsString());
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        List<String> shownTabs = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each title is read from the tvTab text inside the tab's custom view.
            shownTabs.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvTab)).getText().toString());
        }
        assertEquals(expectedTabs, shownTabs);

        List<String> expectedGoods = new ArrayList<>();
        // Only goods with salesModel "0" and only the first 10 in table order are expected,
        // matching the single page the index list loads.
        for (JsonObject goods : MallServer.filter(server.table("goods"), g -> "0".equals(g.get("salesModel").getAsString()))) {
            if (expectedGoods.size() < 10) expectedGoods.add(goods.get("name").getAsString());
        }
        Fragment xiu = fragment(home.getSupportFragmentManager().getFragments(), MallHomeXiuFm.class);
        // The index page is a child of the home tab fragment, so it is searched in that fragment's
        // child manager rather than the activity's.
        Fragment index = fragment(xiu.getChildFragmentManager().getFragments(), MallHomeIndexFm.class);
        PullRecyclerView pull = index.getView().findViewById(R.id.pullView);
        List<String> shownGoods = new ArrayList<>();
        for (Object goods : ((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas()) shownGoods.add(((Commodity) goods).getName());
        assertEquals(expectedGoods, shownGoods);
    }

    /**
     * Returns the first fragment that is an instance of the type; if none is, it fails the test
     * with an AssertionError naming the type.
     */
    private static Fragment fragment(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }
}
