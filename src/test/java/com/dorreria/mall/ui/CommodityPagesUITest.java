/*
 * Drives the goods screens through Device and checks what each screen shows and which activity it
 * starts next. Device.begin starts a server fixture, and Device.open launches a screen against it.
 * For search and the group-buy list, the expected names are rebuilt from the fixture's goods table
 * with MallServer.filter, so they follow the data. The other checks pin fixture ids and texts.
 * intent builds the launch intents that carry extras, and names reads the commodity names out of a
 * screen's mallPullView adapter.
 */
package com.dorreria.mall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.base.library.adapter.RecyclerHolder;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.adapter.HomeCommodityAdapter;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommodityPagesUITest {

    @Test
    public void homeGoodsCellOpensItsDetailsWhoseStoreNameOpensTheStore() throws Exception {
        Device.begin(null);
        Activity home = Device.open(MallHomeUI.class, null);
        PullRecyclerView pull = home.findViewById(R.id.pullView);
        HomeCommodityAdapter goods = (HomeCommodityAdapter) pull.getAdapter();
        // Creating and binding a holder by hand gives a clickable cell for item 0 without
        // depending on the list laying out its rows.
        RecyclerHolder cell = goods.onCreateViewHolder(pull.getSwipeRecyclerView(), 0);
        goods.onBindViewHolder(cell, 0);
        cell.itemView.performClick();
        Activity details = Device.next(home);
        // The first adapter item and the ID extra of the started details screen must both be g1,
        // which ties the clicked cell to the screen it opened.
        assertEquals("g1", goods.getItem(0).getGoodsId());
        assertEquals("g1", details.getIntent().getStringExtra("ID"));
        assertTrue(Device.texts(details).containsAll(Arrays.asList("北欧实木餐桌", "¥1299.00", "¥1599.00",
                "店铺：木艺家居旗舰店", "白橡木实木，可坐六人")));
        // Tapping the store name must start StoreDetailsUILIn with the store id as ID.
        // getNextStartedActivity only inspects that intent and does not open the screen.
        assertTrue(Device.tap(details, "店铺：木艺家居旗舰店"));
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals(StoreDetailsUILIn.class.getName(), store.getComponent().getClassName());
        assertEquals("s1", store.getStringExtra("ID"));

        // Goods without an original price show no struck-out one.
        List<String> plain = Device.texts(Device.open(CommodityDetailsUI.class, intent(CommodityDetailsUI.class, "ID", "g21")));
        assertTrue(plain.contains("¥3599.00"));
        assertFalse(plain.contains("¥null"));
    }

    @Test
    public void unknownGoodsShowsTheServersMessage() throws Exception {
        Device.begin(null);
        Activity details = Device.open(CommodityDetailsUI.class, intent(CommodityDetailsUI.class, "ID", "g99"));
        // The server's message and the retry prompt share one text, separated by a newline.
        assertTrue(Device.texts(details).contains("商品不存在\n点击重试"));
    }

    @Test
    public void searchRefusesAnEmptyWordAndListsOnlyTheGoodsWhoseNameHoldsIt() throws Exception {
        MallServer server = Device.begin(null);
        Activity search = Device.open(SearchMatchingUI.class, null);
        // With the field empty, the button must start nothing and toast a request for input.
        Device.tap(search, "btnSearch");
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.etSearch)).setText(" 沙发 ");
        Device.tap(search, "btnSearch");
        List<String> expected = new ArrayList<>();
        for (JsonObject g : MallServer.filter(server.table("goods"), g -> MallServer.text(g, "name").contains("沙发"))) {
            // Only the first 10 matches, in table order, are expected, because the result list
            // shows one page of at most 10.
            if (expected.size() < 10) expected.add(MallServer.text(g, "name"));
        }
        assertEquals(expected, names(Device.next(search)));

        // The results screen is opened directly with a KEYWORD that no goods name holds, so its
        // list must be empty and the empty-state text shown.
        Activity none = Device.open(SearchResultUI.class, intent(SearchResultUI.class, "KEYWORD", "钢琴"));
        assertTrue(names(none).isEmpty());
        assertTrue(Device.texts(none).contains("没有找到相关商品"));
    }

    @Test
    public void groupBuyListShowsTheGroupGoodsEachOpeningItsDetails() throws Exception {
        MallServer server = Device.begin(null);
        Activity list = Device.open(SpellCommodityListUI.class, null);
        List<String> expected = new ArrayList<>();
        // Group-buy goods are the rows whose salesModel is "1". Unlike search, all of them are
        // expected, with no cap of 10.
        for (JsonObject g : MallServer.filter(server.table("goods"), g -> "1".equals(MallServer.text(g, "salesModel")))) {
            expected.add(MallServer.text(g, "name"));
        }
        assertEquals(expected, names(list));
        assertTrue(Device.tap(list, "原木单人沙发"));
        assertEquals("g19", Device.next(list).getIntent().getStringExtra("ID"));
    }

    @Test
    public void groupDetailsShowTheGoodsMembersAndHowManyAreStillNeeded() throws Exception {
        // The session starts with member id m1 instead of null.
        Device.begin("m1");
        Activity spell = Device.open(SpellDetailsUI.class, intent(SpellDetailsUI.class, "ID", "as1"));
        assertTrue(Device.texts(spell).containsAll(Arrays.asList("布艺三人沙发", "¥2399.00",
                "拼团成员：林小满(团长)、阿青", "还差1人成团")));
        assertTrue(Device.tap(spell, "布艺三人沙发"));
        assertEquals("g2", shadowOf(spell).getNextStartedActivity().getStringExtra("ID"));
    }

    /**
     * Builds an explicit intent for the given activity with one string extra, so a screen can be
     * opened straight at a goods id, group id or keyword.
     */
    private static Intent intent(Class<?> type, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
    }

    /**
     * Reads the adapter's data list, not the visible rows, so items that are off screen count too.
     * Each item is cast to Commodity, so any other item type throws ClassCastException.
     */
    private static List<String> names(Activity list) {
        List<String> out = new ArrayList<>();
        PullRecyclerView pull = list.findViewById(R.id.mallPullView);
        for (Object goods : ((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas()) out.add(((Commodity) goods).getName());
        return out;
    }
}
