package com.dorronex.util;

import android.os.CountDownTimer;

public final class TimerUtil {

    public static final TimerCompanion companion = new TimerCompanion();

    public static final class TimerCompanion {
        private TimerCompanion(){}

        public final void startTimer(long millisInFuture, long countDownInterval) {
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
        void onFinish2();

        void onTick2(long millisUntilFinished);
    }

    public static final class TickTimer extends CountDownTimer {
        @Override
        public void onFinish() {
            TimerCallback companion = TimerUtil.companion.getCallback();
            if (companion != null) {
                companion.onFinish2();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TimerCallback companion = TimerUtil.companion.getCallback();
            if (companion != null) {
                companion.onTick2(millisUntilFinished);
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

    private static TimerCallback callback;


}
