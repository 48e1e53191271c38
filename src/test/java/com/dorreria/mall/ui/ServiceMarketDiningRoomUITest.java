/*
 * Checks the category goods list screen against the server tables: its tabs, paging, price sort,
 * style drop-down, filter drawer and price range. The @Before method opens the screen on category
 * c111 under parent c11 and keeps both the server and the screen in fields, so each test starts
 * from the same first page. shown reads the goods names from the list adapter. goods computes the
 * expected names from the server's goods table, using a filter and an optional sort.
 */
package com.dorreria.mall.ui;

import static com.dorreria.server.MallServer.byNumber;
import static com.dorreria.server.MallServer.num;
import static com.dorreria.server.MallServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.bean.Commodity;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;
import com.shihang.pulltorefresh.PullRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceMarketDiningRoomUITest {
    private MallServer server;
    private ServiceMarketDiningRoomUI ui;

    /** The living-room furniture list, opened on its first child (sofas) as the category tab does. */
    @Before
    public void open() throws Exception {
        // The returned server is kept so that the tests build their expected lists from the same
        // tables the screen reads.
        server = Device.begin(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceMarketDiningRoomUI.class)
                .putExtra("KEYWORD", "客厅家具").putExtra("TWOPOSITION", "c11").putExtra("POSITION", 0).putExtra("ID", "c111");
        ui = Device.open(ServiceMarketDiningRoomUI.class, intent);
    }

    @Test
    public void tabsPanelAndPagingListTheChosenChild() {
        TabLayout tabs = ui.findViewById(R.id.tabLayout);
        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) tabNames.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvTab)).getText().toString());
        // There is one tab per child of c11 in the categories table, named in table order.
        assertEquals(names(MallServer.filter(server.table("categories"), c -> "c11".equals(text(c, "parentId")))), tabNames);
        assertEquals(0, tabs.getSelectedTabPosition());
        // These are all the sofa goods; there are more than ten, so the first page is a strict
        // prefix.
        List<String> sofas = goods(g -> "c111".equals(text(g, "cateId")), null);
        assertTrue(sofas.size() > 10);
        assertEquals(sofas.subList(0, 10), shown());

        // Pulls the list up to its end, as a finger does.
        View list = ((PullRecyclerView) ui.findViewById(R.id.pullView)).getSwipeRecyclerView();
        // The drag presses ten pixels above the bottom, then moves up 200 pixels every 50 ms for
        // twenty moves and releases 4000 pixels up at 1100 ms, well past the list's end.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 4000, 0));
        Device.settle();
        // That drag loads the next page, after which every sofa is shown.
        assertEquals(sofas, shown());

        // ivMore opens the panel of all children. Picking 茶几 there selects the second tab, hides
        // the panel and shows c112's goods, all of which are expected on a single page.
        Device.tap(ui, "ivMore");
        Device.find(ui.findViewById(R.id.rv), "茶几").performClick();
        Device.settle();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.GONE, ui.findViewById(R.id.allLayout).getVisibility());
        assertEquals(goods(g -> "c112".equals(text(g, "cateId")), null), shown());
    }

    @Test
    public void priceSortOrdersThePageAndASecondTapReversesIt() {
        Predicate<JsonObject> sofa = g -> "c111".equals(text(g, "cateId"));
        Comparator<JsonObject> byPrice = byNumber("salesPrice");
        Device.tap(ui, "btnPrice");
        // The first tap sorts by salesPrice from high to low and the second from low to high; only
        // the first page of ten is compared.
        assertEquals(goods(sofa, byPrice.reversed()).subList(0, 10), shown());
        Device.tap(ui, "btnPrice");
        assertEquals(goods(sofa, byPrice).subList(0, 10), shown());
    }

    @Test
    public void styleDropDownListsTheServersStylesAndNarrowsTheList() {
        Device.tap(ui, "btnStyle");
        RecyclerView styles = ui.findViewById(R.id.rvStyle);
        // The drop-down has one row per row of the styles table.
        assertEquals(server.table("styles").size(), styles.getAdapter().getItemCount());
        Device.tap(ui, "北欧");
        assertEquals("北欧", ((TextView) ui.findViewById(R.id.tvStyle)).getText().toString());
        // Choosing 北欧 puts it in the style label and keeps only the sofas of that style.
        assertEquals(goods(g -> "c111".equals(text(g, "cateId")) && "北欧".equals(text(g, "style")), null), shown());
    }

    @Test
    public void drawerSendsOnlyTheChoicesFinished() {
        List<String> firstPage = shown();
        Device.tap(ui, "btnScreen");
        assertEquals(View.VISIBLE, ui.findViewById(R.id.filterLayout).getVisibility());
        assertTrue(Device.tap(ui, "床"));
        Device.tap(ui, "btnCancel");
        // A brand tapped before cancelling is not sent, so the first page stays as it was.
        assertEquals(firstPage, shown());

        Device.tap(ui, "btnScreen");
        assertTrue(Device.tap(ui, "木艺"));
        Device.tap(ui, "btnFinish");
        // Finishing sends the brand labelled 木艺, whose goods carry brandId b1.
        assertEquals(goods(g -> "c111".equals(text(g, "cateId")) && "b1".equals(text(g, "brandId")), null), shown());
    }

    @Test
    public void priceRangeIsSwappedWhenMinIsAboveMaxAndNoMatchShowsTheEmptyView() {
        Device.tap(ui, "btnScreen");
        ((EditText) ui.findViewById(R.id.etMinPrice)).setText("2000");
        ((EditText) ui.findViewById(R.id.etMaxPrice)).setText("500");
        Device.tap(ui, "btnFinish");
        // With min 2000 and max 500 the list shows sofas priced from 500 to 2000, so the two
        // bounds are swapped.
        assertEquals(goods(g -> "c111".equals(text(g, "cateId")) && num(g, "salesPrice") >= 500 && num(g, "salesPrice") <= 2000, null), shown());
        // The filter button stays selected while a filter applies.
        assertTrue(ui.findViewById(R.id.btnScreen).isSelected());

        Device.tap(ui, "btnScreen");
        // The drawer reopens with the swapped lower bound in the min field.
        assertEquals("500", ((EditText) ui.findViewById(R.id.etMinPrice)).getText().toString());
        ((EditText) ui.findViewById(R.id.etMinPrice)).setText("90000");
        ((EditText) ui.findViewById(R.id.etMaxPrice)).setText("");
        // A min of 90000 with no max matches no sofa.
        Device.tap(ui, "btnFinish");
        assertEquals(new ArrayList<String>(), shown());
        View empty = (View) Device.find(ui.findViewById(R.id.pullView), "暂无相关数据").getParent();
        // The empty-state text sits in a parent with a nonzero height, so the text is shown rather
        // than collapsed.
        assertTrue(empty.getLayoutParams().height != 0);
    }

    private List<String> shown() {
        PullRecyclerView pull = ui.findViewById(R.id.pullView);
        return ((BaseRecyclerAdapter<?>) pull.getAdapter()).getDatas().stream().map(c -> ((Commodity) c).getName()).collect(Collectors.toList());
    }

    private List<String> goods(Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        List<JsonObject> rows = MallServer.filter(server.table("goods"), keep);
        // Without a comparator the rows stay in table order, the order the unsorted screen is
        // expected to show.
        if (order != null) rows.sort(order);
        return names(rows);
    }

    private static List<String> names(List<JsonObject> rows) {
        return rows.stream().map(r -> text(r, "name")).collect(Collectors.toList());
    }
}
