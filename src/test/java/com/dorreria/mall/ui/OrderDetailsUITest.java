/*
 * Opens order details from the order list screens and checks what each status shows and how each
 * action changes the server fixture, the details and the still-open list. The list and ids helpers
 * come from OrderListUITest. server holds the fixture from the latest Device.begin, and order
 * reads its live orders table. confirm asserts that tapping an action alone leaves the order
 * unchanged and that only the dialog's 确定 applies it. Statuses are checked as strings on the order
 * JSON alongside the tvStatus label, e.g. 10 待付款, 40 待评价, 55 售后, 70 已取消.
 */
package com.dorreria.mall.ui;

import static com.dorreria.mall.ui.OrderListUITest.ids;
import static com.dorreria.mall.ui.OrderListUITest.list;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.base.library.ui.WebUI;
import com.dorreria.device.Device;
import com.dorreria.mall.R;
import com.dorreria.mall.enum_.OrderStatus;
import com.dorreria.mall.enum_.PersonalType;
import com.dorreria.server.MallServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsUITest {
    /**
     * Every test reassigns this from Device.begin, including when it restarts as another member,
     * so order() reads the current fixture.
     */
    private MallServer server;

    /** The details of the order whose goods row shows `goods`, opened from the list. */
    private Activity details(OrderListUI list, String goods) throws Exception {
        // Tapping a goods name in the list opens that order. The message of the type check names
        // the activity that actually opened.
        assertTrue(Device.tap(list, goods));
        Activity details = Device.next(list);
        assertTrue(String.valueOf(details), details instanceof OrderDetailsUI);
        return details;
    }

    private JsonObject order(String id) {
        // Returns null once the order is deleted, which the deletion test relies on.
        return MallServer.find(server.table("orders"), "orderId", id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the action, then confirms its dialog; the server is unchanged before the confirmation. */
    private void confirm(Activity details, String action, String orderId) {
        // String.valueOf turns a missing order into "null", so a change or deletion after the
        // first tap fails the comparison instead of throwing.
        String before = order(orderId).toString();
        assertTrue(Device.tap(details, action));
        assertEquals(before, String.valueOf(order(orderId)));
        assertTrue(Device.tap(details, "确定"));
    }

    @Test
    public void detailsShowTheStatusAddressStoreGoodsAndAmountsWithTheButtonsOfThatStatus() throws Exception {
        server = Device.begin("m1");
        // The ALL list lets orders of different statuses be opened from one list.
        OrderListUI all = list(OrderStatus.ALL, PersonalType.Buyer);
        Activity paid = details(all, "真皮单人休闲椅");
        assertEquals("待发货", text(paid, R.id.tvStatus));
        assertEquals("上海市上海市徐汇区漕溪北路88号1201室", text(paid, R.id.address));
        assertEquals("木艺家居旗舰店", text(paid, R.id.mall_order_store_name));
        assertEquals("¥1798.00", text(paid, R.id.tvSmallTotal));
        assertEquals("- ¥ 100.00", text(paid, R.id.mall_couponAmount));
        // For this paid order only mall_bt1 of the four buttons is hidden, and the logistics row
        // stays hidden.
        assertEquals(asList(false, true, true, true), asList(shown(paid, R.id.mall_bt1), shown(paid, R.id.mall_bt2),
                shown(paid, R.id.mall_bt3), shown(paid, R.id.btn3)));
        assertFalse(shown(paid, R.id.mall_cl_personal_3));
        Device.tap(paid, "真皮单人休闲椅");
        assertEquals("g3", shadowOf(paid).getNextStartedActivity().getStringExtra("ID"));

        // The group order shows its member panel with three rows, one member still needed, and a
        // share button in btn3.
        Activity group = details(all, "布艺三人沙发");
        assertTrue(shown(group, R.id.mall_ping_cl));
        assertEquals("还差1人", text(group, R.id.mall_tv));
        assertEquals(3, ((RecyclerView) group.findViewById(R.id.mall_rv)).getAdapter().getItemCount());
        assertEquals("去分享", text(group, R.id.btn3));

        Activity shipped = details(list(OrderStatus.UnReceive, PersonalType.Buyer), "橡木五层书柜");
        assertEquals("【杭州市】快件已到达西湖区营业点，正在派送", text(shipped, R.id.mall_order_tv_wuliu));
        // On a shipped order, tapping the logistics row opens a WebUI whose url ends in that
        // order's tracking path.
        assertTrue(Device.tap(shipped, "mall_cl_personal_3"));
        Activity tracking = Device.next(shipped);
        assertTrue(tracking instanceof WebUI);
        assertTrue(tracking.getIntent().getStringExtra("url").endsWith("/member/page/track_o4"));

        // The seller sees the order without the buyer's buttons.
        server = Device.begin("m2");
        Activity sold = details(list(OrderStatus.UnEvaluate, PersonalType.Seller), "实木双人床架、简约床头柜");
        assertEquals("待评价", text(sold, R.id.tvStatus));
        assertEquals("林小满 13800000001", text(sold, R.id.mall_order_tv_lianxi));
        assertFalse(shown(sold, R.id.btnLayout));
        assertFalse(Device.texts(sold).contains("评价"));
    }

    @Test
    public void cancellingThenDeletingAnUnpaidOrderChangesTheServerTheListAndTheDetails() throws Exception {
        server = Device.begin("m1");
        OrderListUI unpaid = list(OrderStatus.UnPay, PersonalType.Buyer);
        Activity details = details(unpaid, "北欧实木餐桌");
        confirm(details, "取消订单", "o1");
        // Cancelling sets o1 to 70 and relabels the open details. The unpaid list that is still
        // open drops o1 and keeps only o12, so it refreshes without being reopened.
        assertEquals("70", order("o1").get("status").getAsString());
        assertEquals("已取消", text(details, R.id.tvStatus));
        assertEquals(asList("o12"), ids(unpaid));
        // Deleting removes the order from the table and finishes the details screen.
        confirm(details, "删除订单", "o1");
        assertNull(order("o1"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void confirmingReceiptMovesTheOrderToBeEvaluated() throws Exception {
        server = Device.begin("m1");
        OrderListUI toReceive = list(OrderStatus.UnReceive, PersonalType.Buyer);
        Activity details = details(toReceive, "橡木五层书柜");
        confirm(details, "确认收货", "o4");
        // Confirming receipt sets o4 to 40, shows the 评价 action, and leaves only o11 in the
        // to-receive list.
        assertEquals("40", order("o4").get("status").getAsString());
        assertEquals("待评价", text(details, R.id.tvStatus));
        assertTrue(Device.texts(details).contains("评价"));
        assertEquals(asList("o11"), ids(toReceive));
    }

    @Test
    public void aRefundNeedsAReasonAndMovesTheOrderToAfterSale() throws Exception {
        server = Device.begin("m1");
        Activity details = details(list(OrderStatus.Paid, PersonalType.Buyer), "真皮单人休闲椅");
        // The refund action opens OrderRefundUI only after 确定.
        confirm(details, "申请退款", "o3");
        Activity refund = Device.next(details);
        assertTrue(refund instanceof OrderRefundUI);
        // Submitting without a reason only toasts, and the order stays at 20.
        Device.tap(refund, "提交");
        assertTrue(Device.texts(refund).contains("toast: 请填写退款原因"));
        assertEquals("20", order("o3").get("status").getAsString());
        ((EditText) refund.findViewById(R.id.etContent)).setText("尺寸不合适");
        Device.tap(refund, "提交");
        // With a reason, the order becomes 55 and stores the reason; the refund screen finishes
        // and the details show 售后.
        assertEquals("55", order("o3").get("status").getAsString());
        assertEquals("尺寸不合适", order("o3").get("refundReason").getAsString());
        assertTrue(refund.isFinishing());
        assertEquals("售后", text(details, R.id.tvStatus));
    }

    @Test
    public void anEvaluationMarksThatGoodsRowAsEvaluated() throws Exception {
        server = Device.begin("m1");
        OrderListUI toEvaluate = list(OrderStatus.UnEvaluate, PersonalType.Buyer);
        Activity details = details(toEvaluate, "实木双人床架、简约床头柜");
        RecyclerView rows = details.findViewById(R.id.mall_order_rv);
        // The evaluate button in the first goods row opens EvaluateUI, which requires content
        // before it submits.
        rows.getChildAt(0).findViewById(R.id.btnEvaluate).performClick();
        Activity evaluate = Device.next(details);
        assertTrue(evaluate instanceof EvaluateUI);
        Device.tap(evaluate, "提交");
        assertTrue(Device.texts(evaluate).contains("toast: 请填写评价内容"));
        ((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.etContent)).setText("做工扎实");
        Device.tap(evaluate, "提交");
        assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
        // The evaluate screen's OK result is handed to the details by hand through receiveResult,
        // after which the details finish.
        shadowOf(details).receiveResult(evaluate.getIntent(), Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
        // Only the evaluated row, g5 in o5, gets isComment "1" and the rating of 4 as its score.
        JsonObject g5 = MallServer.find(order("o5").getAsJsonArray("orderGoods"), "goodsId", "g5");
        assertEquals("1", g5.get("isComment").getAsString());
        assertEquals(4, g5.get("score").getAsInt());

        // Reopening the order shows the first row without its evaluate button, while the second
        // row still has one.
        rows = details(toEvaluate, "实木双人床架、简约床头柜").findViewById(R.id.mall_order_rv);
        assertFalse(rows.getChildAt(0).findViewById(R.id.btnEvaluate).isShown());
        assertTrue(rows.getChildAt(1).findViewById(R.id.btnEvaluate).isShown());
    }

    @Test
    public void chatGoesToTheImAndPayAnswersUnpaid() throws Exception {
        server = Device.begin("m1");
        Activity details = details(list(OrderStatus.UnPay, PersonalType.Buyer), "北欧实木餐桌");
        // Chat and payment are observed through toast texts. The chat toast names store_s1 as its
        // target.
        Device.tap(details, "联系卖家");
        assertTrue(Device.texts(details).contains("toast: 聊天：store_s1"));
        Device.tap(details, "去支付");
        Device.tap(details, "微信支付");
        // Payment fails as unavailable, so o1 stays at 10 and the details keep 待付款.
        assertTrue(Device.texts(details).contains("toast: 支付未完成：支付服务不可用"));
        assertEquals("10", order("o1").get("status").getAsString());
        assertEquals("待付款", text(details, R.id.tvStatus));
    }
}
