/*
 * Opens the default MallHomeUI, selects tab 1 and finds XiuMallCategoryFm. It checks that the
 * first-level strip lists the level-1 categories. Tapping one first-level name must list its
 * groups and their children as a flat run of texts. Tapping a child must open
 * ServiceMarketDiningRoomUI titled with the child's group, with one tab and one listed good.
 */
package com.dorreria.mall.fragment;

import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.mall.ui.MallHomeUI;
import com.dorreria.mall.ui.ServiceMarketDiningRoomUI;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiuMallCategoryFmTest {

    @Test
    public void firstLevelShowsItsGroupsAndAChildOpensItsGoodsList() throws Exception {
        MallServer server = Device.begin(null);
        MallHomeUI home = Device.open(MallHomeUI.class, null);
        ((ViewGroup) home.findViewById(R.id.tabGroup)).getChildAt(1).performClick();
        Device.settle();
        View page = null;
        // Keeps the last matching fragment's view; if none is attached, page stays null and the
        // next lookup throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof XiuMallCategoryFm) page = f.getView();

        List<String> firstLevel = new ArrayList<>();
        for (JsonObject c : MallServer.filter(server.table("categories"), c -> "1".equals(text(c, "levels")))) firstLevel.add(text(c, "name"));
        assertEquals(firstLevel, texts(page.findViewById(R.id.tabRecycler)));

        // Device.tap returns whether it found a view with that text, so a missing label fails
        // here.
        assertTrue(Device.tap(home, "家纺饰品"));
        // Group names and their children appear depth first in one list, each group followed by
        // its own children.
        assertEquals(Arrays.asList("床上用品", "四件套", "软装饰品", "装饰画"), texts(page.findViewById(R.id.categoryRecycler)));

        assertTrue(Device.tap(home, "装饰画"));
        Activity list = Device.next(home);
        assertTrue(list instanceof ServiceMarketDiningRoomUI);
        // The title names the group of the tapped child, not the child itself.
        assertEquals("软装饰品", ((TextView) list.findViewById(R.id.titleText)).getText().toString());
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        PullRecyclerView pull = list.findViewById(R.id.pullView);
        List<?> shown = ((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas();
        assertEquals(1, shown.size());
        assertEquals("山水装饰画", ((Commodity) shown.get(0)).getName());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Unlike the cart test's texts, this collects every TextView, visible or not, depth first.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
