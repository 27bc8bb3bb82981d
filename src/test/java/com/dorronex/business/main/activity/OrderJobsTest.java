/*
 * Drives one order at park 1 through each stage with the OrderRun helpers: booking, scanning in,
 * parking, settling, paying, confirming and scanning out, and an order gone abnormal. Each test
 * starts from home() and builds on book(), park() and leave(), so a later stage first repeats the
 * earlier ones. Server time moves with server.advanceTime and the device clock with passTime.
 * Results are checked on screen and through server.status and server.balance for SEED_PHONE.
 */
package com.dorronex.business.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.dorronex.R;
import com.dorronex.business.main.abnormalorder.OrderAbnormalFragment;
import com.dorronex.business.main.abnormalorder.OrderLeaveFragment;
import com.dorronex.business.main.abnormalorder.OrderParkFragment;
import com.dorronex.business.user.CouponActivity;
import com.dorronex.widget.dialog.ParkImageDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 to J13: book, scan in, park, leave, settle and pay, confirm and scan out, abnormal orders. */
public class OrderJobsTest extends OrderRun {

    @Test
    public void j9BookAPlaceSeeTheCountdownAndCancel() {
        MainActivity main = home();
        book(main);
        assertTrue(texts(order(main).getView()).contains("人民广场自营停车场"));
        // The countdown opens in its 0:29 minute; after 60_000 ms of passTime it reads 0:28, so it
        // ticks on the device clock.
        assertTrue(text(main, R.id.time_remain_textview).startsWith("0:29:"));
        passTime(60_000);
        assertTrue(text(main, R.id.time_remain_textview).startsWith("0:28:"));

        main.findViewById(R.id.cancel_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("剩余 3 次前 15 分钟免费预约机会，确认取消吗？"));
        dialog.findViewById(R.id.confirm_textview).performClick();
        waitFor(() -> order(main) == null);
        // Cancelling takes the server status to 01, the same code j12 ends on after scanning out.
        assertEquals("01", server.status(SEED_PHONE));
    }

    @Test
    public void j10ScanInParkWithRunningTimeAndCostThenLeave() {
        MainActivity main = home();
        // park() scans in with park 1's gate code and moves server time on by 90 minutes, so the
        // duration starts at 1:30:0 and the running cost shows ￥12.0.
        Activity parking = park(main, 90 * MINUTE);
        assertTrue(parking instanceof OrderParkingActivity);
        assertTrue(text(parking, R.id.park_duration_textview).startsWith("1:30:0"));
        assertEquals("￥12.0", text(parking, R.id.parking_activity_cost_textview));
        parking.findViewById(R.id.park_imageview).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ParkImageDialog);
        parking.findViewById(R.id.confirm_textview).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("沪A12345"));

        parking.findViewById(R.id.navigation_back_imageview).performClick();
        assertTrue(screen() == main);
        // The fragment can be in place before its data arrives, so the wait also needs the cost
        // text filled.
        waitFor(() -> order(main) instanceof OrderParkFragment && text(main, R.id.cost_textview).length() > 0);
        assertEquals("进行中订单", text(main, R.id.order_title_textview));
        assertEquals("￥12.0", text(main, R.id.cost_textview));
        order(main).getView().performClick();
        Activity settle = leave(screen());
        assertEquals("23", server.status(SEED_PHONE));
        // The settle screen asks 7.0, which is 5.0 below the ￥12.0 running cost, and the status
        // reads 23 there.
        assertEquals("7.0", text(settle, R.id.order_settle_cost_textview));
    }

    @Test
    public void j11SettleByAlipayStaysUnpaidThenByWalletWithACouponPicked() {
        Activity settle = leave(park(home(), 90 * MINUTE));
        settle.findViewById(R.id.order_settle_check_detail_textview).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("12.0 元"));
        settle.findViewById(R.id.paymethod_alipay_view).performClick();
        settle.findViewById(R.id.order_pay_textview).performClick();
        // The Alipay payment gets no answer in the run, so after 500 ms the order is still at 23.
        passTime(500);
        assertEquals("23", server.status(SEED_PHONE));

        settle.findViewById(R.id.coupon_view).performClick();
        Activity coupons = screen();
        assertTrue(coupons instanceof CouponActivity);
        RecyclerView list = coupons.findViewById(R.id.coupon_recyclerview);
        // Measuring and laying out by hand gives the list view holders, so adapter position 2 can
        // be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(screen() == settle);
        assertEquals("3.0元", text(settle, R.id.order_settle_coupon_textview));
        // The picked 3.0 coupon takes the 12.0 fee to 9.0. Paying that from the wallet leaves 200
        // - 9 = 191.
        assertEquals("9.0", text(settle, R.id.order_settle_cost_textview));

        settle.findViewById(R.id.paymethod_wallet_view).performClick();
        settle.findViewById(R.id.order_pay_textview).performClick();
        assertTrue(screen() instanceof OrderConfirmActivity);
        assertEquals(191.0, server.balance(SEED_PHONE), 0.001);
    }

    @Test
    public void j12ConfirmLeavingAndScanOut() {
        MainActivity main = home();
        leave(park(main, 30 * MINUTE)).findViewById(R.id.order_pay_textview).performClick();
        screen().findViewById(R.id.navigation_back_imageview).performClick();
        assertTrue(screen() == main);
        waitFor(() -> order(main) instanceof OrderLeaveFragment && text(main, R.id.order_confirm_title_textview).length() > 0);
        assertEquals("离开中-等待保安确认", text(main, R.id.order_confirm_title_textview));

        order(main).getView().performClick();
        Activity confirm = screen();
        assertEquals("沪A12345", text(confirm, R.id.order_confirm_car_number_textview));
        confirm.findViewById(R.id.confirm_textview).performClick();
        // The exit scan passes false where park() passes true for scanning in. The app then
        // returns to the home screen and the order card goes away.
        scan(server.gateQr(1, false));
        assertTrue(screen() == main);
        waitFor(() -> order(main) == null);
        assertEquals("01", server.status(SEED_PHONE));
    }

    @Test
    public void j13AbnormalOrderPaidFromTheWallet() {
        MainActivity main = home();
        book(main);
        // 31 minutes of server time is past the 0:29 countdown, and the refresh turns the card
        // into an abnormal order.
        server.advanceTime(31 * MINUTE);
        main.findViewById(R.id.refresh_view).performClick();
        waitFor(() -> order(main) instanceof OrderAbnormalFragment && text(main, R.id.order_abnormal_cost_textview).length() > 0);
        assertEquals("取消订单", text(main, R.id.order_abnormal_title_textview));
        assertEquals("￥4.0", text(main, R.id.order_abnormal_cost_textview));
        main.findViewById(R.id.order_abnormal_detail_textview).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("0小时15分0秒"));

        main.findViewById(R.id.order_abnormal_pay_textview).performClick();
        waitFor(() -> order(main) == null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The ￥4.0 fee paid from the wallet takes the 200.0 balance to 196.
        assertEquals(196.0, server.balance(SEED_PHONE), 0.001);
    }
}
