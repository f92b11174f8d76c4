/*
 * Checks the points exchanges on the score screen and the VIP purchase through WeChat pay. Two
 * accounts are used: an examiner holding 1300 points and an editor holding none. Exchange tests
 * open the dialog from the tip text, click one of its buttons, and read the toast, the current
 * user's VIP or help count, and the server balance. Purchase tests place an order, read its trade
 * number from the screen's private `product` field, and feed pay responses to WXPayEntryActivity.
 * Whether the user becomes VIP follows the order's status at the server, not the response code
 * alone.
 */
package com.taltetro.angui.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Product;
import com.taltetro.angui.ui.ScoreActivity;
import com.taltetro.angui.ui.VipBuyActivity;
import com.taltetro.angui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PointsAndVipTest extends ExamsTestBase {
    /** The purchase screen listens on the app-wide EventBus until it is destroyed. */
    private ActivityController<VipBuyActivity> buyScreen;

    @After
    public void closePurchaseScreen() {
        // `buyScreen` is null when a test never opened the purchase screen, and destroying it
        // keeps one test's screen from receiving the next test's pay results.
        if (buyScreen != null) buyScreen.destroy();
    }

    @Test
    public void pointsOfTheSignedInUserAreExchangedForVip() throws Exception {
        signIn(EXAMINER, EXAMINER_PWD);
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        TextView points = score.findViewById(R.id.tv_activity_score);
        waitFor(() -> "1300".equals(points.getText().toString()));
        assertTrue(screen(score).contains("发表评论可以获得对等的积分"));

        assertEquals("兑换成功", exchange(score, DialogInterface.BUTTON_POSITIVE));
        // 100 left of 1300 means the VIP exchange took 1200 points.
        assertEquals("100", points.getText().toString());
        assertEquals(1, app.getCurrentUser().getUserAddition().getVip());
        // The exchange was booked to the signed-in user (id 2) at the stand-in.
        assertEquals(100, call("user/score/getScore", "id", 2).getJSONObject("data").getIntValue("score"));
    }

    @Test
    public void pointsAreExchangedForTheTwoHelpsTheDialogOffers() throws Exception {
        signIn(EXAMINER, EXAMINER_PWD);
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        waitFor(() -> "1300".equals(((TextView) score.findViewById(R.id.tv_activity_score)).getText().toString()));

        // The neutral button takes the help offer, and a single exchange adds two helps.
        assertEquals("兑换成功", exchange(score, DialogInterface.BUTTON_NEUTRAL));
        assertEquals(2, app.getCurrentUser().getUserAddition().getHelpCnt());
    }

    @Test
    public void exchangeIsRefusedBelow1200Points() throws Exception {
        signIn(EDITOR, EDITOR_PWD);
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        TextView tip = score.findViewById(R.id.tv_activity_score_tip);
        // Waiting on the tip text gives the screen time to load the editor's balance of 0 before
        // the dialog is opened.
        waitFor(() -> "兑换礼品".equals(tip.getText().toString()));
        assertEquals("0", ((TextView) score.findViewById(R.id.tv_activity_score)).getText().toString());

        // At 0 points the exchange is refused, and neither the help count nor VIP moves.
        assertEquals("积分不足", exchange(score, DialogInterface.BUTTON_NEUTRAL));
        assertEquals(0, app.getCurrentUser().getUserAddition().getHelpCnt());
        assertEquals(0, app.getCurrentUser().getUserAddition().getVip());
    }

    @Test
    public void wechatOrderStaysUnpaidUntilPaidAndThePayResultThenMakesTheUserVip() throws Exception {
        signIn(EDITOR, EDITOR_PWD);
        // The controller is kept in `buyScreen` so the `@After` method can destroy it.
        VipBuyActivity buy = (buyScreen = Robolectric.buildActivity(VipBuyActivity.class).setup()).get();
        String tradeNo = order(buy);

        // WeChat reports success but the order is unpaid at the server: no VIP.
        assertEquals("订单未支付", payResult(0));
        assertEquals(0, app.getCurrentUser().getUserAddition().getVip());
        assertFalse(buy.isFinishing());

        // `markOrderPaidForTest` returns true when it could mark the order paid; after that, the
        // same code 0 makes the user VIP and closes the screen.
        assertTrue(server.markOrderPaidForTest(tradeNo));
        assertEquals("支付成功", payResult(0));
        assertEquals(1, app.getCurrentUser().getUserAddition().getVip());
        waitFor(buy::isFinishing);
    }

    @Test
    public void cancelledPayResultCancelsTheOrder() throws Exception {
        signIn(EDITOR, EDITOR_PWD);
        VipBuyActivity buy = (buyScreen = Robolectric.buildActivity(VipBuyActivity.class).setup()).get();
        String tradeNo = order(buy);

        // Code -2 is the WeChat SDK's user cancel; the screen then cancels the order at the
        // server, so it can no longer be marked paid.
        assertEquals("已取消支付", payResult(-2));
        assertEquals("订单已取消", call("wechat/pay/getOrderStatus", "outTradeNo", tradeNo).getString("message"));
        assertFalse(server.markOrderPaidForTest(tradeNo));
        assertEquals(0, app.getCurrentUser().getUserAddition().getVip());
    }

    /** Opens the exchange dialog and takes one of its offers; returns the toast. */
    private static String exchange(ScoreActivity score, int button) throws InterruptedException {
        score.findViewById(R.id.tv_activity_score_tip).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // `clickForToast` clicks the chosen dialog button and returns the toast that follows.
        return clickForToast(dialog.getButton(button));
    }

    /** Takes the preselected option through the protocol box and the WeChat pay sheet; returns the order's trade number. */
    private static String order(VipBuyActivity buy) throws Exception {
        waitFor(() -> screen(buy).contains("VIP月卡"));
        ((CheckBox) buy.findViewById(R.id.cb_activity_vip_buy_protocol)).setChecked(true);
        buy.findViewById(R.id.bt_activity_vip_buy_submit).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_dialog_pay_wechat).performClick();
        // The trade number is held only in the private `product` field, so it is read by
        // reflection, and it stays null until the order call returns, hence the wait.
        Field field = VipBuyActivity.class.getDeclaredField("product");
        field.setAccessible(true);
        waitFor(() -> {
            try {
                return ((Product) field.get(buy)).getOutTradeNo() != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return ((Product) field.get(buy)).getOutTradeNo();
    }

    /** WeChat's answer reaching its callback screen; returns the toast the purchase screen shows. */
    private static String payResult(int errCode) throws InterruptedException {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Clearing earlier toasts makes the wait below see only the toast caused by this response.
        ShadowToast.reset();
        // `onResp` is called directly, as WeChat would call it; the entry screen must finish
        // itself, and the purchase screen's toast may come later.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
