/*
 * Robolectric tests that open MallHomeUI on its MallHomeFm page and compare each list, pager and
 * tab with rows filtered from the MallServer tables that Device.begin returns. Each test drives
 * the page through clicks, pulls, network changes and city changes. It calls Device.settle before
 * asserting, so queued work has run. The expected values are recomputed from the tables after each
 * edit, so an assertion passes only if the page fetched again. The static start and page helpers
 * are also used by MallMineFmTest, and loadAll comes from MallHomePagesTest.
 */
package com.dorreria.mall.fragment;

import static com.dorreria.server.MallServer.filter;
import static com.dorreria.server.MallServer.find;
import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.ui.MallHomeUI;
import com.dorreria.server.MallServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jjl.app.JiaJiaLeApplication;
import com.jjl.app.bean.City;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MallHomeFmTest {
    /**
     * Set by each test from Device.begin before goods() is called, because goods() reads its goods
     * table.
     */
    private MallServer server;
    /**
     * Root view of the hosted MallHomeFm, which datas() searches; it must be set before datas() is
     * called.
     */
    private View page;

    /** MallHomeUI started with the extra that makes it host MallHomeFm and MallMineFm. */
    static MallHomeUI start() {
        return Device.open(MallHomeUI.class, new Intent(RuntimeEnvironment.getApplication(), MallHomeUI.class).putExtra("HOME", "MallHomeFm"));
    }

    /** The hosted page of that type. */
    static <T extends Fragment> T page(MallHomeUI home, Class<T> type) {
        // Scans only the activity's top-level fragments and returns the first one that isInstance
        // accepts, so a subclass also matches; it returns null when no such fragment is attached
        // yet.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private List<?> datas(int id) {
        // Reads the adapter's backing list rather than the laid-out children, so items scrolled
        // off screen still count; an id that is not a RecyclerView with a BaseRecyclerAdapter
        // throws ClassCastException.
        return ((BaseRecyclerAdapter<?>) ((RecyclerView) page.findViewById(id)).getAdapter()).getDatas();
    }

    private static List<String> names(List<?> beans) {
        List<String> out = new ArrayList<>();
        // Turns each bean into a Gson JSON tree and reads its "name" field, so beans of any class
        // can be compared with server rows by name in list order.
        for (Object b : beans) out.add(text(new Gson().toJsonTree(b).getAsJsonObject(), "name"));
        return out;
    }

    private List<String> goods(Predicate<JsonObject> p) {
        // Goods rows whose salesModel is "0" and that also pass p, in table order; rows with
        // salesModel "1" are the group-buy list that is checked separately.
        return names(filter(server.table("goods"), g -> "0".equals(text(g, "salesModel")) && p.test(g)));
    }

    @Test
    public void pageFillsFromTheServerReloadsAndOpensItsTargets() throws Exception {
        server = Device.begin(null);
        MallHomeUI home = start();
        MallHomeFm fm = page(home, MallHomeFm.class);
        page = fm.getView();
        PullRecyclerView pull = page.findViewById(R.id.pullView);
        // The banner count is the number of banners at position "1"; the ViewPager is taken as the
        // first child of the banner view group.
        assertEquals(filter(server.table("banners"), b -> "1".equals(text(b, "position"))).size(),
                ((ViewPager) ((android.view.ViewGroup) page.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(filter(server.table("advertGroups"), b -> "1".equals(text(b, "position"))).size(), datas(R.id.rvAdvert).size());
        List<String> cates = names(filter(server.table("categories"), c -> "2".equals(text(c, "levels"))));
        // The viewPager adapter's items are themselves lists, and the first one must hold every
        // level-2 category.
        assertEquals(cates, names((List<?>) datas(R.id.viewPager).get(0)));
        List<String> tabs = new ArrayList<>(cates);
        // The tab strip is the level-2 names with that literal inserted at index 0, so tab child 1
        // is the first category.
        tabs.add(0, "精选");
        assertEquals(tabs, names(datas(R.id.tabRecycler)));
        assertEquals(names(filter(server.table("goods"), g -> "1".equals(text(g, "salesModel")))), names(datas(R.id.spellRecycler)));
        // Before any tab is chosen, the goods list pages through the recommended goods only.
        assertEquals(goods(g -> "true".equals(text(g, "recommend"))), MallHomePagesTest.loadAll(pull));

        // A category tab pages its goods; a pull and a new city reload them from the server.
        Predicate<JsonObject> inLiving = g -> "c11".equals(text(find(server.table("categories"), "goodsCateId", text(g, "cateId")), "parentId"));
        ((RecyclerView) page.findViewById(R.id.tabRecycler)).getChildAt(1).performClick();
        Device.settle();
        assertEquals(goods(inLiving), MallHomePagesTest.loadAll(pull));
        // Deleting g2 before the pull makes the assertion pass only if the refresh asks the server
        // again rather than reusing the list it had.
        server.table("goods").remove(find(server.table("goods"), "goodsId", "g2"));
        pull.pullRefreshing(true);
        Device.settle();
        assertEquals(goods(inLiving), MallHomePagesTest.loadAll(pull));
        server.table("goods").remove(find(server.table("goods"), "goodsId", "g3"));
        // The same check after a city change, which must also write the area name into tvAddress.
        City city = new City();
        city.setAreaName("杭州市");
        JiaJiaLeApplication.cityChange(home, city);
        Device.settle();
        assertEquals("杭州市", ((TextView) page.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(goods(inLiving), MallHomePagesTest.loadAll(pull));

        // The group-buy more, a category, the more menu's share entry and showShare().
        page.findViewById(R.id.btnSpellMore).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once, in click order.
        assertEquals("com.dorreria.mall.ui.SpellCommodityListUI", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ((RecyclerView) ((RecyclerView) page.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.categoryRecycler)).getChildAt(1).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("com.dorreria.mall.ui.SearchResultUI", search.getComponent().getClassName());
        assertEquals(cates.get(1), search.getStringExtra("KEYWORD"));

        JsonObject share = find(server.table("shares"), "position", "1");
        // The share row at position "1" gives the expected dialog text: title, content and url
        // joined by newlines.
        String shared = text(share, "title") + "\n" + text(share, "content") + "\n" + text(share, "url");
        page.findViewById(R.id.btnQrCode).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the first menu item, the share entry,
        // instead of tapping through a shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(shared, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clearing the recorded dialogs makes the next assertion read the dialog that showShare
        // opens, not the one from the menu.
        ShadowAlertDialog.reset();
        fm.showShare();
        assertEquals(shared, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPullWhoseIndexFailsLetsTheNextCityReload() throws Exception {
        server = Device.begin(null);
        MallHomeUI home = start();
        page = page(home, MallHomeFm.class).getView();
        // The pull runs with the network off, so its index request fails; the city change below
        // must still reload, which the missing g1 proves.
        Device.network(false);
        ((PullRecyclerView) page.findViewById(R.id.pullView)).pullRefreshing(true);
        Device.settle();
        Device.network(true);
        server.table("goods").remove(find(server.table("goods"), "goodsId", "g1"));
        City city = new City();
        city.setAreaName("杭州市");
        JiaJiaLeApplication.cityChange(home, city);
        Device.settle();
        assertEquals(goods(g -> "true".equals(text(g, "recommend"))), MallHomePagesTest.loadAll(page.findViewById(R.id.pullView)));
    }
}
