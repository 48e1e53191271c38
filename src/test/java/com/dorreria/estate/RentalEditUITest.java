/*
 * Robolectric tests of RentalEditUI against the MallServer from Device.begin. Helpers drive the
 * side screens the form opens. community searches 阳光 and picks a result, and details sets 出租方式 to
 * 整租 and saves. photos writes small files into the public pictures folder and picks them, and fill
 * types the seven text fields in order. One test posts a full rental and checks the stored form.
 * The other checks each refusal hint in validation order, with no form stored.
 */
package com.dorreria.estate;

import static com.dorreria.estate.HouseFindUITest.refused;
import static com.dorreria.estate.HouseFindUITest.tapAll;
import static com.dorreria.estate.HouseFindUITest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.dorreria.device.Device;
import com.dorreria.estate.ui.RentalEditUI;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RentalEditUITest {

    @Test
    public void rentalWithTwoPhotosPostsTheirUploadedUrls() throws Exception {
        MallServer server = Device.begin(null);
        RentalEditUI ui = Device.open(RentalEditUI.class, null);
        community(ui);
        tapAll(ui, "btnHouseType", "确定", "电视", "空调");
        fill(ui, "3", "6", "45", "5500", "近地铁，拎包入住", "王先生", "13800001111");
        details(ui);
        photos(ui, "a.jpg", "b.jpg");
        Device.tap(ui, "btnPost");
        // The post happens after the photo uploads, so the test polls up to 100 times, 50 ms apart
        // (about 5 s), calling Device.settle each time, until a form is stored.
        for (int i = 0; i < 100 && server.table("estateRentalForms").size() == 0; i++) {
            Thread.sleep(50);
            Device.settle();
        }

        JsonObject form = server.table("estateRentalForms").get(0).getAsJsonObject();
        assertEquals("b1", form.get("buildingId").getAsString());
        assertEquals("1室0厅0卫", form.get("roomType").getAsString());
        // Equipment labels tapped in order are joined with commas.
        assertEquals("电视,空调", form.get("equipment").getAsString());
        // rentType 1 comes from 整租 chosen on the details screen.
        assertEquals("1", form.get("rentType").getAsString());
        String[] urls = form.get("pictures").getAsString().split(",");
        assertEquals(2, urls.length);
        // Each picture is a url under the server's /upload/ path, not a local file path.
        for (String url : urls) assertTrue(url, url.startsWith(server.url() + "/upload/"));
        assertTrue(Device.texts(ui).contains("提交成功"));
    }

    @Test
    public void eachMissingFieldIsRefusedBeforeAnyUpload() throws Exception {
        MallServer server = Device.begin(null);
        RentalEditUI ui = Device.open(RentalEditUI.class, null);
        refused(ui, "请选择小区");
        community(ui);
        refused(ui, "请选择户型");
        tapAll(ui, "btnHouseType", "确定");
        // Floor 7 of 6 with no area: the missing area is reported first, and the floor check comes
        // once the area is filled.
        fill(ui, "7", "6", "", "5500", "", "", "");
        refused(ui, "请完善房源信息");
        fill(ui, "7", "6", "45", "5500", "", "", "");
        refused(ui, "所在层不能大于总楼层");
        fill(ui, "3", "6", "45", "5500", "", "", "");
        refused(ui, "请输入房源描述信息");
        fill(ui, "3", "6", "45", "5500", "近地铁", "王先生", "");
        refused(ui, "请输入您的联系方式");
        fill(ui, "3", "6", "45", "5500", "近地铁", "王先生", "1380000111");
        refused(ui, "请添加房屋详情信息");
        details(ui);
        refused(ui, "请选择图片");
        photos(ui, "a.jpg");
        // Only now, with every other field present, is the ten-digit phone refused, and no form is
        // stored.
        refused(ui, "请输入正确的手机号");
        assertEquals(0, server.table("estateRentalForms").size());
    }

    private static void community(RentalEditUI ui) throws Exception {
        Device.tap(ui, "btnCommunity");
        Activity search = Device.next(ui);
        type(search, "etWord", "阳光");
        tapAll(search, "btnSearch", "浦东新区 · 阳光花园");
    }

    private static void details(RentalEditUI ui) throws Exception {
        Device.tap(ui, "btnHouseDetails");
        tapAll(Device.next(ui), "出租方式", "整租", "btnSave");
    }

    private static void photos(RentalEditUI ui, String... names) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        for (String name : names) Files.write(new File(folder, name).toPath(), new byte[]{1, 2, 3});
        Device.tap(ui, "+");
        Activity picker = Device.next(ui);
        tapAll(picker, names);
        Device.tap(picker, "确定");
        // Feeds the picker's result code and intent into the form's onActivityResult through its
        // shadow, then settles.
        shadowOf(ui).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Device.settle();
    }

    private static void fill(Activity ui, String... values) {
        String[] ids = {"etFloor", "etFloorTotal", "etAcreage", "etRentPrice", "etDescribe", "etName", "etPhone"};
        // values[i] goes into ids[i], so callers pass all seven, using empty strings for blank
        // fields.
        for (int i = 0; i < ids.length; i++) type(ui, ids[i], values[i]);
    }
}
