/*
 * Checks the rules under the order flow with the OrderRun helpers. Overtime fees are shown, the
 * wallet balance limits the pay methods, and gate codes must match the booked park. The camera
 * permission comes before any scanner, taps before a screen's order loads do nothing, and the
 * clocks behave. server.stop cuts the server so a screen stays without its order. comeBackQuickly
 * pauses and resumes a screen around its loads, and assertTicks then waits for a clock's text to
 * change. backUntil runs the main looper only until a condition holds, so a card can be tapped
 * before its later loads return.
 */
package com.dorronex.business.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.main.abnormalorder.OrderAbnormalFragment;
import com.dorronex.business.main.abnormalorder.OrderLeaveFragment;
import com.dorronex.business.main.abnormalorder.OrderParkFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the order jobs rest on: fees and overtime shown, the pay method, the gate code checked; the
 * scanner only with the camera, taps before an order loads, the clocks after quick comebacks and once left.
 */
public class OrderRulesTest extends OrderRun {

    /**
     * Reads the resource the ImageView's drawable was created from, through Robolectric's shadow,
     * so check marks compare with R.mipmap ids.
     */
    private static int mark(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void leavingLateShowsTheOvertimeAndItsFee() {
        MainActivity main = home();
        // 150 minutes parked. After paying, the status reaches 24 and the wallet holds 200 - 18 +
        // 5, which is 187.
        leave(park(main, 150 * MINUTE)).findViewById(R.id.order_pay_textview).performClick();
        waitFor(() -> "24".equals(server.status(SEED_PHONE)));
        assertEquals(200 - 18 + 5, server.balance(SEED_PHONE), 0.001);
        // 20 more minutes of server time on the confirm screen make the leave clock start at
        // 0:20:0, with the overtime title.
        server.advanceTime(20 * MINUTE);
        Activity confirm = screen();
        waitFor(() -> text(confirm, R.id.order_confirm_leave_duration_textview).length() > 0);
        assertEquals("离开计时(已超时)", text(confirm, R.id.order_confirm_title_textview));
        // The shown duration is the assertion's message if the check fails.
        assertTrue(text(confirm, R.id.order_confirm_leave_duration_textview), text(confirm, R.id.order_confirm_leave_duration_textview).startsWith("0:20:0"));

        confirm.findViewById(R.id.confirm_textview).performClick();
        scan(server.gateQr(1, false));
        assertTrue(screen() == main);
        // After the exit scan the card becomes an abnormal order of ￥10.0, and its detail dialog
        // repeats the 10.0.
        waitFor(() -> order(main) instanceof OrderAbnormalFragment && text(main, R.id.order_abnormal_cost_textview).length() > 0);
        assertEquals("超时离开订单", text(main, R.id.order_abnormal_title_textview));
        assertEquals("￥10.0", text(main, R.id.order_abnormal_cost_textview));
        main.findViewById(R.id.order_abnormal_detail_textview).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("10.0 元"));
    }

    @Test
    public void aShortBalanceLeavesOnlyTheOtherPayMethods() {
        // (4 * 24 * 60 - 1) minutes is one minute short of four days. Its 230.0 fee is above the
        // 200.0 wallet, so the wallet mark shows disabled and Alipay is checked.
        Activity settle = leave(park(home(), (4 * 24 * 60 - 1) * MINUTE));
        assertEquals("230.0", text(settle, R.id.order_settle_cost_textview));
        assertEquals(R.mipmap.pay_method_disable, mark(settle, R.id.paymethod_wallet_check_imageview));
        assertEquals(R.mipmap.pay_method_check, mark(settle, R.id.paymethod_alipay_check_imageview));

        settle.findViewById(R.id.paymethod_wxpay_view).performClick();
        settle.findViewById(R.id.paymethod_wallet_view).performClick();
        // Tapping the disabled wallet after WeChat Pay leaves WeChat Pay checked.
        assertEquals(R.mipmap.pay_method_disable, mark(settle, R.id.paymethod_wallet_check_imageview));
        assertEquals(R.mipmap.pay_method_check, mark(settle, R.id.paymethod_wxpay_check_imageview));
        settle.findViewById(R.id.order_pay_textview).performClick();
        settle();
        assertEquals("23", server.status(SEED_PHONE));
        // The WeChat Pay payment gets no answer, so the status stays 23 and the wallet keeps
        // 200.0.
        assertEquals(200.0, server.balance(SEED_PHONE), 0.001);
    }

    @Test
    public void theGateCodeOfAnotherParkIsRefused() {
        MainActivity main = home();
        book(main);
        order(main).getView().findViewById(R.id.scan_view).performClick();
        // Park 2's code is refused while park 1 is booked. comeBack pauses and resumes the scanner
        // so it can scan again.
        scan(server.gateQr(2, true));
        assertEquals("二维码与预订的停车场不符", ShadowToast.getTextOfLatestToast());
        comeBack();
        scan("not a gate code");
        assertEquals("扫码失败", ShadowToast.getTextOfLatestToast());
        // Neither bad code moves the order from 21 or closes the scanner.
        assertEquals("21", server.status(SEED_PHONE));
        assertTrue(screen() instanceof QRScanActivity);
    }

