/*
 * Robolectric tests of HouseFindUI, run against the MallServer returned by Device.begin. Each test
 * drives the screen only through taps on label texts or view ids and through typed text. It then
 * checks the rows shown, the latest toast or the forms stored in estateFindHouseForms. The static
 * helpers tapAll, type and refused are shared with RentalEditUITest.
 */
package com.dorreria.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorreria.device.Device;
import com.dorreria.estate.ui.HouseFindUI;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HouseFindUITest {

    @Test
    public void rentalRequestWithEveryFieldIsPostedThenTheScreenCloses() throws Exception {
        MallServer server = Device.begin(null);
        HouseFindUI ui = Device.open(HouseFindUI.class, null);
        // Picks 租房 and confirms the area picker at its default. It then picks a price and 整租, and
        // confirms the house type picker at its first rows, which gives 1室0厅0卫.
        tapAll(ui, "租房", "btnArea", "确定", "btnPrice", "3000-5000元", "btnRentalType", "整租", "btnHouseType", "确定");
        type(ui, "etName", "王先生");
        type(ui, "etPhone", "13800001111");
        Device.tap(ui, "btnPost");

        JsonObject form = server.table("estateFindHouseForms").get(0).getAsJsonObject();
        // type 3 and renfInfo 1 are what the screen sends for 租房 and 整租. The price label
        // 3000-5000元 is stored without its 元.
        assertEquals("3", form.get("type").getAsString());
        assertEquals("上海市", form.get("city").getAsString());
        assertEquals("3000-5000", form.get("priceInfo").getAsString());
        assertEquals("1", form.get("renfInfo").getAsString());
        assertEquals("1室0厅0卫", form.get("roomInfo").getAsString());
        assertEquals("13800001111", form.get("customerTel").getAsString());
        // The success dialog stays until its 确定 is tapped; only then does the screen finish.
        assertTrue(Device.texts(ui).contains("提交成功"));
        Device.tap(ui, "确定");
        assertTrue(ui.isFinishing());
    }

    @Test
    public void labelsFollowTheServersModulesAndRowsAndPricesFollowTheType() throws Exception {
        MallServer server = Device.begin(null);
        // Removes index 4 before index 0 so the first removal does not shift the second one's
        // position.
        server.table("estateModules").remove(4);
        server.table("estateModules").remove(0);
        HouseFindUI ui = Device.open(HouseFindUI.class, null);
        assertNull(Device.find(ui.getWindow().getDecorView(), "买工业产地"));
        assertNull(Device.find(ui.getWindow().getDecorView(), "买新房"));
        assertNotNull(Device.find(ui.getWindow().getDecorView(), "租写字楼"));
        assertTrue(Device.find(ui.getWindow().getDecorView(), "买二手房").isSelected());

        // Buying shows the house type row but no rental type row; 租房 shows both; 买商铺 shows
        // neither. The heading follows buy or rent.
        assertRows(ui, false, true, "您想在哪里买");
        Device.tap(ui, "租房");
        assertRows(ui, true, true, "您想在哪里租");
        Device.tap(ui, "买商铺");
        assertRows(ui, false, false, "您想在哪里买");
        Device.tap(ui, "btnPrice");
        // Buy types list prices in 万 and rent types in 元. After a price is picked, switching to 租房
        // must offer the rent list again.
        assertTrue(Device.texts(ui).contains("500万以下"));
        assertFalse(Device.texts(ui).contains("3000元以下"));
        Device.tap(ui, "500万以下");
        Device.tap(ui, "租房");
        Device.tap(ui, "btnPrice");
        assertTrue(Device.texts(ui).contains("3000元以下"));
    }

    @Test
    public void eachMissingFieldIsRefusedWithItsHintAndNothingIsPosted() throws Exception {
        MallServer server = Device.begin(null);
        HouseFindUI ui = Device.open(HouseFindUI.class, null);
        Device.tap(ui, "租房");
        // refused checks only the latest toast, so fields are filled one at a time in the order
        // the screen validates them.
        refused(ui, "请选择区域");
        tapAll(ui, "btnArea", "确定");
        refused(ui, "请选择价格预算");
        tapAll(ui, "btnPrice", "3000元以下");
        refused(ui, "请选择出租方式");
        tapAll(ui, "btnRentalType", "合租");
        refused(ui, "请选择户型");
        tapAll(ui, "btnHouseType", "确定");
        refused(ui, "请输入您的联系方式");
        type(ui, "etName", "王先生");
        refused(ui, "请输入您的联系方式");
        // Ten digits, one short of a mobile number, so the format check refuses it.
        type(ui, "etPhone", "1380000111");
        refused(ui, "请输入正确的手机号");
        assertEquals(0, server.table("estateFindHouseForms").size());
    }

    @Test
    public void industrialRentalIsPostedAsItsOwnType() throws Exception {
        MallServer server = Device.begin(null);
        HouseFindUI ui = Device.open(HouseFindUI.class, null);
        // 租工业产地 has no rental or house type row, so area, price, name and phone are enough. It is
        // stored with type 9.
        tapAll(ui, "租工业产地", "btnArea", "确定", "btnPrice", "1万元以下");
        type(ui, "etName", "王先生");
        type(ui, "etPhone", "13800001111");
        Device.tap(ui, "btnPost");
        assertEquals("9", server.table("estateFindHouseForms").get(0).getAsJsonObject().get("type").getAsString());
    }

    /**
     * rentalType and houseType say whether btnRentalType and btnHouseType exist in the view tree;
     * intent is a text that must be found.
     */
    private static void assertRows(Activity ui, boolean rentalType, boolean houseType, String intent) {
        assertEquals(rentalType, Device.find(ui.getWindow().getDecorView(), "btnRentalType") != null);
        assertEquals(houseType, Device.find(ui.getWindow().getDecorView(), "btnHouseType") != null);
        assertNotNull(Device.find(ui.getWindow().getDecorView(), intent));
    }

    static void refused(Activity ui, String hint) {
        Device.tap(ui, "btnPost");
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
    }

    static void tapAll(Activity ui, String... taps) {
        // The label or id is the assertion message, so a failing tap names its target.
        for (String tap : taps) assertTrue(tap, Device.tap(ui, tap));
    }

    static void type(Activity ui, String id, String text) {
        assertTrue(id, Device.type(ui, id, text));
    }
}
