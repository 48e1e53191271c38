/*
 * Tests the MallHomeUI that opens without extras, whose MallHomeXiuFm hosts an index page and one
 * MallHomeClassFm per style as child fragments. The page helper starts the server and activity on
 * its first call in a test and then looks pages up. The tap helper turns any click into a single
 * string: the opened screen with one extra, the toast, or the selected style tab. The expected
 * helper maps a server row's target to the same string, so many views can be checked in one
 * assertEquals. loadAll and footer are static and are shared with other tests.
 */
package com.dorreria.mall.fragment;

import static com.dorreria.server.MallServer.filter;
import static com.dorreria.server.MallServer.find;
import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.mall.bean.MallAServiceHomeBean;
import com.dorreria.mall.bean.StyleClassIndexBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MallHomePagesTest {
    private MallServer server;
    private MallHomeUI home;

    /**
     * The first call in a test starts the server and activity; later calls reuse them. A non-null
     * style casts the match to MallHomeClassFm, so style must stay null for other page types.
     */
    private <T> T page(Class<T> type, String style) throws Exception {
        if (home == null) {
            server = Device.begin(null);
            home = Device.open(MallHomeUI.class, null);
        }
        for (Fragment xiu : home.getSupportFragmentManager().getFragments()) {
            if (xiu instanceof MallHomeXiuFm) for (Fragment f : xiu.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && (style == null || style.equals(((MallHomeClassFm) f).getStyle()))) return type.cast(f);
            }
        }
        // Thrown when no attached child page matches, for example a style page whose tab has not
        // been selected yet.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** What a tap did: the screen opened (with its keyword, link or id), the toast, or the style tab chosen. */
    private String tap(View view) {
        // Cleared first so that a toast left over from an earlier tap is not reported for this
        // one.
        ShadowToast.reset();
        view.performClick();
        Device.settle();
        // Checks are made in order: started screen, then toast, then selected tab, so a tap that
        // both opens a screen and toasts reports the screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            String name = next.getComponent().getClassName();
            // Short class name plus the first extra present among KEYWORD, url and ID; with none
            // of them, getStringExtra("ID") gives null, as in "ServiceMarketUI null".
            return name.substring(name.lastIndexOf('.') + 1) + " "
                    + next.getStringExtra(next.hasExtra("KEYWORD") ? "KEYWORD" : next.hasExtra("url") ? "url" : "ID");
        }
        if (ShadowToast.getTextOfLatestToast() != null) return "toast " + ShadowToast.getTextOfLatestToast();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // When nothing opened and no toast appeared, the tap is taken to have switched style tabs,
        // and the selected tab's custom view text is reported.
        return "tab " + ((TextView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.tvTab)).getText();
    }

    /**
     * link names the field holding the web address ("url" for adverts, "link" for banners). Any
     * target not listed falls to StoreDetailsUILIn with the row's code, and verlink expects the
     * sign-in toast.
     */
    private static String expected(JsonObject ad, String link) {
        switch (text(ad, "target")) {
            case "link": return "WebUI " + text(ad, link);
            case "verlink": return "toast 请登录";
            case "module": return "ServiceMarketDiningRoomUI " + text(ad, "name");
            case "style": return "tab " + text(ad, "name");
            case "open": return "CommodityDetailsUI " + text(ad, "code");
            case "goodscate": return "SearchResultUI " + text(ad, "name");
            default: return "StoreDetailsUILIn " + text(ad, "code");
        }
    }

    private List<JsonObject> onIndex(String table) {
        // Position "2" places rows on this index page; MallHomeFmTest reads position "1" rows.
        return filter(server.table(table), b -> "2".equals(text(b, "position")));
    }

    private static List<String> names(Iterable<?> goods) {
        List<String> out = new ArrayList<>();
        // Adapters supply Commodity beans and tables supply JsonObject rows; any other element
        // type throws ClassCastException.
        for (Object g : goods) out.add(g instanceof Commodity ? ((Commodity) g).getName() : text((JsonObject) g, "name"));
        return out;
    }

    @Test
    public void indexBannersAdvertsMarketsStoresAndCategoriesOpenTheirTargets() throws Exception {
        View index = page(MallHomeIndexFm.class, null).getView();
        List<View> views = new ArrayList<>();
        List<String> want = new ArrayList<>(), got = new ArrayList<>();
        RecyclerView adverts = index.findViewById(R.id.rvAdvert);
        // ids[n - 1] holds the image ids of a group of n adverts, so a group of four or more would
        // index out of range.
        int[][] ids = {{R.id.ivAdvert}, {R.id.ivAdvert2_1, R.id.ivAdvert2_2}, {R.id.ivAdvert3_1, R.id.ivAdvert3_2, R.id.ivAdvert3_3}};
        List<JsonObject> groups = onIndex("advertGroups");
        // Every advert group must be laid out as a child, so child i can be matched to group i
        // below.
        assertEquals(groups.size(), adverts.getChildCount());
        for (int i = 0; i < groups.size(); i++) {
            int columns = groups.get(i).getAsJsonArray("ad").size();
            for (int c = 0; c < columns; c++) {
                want.add(expected(groups.get(i).getAsJsonArray("ad").get(c).getAsJsonObject(), "url"));
                views.add(adverts.getChildAt(i).findViewById(ids[columns - 1][c]));
            }
        }
        // The first service market row opens its details screen with its marketId.
        want.add("ServiceMarketDetailsUI " + text(server.table("markets").get(0).getAsJsonObject(), "marketId"));
        views.add(((RecyclerView) index.findViewById(R.id.rvServiceMarket)).getChildAt(0));
        // The more link's intent carries none of the three extras that tap reads.
        want.add("ServiceMarketUI null");
        views.add(index.findViewById(R.id.tvMore));
        // The first recommended store row is expected behind the first card's more button.
        want.add("StoreDetailsUILIn " + text(filter(server.table("stores"), s -> "true".equals(text(s, "recommend"))).get(0), "storeId"));
        views.add(((RecyclerView) index.findViewById(R.id.rvJiaJu)).getChildAt(0).findViewById(R.id.btnMore));
        int[] slots = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6, R.id.iv7};
        List<JsonObject> cates = filter(server.table("categories"), c -> "2".equals(text(c, "levels")));
        // The seven icon slots map to the first seven level-2 categories in table order; fewer
        // than seven categories would throw.
        for (int i = 0; i < slots.length; i++) {
            want.add("ServiceMarketDiningRoomUI " + text(cates.get(i), "name"));
            views.add(index.findViewById(slots[i]));
        }
        ViewPager poster = index.findViewById(R.id.vpPoster);
        List<JsonObject> banners = onIndex("banners");
        assertEquals(banners.size(), poster.getAdapter().getCount());
        for (int i = 0; i < banners.size(); i++) {
            // instantiateItem builds each banner page directly, so every page can be checked and
            // tapped, including ones not yet shown; its counter reads like "2/5".
            View item = (View) poster.getAdapter().instantiateItem(poster, i);
            assertEquals((i + 1) + "/" + banners.size(), ((TextView) item.findViewById(R.id.tv2)).getText().toString());
            want.add(expected(banners.get(i), "link"));
            views.add(item);
        }
        // All taps run after every view has been collected, in the same order as want, and each
        // tap settles before the next.
        for (View v : views) got.add(tap(v));
        assertEquals(want, got);

        // Another city, chosen while a far style page is shown, shows the recommended stores of that city's markets only.
        ViewPager styles = home.findViewById(R.id.vp);
        // Switching to style page 3 without animation changes the city while the index page is not
        // shown; the index page is then reselected.
        styles.setCurrentItem(3, false);
        Device.settle();
        JsonObject city = find(server.table("cities"), "areaName", "南京市");
        JiaJiaLeApplication.cityChange(home, new Gson().fromJson(city, City.class));
        Device.settle();
        styles.setCurrentItem(0, false);
        Device.settle();
        List<String> stores = new ArrayList<>();
        for (JsonObject st : filter(server.table("stores"), st -> "true".equals(text(st, "recommend"))
                && text(city, "areaId").equals(text(find(server.table("markets"), "marketId", text(st, "marketId")), "cityId")))) {
            stores.add(text(st, "storeName"));
        }
        List<String> shown = new ArrayList<>();
        for (Object st : ((BaseRecyclerAdapter<?>) ((RecyclerView) index.findViewById(R.id.rvJiaJu)).getAdapter()).getDatas()) {
            shown.add(((MallAServiceHomeBean.FurnitureStoreOutput) st).getStoreName());
        }
        assertEquals(stores, shown);
    }

    @Test
    public void indexGoodsLoadMoreAppendsPagesUntilTheLast() throws Exception {
        PullRecyclerView pull = page(MallHomeIndexFm.class, null).getView().findViewById(R.id.pullView);
        // Unlike MallHomeFm, the index page lists every salesModel "0" good, not only recommended
        // ones.
        assertEquals(names(filter(server.table("goods"), g -> "0".equals(text(g, "salesModel")))), loadAll(pull));
    }

    /** Taps the load-more line until there is no more; answers the goods shown. */
    static List<String> loadAll(PullRecyclerView pull) {
        RecyclerView rv = pull.getSwipeRecyclerView();
        // Taps the load-more footer and settles, repeating until that footer text no longer
        // appears; then the end-of-list footer must be showing.
        for (View more; (more = footer(rv, "上拉加载更多")) != null; Device.settle()) more.performClick();
        assertNotNull(footer(rv, "没有更多数据"));
        return names(((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas());
    }

    /** The view showing that text, with the whole list laid out. */
    public static View footer(RecyclerView rv, String text) {
        // Measures and lays out 720 by 100000 px so every row, including the footer, gets a bound
        // child view that Device.find can reach by text.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 100000);
        return Device.find(rv, text);
    }

    @Test
    public void stylePageShowsTheStylesBannerCategoriesBrandsAndPagedGoods() throws Exception {
        // Opening the index page first starts the server and activity that this test uses.
        page(MallHomeIndexFm.class, null);
        String style = text(server.table("styles").get(0).getAsJsonObject(), "value");
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Device.settle();
        // page() throws unless selecting tab 1 attached a class page whose style is the first
        // style's value.
        MallHomeClassFm page = page(MallHomeClassFm.class, style);
        assertTrue(page.getView().getHeight() > 0);
        List<JsonObject> goods = filter(server.table("goods"), g -> style.equals(text(g, "style")));
        TreeSet<String> cates = new TreeSet<>(), brands = new TreeSet<>(), shownCates = new TreeSet<>(), shownBrands = new TreeSet<>();
        for (JsonObject g : goods) {
            JsonObject cate = find(server.table("categories"), "goodsCateId", text(g, "cateId"));
            // Expected categories are the parents of each good's category, and brands are each
            // good's brand; TreeSets drop duplicates and order, so only the sets are compared.
            cates.add(text(find(server.table("categories"), "goodsCateId", text(cate, "parentId")), "name"));
            brands.add(text(find(server.table("brands"), "brandId", text(g, "brandId")), "name"));
        }
        // The category adapter holds pages of categories, which are flattened before comparing.
        for (List<? extends StyleClassIndexBean.GoodsCateOutput> p : page.getCategoryPageAdapter().getDatas()) {
            for (StyleClassIndexBean.GoodsCateOutput c : p) shownCates.add(c.getName());
        }
        for (StyleClassIndexBean.GoodsBrandOutput b : page.getBrandAdapter().getDatas()) shownBrands.add(b.getName());
        assertEquals(cates, shownCates);
        assertEquals(brands, shownBrands);
        assertEquals(names(goods), loadAll(page.getView().findViewById(R.id.pullView)));
        JsonObject banner = filter(server.table("banners"), b -> style.equals(text(b, "style"))).get(0);
        // The header banner is the first banner row carrying this style.
        assertEquals(expected(banner, "link"), tap(page.getHeaderView().findViewById(R.id.ivBanner)));

        // A brand lists that brand's goods.
        StyleClassIndexBean.GoodsBrandOutput brand = page.getBrandAdapter().getDatas().get(0);
        ((RecyclerView) page.getHeaderView().findViewById(R.id.rvAdvert)).getChildAt(0).performClick();
        // Expected goods are every good of that brand by name, whatever its style, and Device.next
        // supplies the list screen the click opened.
        List<JsonObject> ofBrand = filter(server.table("goods"), g -> brand.getName().equals(text(find(server.table("brands"), "brandId", text(g, "brandId")), "name")));
        assertEquals(names(ofBrand), loadAll(Device.next(home).findViewById(R.id.mallPullView)));
    }
}
