package com.dorronex.business.main.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.dorronex.AppRun;
import com.dorronex.R;
import com.dorronex.business.main.abnormalorder.OrderBookingFragment;
import com.dorronex.map.MapManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/** Runs the order jobs from the home screen, the user standing by park 1, with the screens kept as Android keeps them. */
public abstract class OrderRun extends AppRun {
    static final long MINUTE = 60_000;

    /** The app's screens as Android keeps them: the top one resumed, the ones below paused. */
    private final Deque<ActivityController<?>> screens = new ArrayDeque<>();

    @After
    public void closeScreens() {
        if (!screens.isEmpty()) screens.peek().pause();
        for (ActivityController<?> screen : screens) screen.stop().destroy();
    }

    /** The seeded user's saved login; from the launcher to the home screen, standing by park 1. */
    protected MainActivity home() {
        savedLogin(SEED_PHONE);
        LocationClient.setStandInLocation(31.2318, 121.4752);
        launch();
        passTime(1000);
        MainActivity main = (MainActivity) screen();
        passTime(1000);
        return main;
    }

    /**
     * Starts the screens the app asked for (MainActivity is singleTask: it gets the intent and what
     * was above it goes), drops the finished ones, resumes the new top and returns it.
     */
    @SuppressWarnings("unchecked")
    protected Activity screen() {
        settle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; settle()) {
            if (screens.isEmpty() || !intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                if (!screens.isEmpty()) screens.peek().pause();
                try {
                    screens.push(Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else {
                screens.peek().pause();
                while (screens.size() > 1) screens.pop();
                screens.peek().newIntent(intent).resume();
            }
        }
        if (screens.peek().get().isFinishing()) {
            screens.pop().pause();
            screens.removeIf(s -> s.get().isFinishing());
            screens.peek().resume();
            return screen();
        }
        return screens.peek().get();
    }

    /** The user leaves the top screen for a moment and comes back to it. */
    protected void comeBack() {
        screens.peek().pause().resume();
        settle();
    }

    /** The user leaves the top screen and comes back quicker than its loads: one returns while it is away, two after it is back. */
    protected void comeBackQuickly() {
        screens.peek().pause().resume().pause();
        settle();
        screens.peek().resume().pause().resume();
        settle();
    }

    /** Goes back from the finished top screen and runs the main looper one task at a time only until the condition holds, before later loads return. */
    protected void backUntil(BooleanSupplier condition) {
        screens.pop().pause();
        screens.removeIf(s -> s.get().isFinishing());
        screens.peek().resume();
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) LockSupport.parkNanos(5_000_000);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The user denies the permission that this screen asked for last (in the system's dialog, which Android starts as an activity). */
    protected void deny(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertTrue(shadowOf(app).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** The clock in this view runs: its text changes within a few seconds. */
    protected void assertTicks(Activity screen, int id) {
        String shown = text(screen, id);
        waitFor(() -> !text(screen, id).equals(shown));
    }

    protected static Fragment order(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_order_container);
    }


    /** Taps park 1's marker, then the first free place (101) in its detail sheet. */
    protected void book(MainActivity main) {
        MapManager.Companion.onMarkerClick(marker(1));
        settle();
        ListView list = main.findViewById(R.id.park_detail_listview);
        list.performItemClick(null, 4, list.getAdapter().getItemId(4));
        waitFor(() -> order(main) instanceof OrderBookingFragment && texts(order(main).getView()).contains("B1-001"));
    }

    /** Scans a gate code with the QR screen that is on top. */
    protected void scan(String code) {
        ((ZXingView) screen().findViewById(R.id.zxingview)).scanText(code);
        settle();
    }

    /** Books, scans in at park 1 and stays so long; returns the parking screen. */
    protected Activity park(MainActivity main, long stay) {
        book(main);
        order(main).getView().findViewById(R.id.scan_view).performClick();
        scan(server.gateQr(1, true));
        server.advanceTime(stay);
        Activity parking = screen();
        waitFor(() -> text(parking, R.id.park_duration_textview).length() > 0);
        return parking;
    }

    /** From the parking screen to the settle screen. */
    protected Activity leave(Activity parking) {
        parking.findViewById(R.id.settle_textview).performClick();
        Activity settle = screen();
        assertTrue(settle instanceof OrderSettleActivity);
        return settle;
    }
}
