/*
 * Drives the wallet, recharge and deposit screens through the HomeScreens helpers and checks each
 * step against both the shown text and the server's records. Both recharge cases stop once the
 * screen has handed the payment to AlipayUtil, so the server keeps the recharge unpaid and the
 * balance stays as seeded. The deposit case checks three things: cancelling the withdraw dialog
 * changes nothing, confirming it clears the deposit, and the deposit view then leads to the
 * recharge screen. The last two cases check which screen a booking attempt leads to for a new
 * account and for an unverified one.
 */
package com.dorronex.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dorronex.R;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.pay.AlipayUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J16 wallet and recharge, J17 deposit, and the status gates in front of a booking. */
public class WalletJobsTest extends HomeScreens {

    @Test
    public void walletShowsTheBalanceAndAnAlipayRechargeStaysUnpaid() {
        Activity wallet = menu(home(SEED_PHONE), 0);
        assertEquals("200.0", text(wallet, R.id.wallet_balance_textview));
        assertEquals("99 元", text(wallet, R.id.wallet_deposit_textview));

        click(wallet, R.id.wallet_recharge_textview);
        Activity recharge = next();
        assertEquals("200.0", text(recharge, R.id.wallet_recharge_balance_textview));
        click(recharge, R.id.wallet_recharge_immediately_textview);
        assertEquals("金额不正确", ShadowToast.getTextOfLatestToast());
        click(recharge, R.id.wallet_recharge_amount_100_textview);
        click(recharge, R.id.paymethod_alipay_view);
        click(recharge, R.id.wallet_recharge_immediately_textview);
        // Waits until AlipayUtil's listener is this screen and only then reads the server's
        // recharges, which should hold one wallet recharge (kind 1) of 100.0 by Alipay that is
        // still unpaid.
        waitFor(() -> AlipayUtil.Companion.getIntance().payUtilListener == recharge);
        assertEquals(Collections.singletonList("1 alipay 100.0 unpaid"), server.recharges(SEED_PHONE));

        // Coming back without any payment notice must leave both the shown balance and the server
        // balance at the seeded 200.0.
        resume(recharge);
        assertEquals("200.0", text(recharge, R.id.wallet_recharge_balance_textview));
        assertEquals(200.0, server.balance(SEED_PHONE), 0);
    }

    @Test
    public void newUserIsSentToTheDepositAndItsRechargeStaysUnpaid() {
        // This phone is not the seeded account, and the booking row is expected to send it to
        // DepositRechargeActivity with a 99 deposit.
        MainActivity main = home("13700137000");
        row(park(main, 1), 4);
        Activity deposit = next();
        assertTrue(deposit instanceof DepositRechargeActivity);
        assertEquals("99", text(deposit, R.id.deposit_amount_textview));

        click(deposit, R.id.deposit_recharge_textview);
        waitFor(() -> AlipayUtil.Companion.getIntance().payUtilListener == deposit);
        // Kind 2 is the deposit recharge; it also stays unpaid, so returning to the screen must
        // not finish it.
        assertEquals(Collections.singletonList("2 alipay 99.0 unpaid"), server.recharges("13700137000"));
        resume(deposit);
        assertFalse(deposit.isFinishing());
        assertEquals("11", server.status("13700137000"));
    }

    @Test
    public void paidDepositIsWithdrawnFromTheWallet() {
        Activity wallet = menu(home(SEED_PHONE), 0);
        click(wallet, R.id.wallet_deposit_view);
        // The withdraw dialog is taken from Robolectric's latest dialog; cancel must close it and
        // leave the server status as it was.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.deposit_withdraw_cancel_textview).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("01", server.status(SEED_PHONE));

        click(wallet, R.id.wallet_deposit_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.deposit_withdraw_confirm_textview).performClick();
        // The withdrawal completes later, so the test waits for the deposit label to change before
        // it reads the server status.
        waitFor(() -> "充押金".equals(text(wallet, R.id.wallet_deposit_textview)));
        assertEquals("11", server.status(SEED_PHONE));

        click(wallet, R.id.wallet_deposit_view);
        // With no deposit left, the same view opens the deposit recharge screen instead of the
        // withdraw dialog.
        assertTrue(next() instanceof DepositRechargeActivity);
    }

    @Test
    public void unverifiedUserIsSentToTheIdentityCheck() {
        row(park(home("13900139000"), 1), 4);
        assertTrue(next() instanceof IdentifyActivity);
        assertEquals("14", server.status("13900139000"));
    }
}
