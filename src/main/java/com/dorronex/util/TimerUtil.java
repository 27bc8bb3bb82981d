/*
 * Runs countdowns whose ticks and finish go to one static callback shared by every timer.
 * startTimer builds and starts a new TickTimer. Each event reads the current callback, so setting
 * it before starting, or swapping it mid-run, decides who receives the event, and null silences
 * it.
 */
package com.dorronex.util;

import android.os.CountDownTimer;

public final class TimerUtil {

    public static final TimerCompanion companion = new TimerCompanion();

    public static final class TimerCompanion {
        private TimerCompanion(){}

        public final void startTimer(long millisInFuture, long countDownInterval) {
            // Each call starts a separate timer. For example, (60000, 1000) ticks about once a
            // second and then finishes, and two running timers both report to the same callback.
            new TickTimer(millisInFuture, countDownInterval).start();
        }

        public final TimerCallback getCallback() {
            return TimerUtil.getCallback();
        }

        public final void setCallback(TimerCallback timerCallback) {
            TimerUtil.setCallback(timerCallback);
        }
    }

    public interface TimerCallback {
        void onFinish();

        void onTick(long millisUntilFinished);
    }

    public static final class TickTimer extends CountDownTimer {
        @Override
        public void onFinish() {
            TimerCallback callback = TimerUtil.companion.getCallback();
            if (callback != null) {
                callback.onFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TimerCallback callback = TimerUtil.companion.getCallback();
            if (callback != null) {
                callback.onTick(millisUntilFinished);
            }
        }

        public TickTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    }

    public static final TimerCallback getCallback() {
        return callback;
    }

    public static final void setCallback(TimerCallback timerCallback) {
        callback = timerCallback;
    }

    /**
     * Shared by all TickTimers through the companion's accessors.
     */
    private static TimerCallback callback;


}
