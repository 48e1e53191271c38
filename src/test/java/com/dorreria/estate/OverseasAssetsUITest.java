/*
 * Checks that OverseasAssetsUI shows its header texts. It also checks that each of its four tabs
 * lists exactly the recommended houses of its type, in the server table's order. Tab 1 takes every
 * recommended house; tabs 2–4 take NewHouse, SaleHouse and RentHouse.
 */
package com.dorreria.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.base.library.adapter.BaseRecyclerAdapter;
import com.dorreria.device.Device;
import com.dorreria.estate.bean.HouseBean;
import com.dorreria.estate.ui.OverseasAssetsUI;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverseasAssetsUITest {

    @Test
    public void eachTabListsOnlyTheRecommendedHousesOfItsType() throws Exception {
        MallServer server = Device.begin(null);
        OverseasAssetsUI ui = Device.open(OverseasAssetsUI.class, null);
        List<String> texts = Device.texts(ui);
        assertTrue(texts.contains("美国") && texts.contains("更多") && texts.contains("伦敦") && texts.contains("海外置业资讯"));

        ViewPager pager = (ViewPager) Device.find(ui.getWindow().getDecorView(), "viewPager");
        String[] types = {null, "NewHouse", "SaleHouse", "RentHouse"};
        // Walks from the last tab to the first, so each tap moves the pager off the page it was
        // on.
        for (int tab = 3; tab >= 0; tab--) {
            Device.tap(ui, "tab" + (tab + 1));
            assertEquals(tab, pager.getCurrentItem());
            String type = types[tab];
            List<String> expected = new ArrayList<>();
            for (JsonObject h : MallServer.filter(server.table("estateHouses"), h -> h.get("recommend").getAsBoolean()
                    && (type == null || type.equals(h.get("type").getAsString())))) expected.add(h.get("title").getAsString());
            RecyclerView list = (RecyclerView) Device.find(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView(), "houseRecycler");
            List<String> shown = new ArrayList<>();
            // Compares the adapter's data rather than the views on screen, so rows scrolled out of
            // view still count.
            for (Object h : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDatas()) shown.add(((HouseBean.House) h).getTitle());
            assertEquals(expected, shown);
        }
    }
}
