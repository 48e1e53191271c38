/*
 * Checks the store details screen, whose home, goods and categories pages are fragments in one
 * activity switched by the tab group. Tests open a store by id, move between pages with tab, and
 * find fragments by class with fragment and child. shown searches a view tree depth-first for the
 * first pull list and reads its goods names. Expected values come from the server tables returned
 * by Device.begin, through goods, category and follow, and a test that reads the goods or
 * categories page selects that page first.
 */
package com.dorreria.mall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.base.library.view.HomeTabGroup;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.mall.bean.MallCategoryBean;
import com.dorreria.mall.fragment.MallStoreClassFmXiu;
import com.dorreria.mall.fragment.MallStoreGoodsFm;
import com.dorreria.mall.fragment.MallStoreHomeFmXiuXiu;
import com.dorreria.mall.fragment.MallHomePagesTest;
import com.dorreria.mall.fragment.MallStoreIndexFm1;
import com.dorreria.mall.fragment.MallStoreIndexFm2;
import com.dorreria.mall.fragment.MallStoreIndexListFm;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailsUILInTest {
    private MallServer server;

    @Test
    public void homeShowsTheStoreItsTabsAndRankingAndItsGoodsTabMovesToTheGoodsPage() throws Exception {
        // For member m1, the home page of s1 shows the store as followed and shows its follower
        // count.
        server = Device.begin("m1");
        StoreDetailsUILIn ui = open("s1");
        View home = page(ui, MallStoreHomeFmXiuXiu.class);
        assertEquals("木艺家居旗舰店", text(home, R.id.mall_tvStoreName));
        assertEquals("1260人关注", text(home, R.id.mall_tvFans));
        assertEquals("已关注", text(home, R.id.mall_btnCollect));
        assertEquals(Arrays.asList("VR展馆", "精选", "商品"), tabs(home));
        // The featured tab's fragment nests a list fragment, whose first page is the first ten
        // goods of the whole goods table with salesModel 0.
        Fragment featured = child(fragment(ui, MallStoreHomeFmXiuXiu.class).getChildFragmentManager(), MallStoreIndexFm2.class);
        Fragment best = child(featured.getChildFragmentManager(), MallStoreIndexListFm.class);
        assertEquals(names(goods(g -> "0".equals(text(g, "salesModel"))).stream().limit(10).collect(Collectors.toList())),
                shown(best.getView()));

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Device.settle();
        // The third home tab moves the view pager to the goods page, which lists s1's goods in
        // table order.
        assertEquals(1, ((ViewPager) ui.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(names(goods(g -> "s1".equals(text(g, "storeId")))), shown(page(ui, MallStoreGoodsFm.class)));

        // A store without an IM account shows on each page all the same.
        MallServer.find(server.table("stores"), "storeId", "s2").remove("imId");
        StoreDetailsUILIn s2 = open("s2");
        // After its imId is removed, s2's home page shows two tabs, and its goods and categories
        // pages still carry the store name in their headers.
        assertEquals(Arrays.asList("精选", "商品"), tabs(page(s2, MallStoreHomeFmXiuXiu.class)));
        tab(s2, 1);
        tab(s2, 2);
        assertEquals("简居生活馆", text(page(s2, MallStoreGoodsFm.class), R.id.mall_tvStoreName));
        assertEquals("简居生活馆", text(page(s2, MallStoreClassFmXiu.class), R.id.mall_tvStoreName));
    }

    @Test
    public void vrPageKeepsItsGoodsWhenTheNextPageFails() throws Exception {
        server = Device.begin(null);
        // The first good with salesModel 5 is copied ten times under the ids vr0 to vr9, so the VR
        // page has more goods than fit on one page.
        JsonObject vr = goods(g -> "5".equals(text(g, "salesModel"))).get(0);
        for (int i = 0; i < 10; i++) {
            JsonObject copy = vr.deepCopy();
            copy.addProperty("goodsId", "vr" + i);
            server.table("goods").add(copy);
        }
        Fragment page = child(fragment(open("s1"), MallStoreHomeFmXiuXiu.class).getChildFragmentManager(), MallStoreIndexFm1.class);
        // The first page stops at ten.
        assertEquals(10, shown(page.getView()).size());
        Device.network(false);
        // With the network off the load-more request fails, and the ten goods already shown must
        // stay.
        MallHomePagesTest.footer(find(page.getView()).getSwipeRecyclerView(), "上拉加载更多").performClick();
        Device.settle();
        assertEquals(10, shown(page.getView()).size());
    }

    @Test
    public void goodsSortAndPriceFilterNarrowTheStoresGoods() throws Exception {
        server = Device.begin(null);
        StoreDetailsUILIn ui = open("s1");
        tab(ui, 1);
        View goods = page(ui, MallStoreGoodsFm.class);
        List<JsonObject> mine = goods(g -> "s1".equals(text(g, "storeId")));
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(StoreDetailsUILInTest::price);
        // Here the first price tap sorts low to high and the second reverses it.
        goods.findViewById(R.id.btnPrice).performClick();
        Device.settle();
        assertEquals(names(mine.stream().sorted(byPrice).collect(Collectors.toList())), shown(goods));
        goods.findViewById(R.id.btnPrice).performClick();
        Device.settle();
        assertEquals(names(mine.stream().sorted(byPrice.reversed()).collect(Collectors.toList())), shown(goods));

        goods.findViewById(R.id.btnScreen).performClick();
        Device.settle();
        // A minimum above the maximum is swapped, so 1500 and 500 keep the goods from 500 to 1500,
        // in table order.
        filter(goods, "1500", "500");
        assertEquals(names(mine.stream().filter(g -> price(g) >= 500 && price(g) <= 1500)
                .collect(Collectors.toList())), shown(goods));
        filter(goods, "9000", "");
        assertTrue(shown(goods).isEmpty());
        // A minimum of 9000 with no maximum leaves nothing, and the page shows its empty message.
        assertEquals("暂无商品", text(goods, R.id.tvMessage));
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void categoriesShowEachRowWithItsOwnChildrenAndOpenTheStoreSearch() throws Exception {
        // The h240dp qualifier gives a short screen on which only a few category rows fit at once.
        server = Device.begin(null);
        StoreDetailsUILIn ui = open("s1");
        tab(ui, 2);
        // Maps each parent category name to the sorted set of child category names that s1's goods
        // fall under.
        Map<String, TreeSet<String>> expected = new TreeMap<>();
        for (JsonObject g : goods(g -> "s1".equals(text(g, "storeId")))) {
            JsonObject cate = category(text(g, "cateId"));
            expected.computeIfAbsent(text(category(text(cate, "parentId")), "name"), k -> new TreeSet<>()).add(text(cate, "name"));
        }
        RecyclerView rows = ((PullRecyclerView) page(ui, MallStoreClassFmXiu.class).findViewById(R.id.pullView)).getSwipeRecyclerView();
        // On a small screen, scrolling down and back up rebinds recycled rows: each must still show its own children.
        rows.setItemViewCacheSize(0);
        TreeSet<String> seen = new TreeSet<>();
        Activity search = null;
        // The list scrolls ten steps of 100 pixels down and ten back up. Every row on screen after
        // each step is checked, and the first 沙发 entry seen is tapped once to open the store
        // search.
        for (int step = 0; step < 20; step++) {
            rows.scrollBy(0, step < 10 ? 100 : -100);
            Device.settle();
            if (search == null && Device.find(rows, "沙发") != null) {
                Device.find(rows, "沙发").performClick();
                search = Device.next(ui);
            }
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView grid = rows.getChildAt(i).findViewById(R.id.mall_class_rv);
                if (grid == null) continue;
                TreeSet<String> children = new TreeSet<>();
                for (Object c : ((BaseRecyclerAdapter<?>) grid.getAdapter()).getDatas()) children.add(((MallCategoryBean.Category) c).getName());
                String title = text(rows.getChildAt(i), R.id.mall_class_title);
                // A rebound row must show exactly the children of its own title, not those of the
                // row it was recycled from.
                assertEquals(title, expected.get(title), children);
                seen.add(title);
            }
        }
        // Every parent category must have been on screen at least once.
        assertEquals(expected.keySet(), seen);
        // The search opened from 沙发 shows s1's goods in category c111.
        assertEquals(names(goods(g -> "s1".equals(text(g, "storeId")) && "c111".equals(text(g, "cateId")))),
                shown(search.getWindow().getDecorView()));
    }

    @Test
    public void followInOnePageIsRecordedAndShownByAllThreeAndFailsNoneNotYetLoaded() throws Exception {
        server = Device.begin("m1");
        StoreDetailsUILIn ui = open("s2");
        // Failures is registered on the default EventBus before the first tap and unregistered
        // after the second, so it collects whatever any subscriber throws while the follow state
        // changes.
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        page(ui, MallStoreHomeFmXiuXiu.class).findViewById(R.id.mall_btnCollect).performClick();
        Device.settle();
        // Following from the home page writes a collection row of type 2 for m1 and s2.
        assertNotNull(follow("m1", "s2"));
        tab(ui, 1);
        tab(ui, 2);
        // Pages opened after the follow show it too: followed, with the count at 211, one above
        // the unfollowed 210.
        assertFollow(ui, "已关注", "211人关注");
        page(ui, MallStoreClassFmXiu.class).findViewById(R.id.mall_btnCollect).performClick();
        Device.settle();
        EventBus.getDefault().unregister(failures);
        // Unfollowing from the categories page deletes the row, and every page goes back to +关注
        // and 210.
        assertNull(follow("m1", "s2"));
        assertFollow(ui, "+关注", "210人关注");
        assertEquals(new ArrayList<Throwable>(), failures.seen);
    }

    @Test
    public void storeInfoAndStoreSearchShowTheStoresInformationAndGoods() throws Exception {
        server = Device.begin(null);
        StoreDetailsUILIn ui = open("s1");
        page(ui, MallStoreHomeFmXiuXiu.class).findViewById(R.id.iv_mall_store_head).performClick();
        Activity info = Device.next(ui);
        String shown = text(info.getWindow().getDecorView(), R.id.tvStoreInfo);
        // The info screen opened from the store head lists the company name, the address and a
        // goods count of 7.
        assertTrue(shown, shown.contains("公司名称：上海木艺家居有限公司") && shown.contains("所在地址：上海市闵行区吴中路1588号")
                && shown.contains("商品数量：7"));

        page(ui, MallStoreHomeFmXiuXiu.class).findViewById(R.id.btnSearch).performClick();
        Activity search = Device.next(ui);
        // The search button opens the store search showing all of s1's goods.
        assertEquals(names(goods(g -> "s1".equals(text(g, "storeId")))), shown(search.getWindow().getDecorView()));
    }

    /** What the pages' event handlers threw (EventBus only logs it). */
    public static class Failures {
        /**
         * Holds the throwables in the order the events arrive; the test reads the list after
         * unregistering.
         */
        final List<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    private StoreDetailsUILIn open(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsUILIn.class).putExtra("ID", storeId);
        return Device.open(StoreDetailsUILIn.class, intent);
    }

    /**
     * Checks the tab group button at the index (1 for goods, 2 for categories, as these tests use
     * them), then settles so the chosen page is laid out.
     */
    private static void tab(StoreDetailsUILIn ui, int index) {
        ((HomeTabGroup) ui.findViewById(R.id.tabGroup)).setHomeButtonCheck(index, true);
        Device.settle();
    }

    /**
     * Fills both price fields, taps finish and settles, so the list reflects the filter when the
     * method returns.
     */
    private static void filter(View goods, String min, String max) {
        ((EditText) goods.findViewById(R.id.etMinPrice)).setText(min);
        ((EditText) goods.findViewById(R.id.etMaxPrice)).setText(max);
        goods.findViewById(R.id.btnFinish).performClick();
        Device.settle();
    }

    private static Fragment fragment(StoreDetailsUILIn ui, Class<?> type) {
        return child(ui.getSupportFragmentManager(), type);
    }

    private static Fragment child(FragmentManager fm, Class<?> type) {
        // Returns the first fragment of that class the manager holds; if there is none, the test
        // fails with the class name.
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View page(StoreDetailsUILIn ui, Class<?> type) {
        // The view is null if the fragment has not created it yet.
        return fragment(ui, type).getView();
    }

    private static void assertFollow(StoreDetailsUILIn ui, String button, String fans) {
        // All three pages must agree on both the button text and the follower count.
        for (Class<?> type : Arrays.asList(MallStoreHomeFmXiuXiu.class, MallStoreGoodsFm.class, MallStoreClassFmXiu.class)) {
            assertEquals(button, text(page(ui, type), R.id.mall_btnCollect));
            assertEquals(fans, text(page(ui, type), R.id.mall_tvFans));
        }
    }

    private static List<String> tabs(View home) {
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(text(tabs.getTabAt(i).getCustomView(), R.id.tvTab));
        return out;
    }

    /** The names of the goods in the first list under root. */
    private static List<String> shown(View root) {
        PullRecyclerView pull = find(root);
        List<String> out = new ArrayList<>();
        for (Object g : ((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas()) out.add(((Commodity) g).getName());
        return out;
    }

    private static PullRecyclerView find(View root) {
        // Searches depth-first in child order and returns null if no pull list is found, so
        // callers that use the result directly fail with a NullPointerException.
        if (root instanceof PullRecyclerView) return (PullRecyclerView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                PullRecyclerView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(JsonObject row, String field) {
        return MallServer.text(row, field);
    }

    private List<JsonObject> goods(Predicate<JsonObject> keep) {
        return MallServer.filter(server.table("goods"), keep);
    }

    private static List<String> names(List<JsonObject> rows) {
        return rows.stream().map(g -> text(g, "name")).collect(Collectors.toList());
    }

    private static double price(JsonObject g) {
        // A salesPrice that is not a number throws NumberFormatException.
        return Double.parseDouble(text(g, "salesPrice"));
    }

    private JsonObject category(String id) {
        // Categories are keyed by goodsCateId, the value goods hold in cateId.
        return MallServer.find(server.table("categories"), "goodsCateId", id);
    }

    private JsonObject follow(String member, String store) {
        // A store follow is a collections row with type 2 and the store id in headerId; returns
        // the first match, or null.
        return MallServer.filter(server.table("collections"), c -> member.equals(text(c, "memberId")) && "2".equals(text(c, "type"))
                && store.equals(text(c, "headerId"))).stream().findFirst().orElse(null);
    }
}