    @Test
    public void aDeniedCameraOpensNoScannerToEnter() {
        MainActivity main = home();
        book(main);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        order(main).getView().findViewById(R.id.scan_view).performClick();
        // deny() checks that the system permission activity started, then answers
        // PERMISSION_DENIED; no scanner screen may follow.
        deny(main);
        assertTrue(screen() == main);
    }

    @Test
    public void aDeniedCameraOpensNoScannerToLeave() {
        MainActivity main = home();
        leave(park(main, 30 * MINUTE)).findViewById(R.id.order_pay_textview).performClick();
        Activity confirm = screen();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        confirm.findViewById(R.id.confirm_textview).performClick();
        // settle() lets the confirm tap reach its permission request before deny() reads it.
        settle();
        deny(confirm);
        assertTrue(screen() == confirm);

        confirm.findViewById(R.id.navigation_back_imageview).performClick();
        assertTrue(screen() == main);
        // Once the card shows the leave order waiting for the scan, tapping it asks for the camera
        // again, this time from the home screen.
        waitFor(() -> order(main) instanceof OrderLeaveFragment && "离开中-等待扫码离开".equals(text(main, R.id.order_confirm_title_textview)));
        order(main).getView().performClick();
        deny(main);
        assertTrue(screen() == main);
    }

    @Test
    public void theBookingCountdownStopsWhenTheBookingGoes() {
        MainActivity main = home();
        book(main);
        TextView remain = main.findViewById(R.id.time_remain_textview);
        main.findViewById(R.id.cancel_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_textview).performClick();
        waitFor(() -> order(main) == null);
        // The text is read after the cancel; a minute of passTime must leave it unchanged.
        String shown = remain.getText().toString();
        passTime(60_000);
        assertEquals(shown, remain.getText().toString());
    }

    @Test
    public void tapsBeforeTheParkingScreenHasItsOrderDoNothing() {
        MainActivity main = home();
        book(main);
        order(main).getView().findViewById(R.id.scan_view).performClick();
        scan(server.gateQr(1, true));
        // Stopping the server right after the scan keeps the parking screen's order from loading.
        // The image, route and confirm taps must then open no screen and no new dialog.
        server.stop();
        Activity parking = screen();
        Dialog shown = ShadowDialog.getLatestDialog();
        parking.findViewById(R.id.park_imageview).performClick();
        parking.findViewById(R.id.route_textview).performClick();
        parking.findViewById(R.id.confirm_textview).performClick();
        assertTrue(screen() == parking && ShadowDialog.getLatestDialog() == shown);
    }

    @Test
    public void tapsBeforeTheSettleScreenHasItsOrderDoNothing() {
        Activity parking = park(home(), 90 * MINUTE);
        parking.findViewById(R.id.settle_textview).performClick();
        settle();
        // settle() lets the settle screen start, then the server stops before its order loads, and
        // none of the four taps may open anything.
        server.stop();
        Activity settle = screen();
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.order_settle_check_detail_textview, R.id.coupon_view, R.id.paymethod_wallet_view, R.id.order_pay_textview}) {
            settle.findViewById(id).performClick();
        }
        assertTrue(screen() == settle && ShadowDialog.getLatestDialog() == shown);
    }

    @Test
    public void theParkingClocksRunOnAfterQuickComebacks() {
        MainActivity main = home();
        Activity parking = park(main, 90 * MINUTE);
        comeBackQuickly();
        assertTicks(parking, R.id.park_duration_textview);

        parking.findViewById(R.id.navigation_back_imageview).performClick();
        // The main looper runs only until the park card has a view, so the tap lands before the
        // card's data and stays on the home screen.
        backUntil(() -> order(main) instanceof OrderParkFragment && order(main).getView() != null);
        order(main).getView().performClick();
        assertTrue(screen() == main);
        waitFor(() -> text(main, R.id.cost_textview).length() > 0);
        comeBackQuickly();
        assertTicks(main, R.id.duration_textview);
    }

    @Test
    public void theSettleClockRunsOnAfterQuickComebacksAndStopsWhenLeft() throws InterruptedException {
        Activity settle = leave(park(home(), 90 * MINUTE));
        comeBackQuickly();
        assertTicks(settle, R.id.order_settle_leave_duration_textview);

        settle.findViewById(R.id.navigation_back_imageview).performClick();
        // screen() pops the finished settle screen and resumes the one below.
        screen();
        String shown = text(settle, R.id.order_settle_leave_duration_textview);
        // 1.5 s of real time passes after leaving, and the left screen's clock must not change.
        Thread.sleep(1500);
        settle();
        assertEquals(shown, text(settle, R.id.order_settle_leave_duration_textview));
    }

    @Test
    public void theLeaveClocksRunOnAfterQuickComebacks() {
        MainActivity main = home();
        leave(park(main, 30 * MINUTE)).findViewById(R.id.order_pay_textview).performClick();
        Activity confirm = screen();
        comeBackQuickly();
        // Same checks as for parking: the confirm screen's leave clock, then the home card's clock
        // once its title loads.
        assertTicks(confirm, R.id.order_confirm_leave_duration_textview);

        confirm.findViewById(R.id.navigation_back_imageview).performClick();
        backUntil(() -> order(main) instanceof OrderLeaveFragment && order(main).getView() != null);
        order(main).getView().performClick();
        assertTrue(screen() == main);
        waitFor(() -> text(main, R.id.order_confirm_title_textview).length() > 0);
        comeBackQuickly();
        assertTicks(main, R.id.order_confirm_duration_textview);
    }
}
