/*
 * A one-second CountDownTimer started in onCreate drives navigateNext, which branches on whether a
 * login token exists: without one it opens MainActivity at once; with one it fetches the user over
 * HttpClient and enters only when a user object comes back. The timer and the click handler both
 * reach navigateNext, and the shared canEnter flag decides whether a tap counts.
 */
package com.dorronex.business.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import com.dorronex.business.account.model.User;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;

import java.util.HashMap;

/**
 * Shows for one second, then routes to MainActivity, loading the user first when a login token
 * exists. Taps do nothing until the timer has finished; after that a tap tries again, e.g. when
 * the user could not be loaded.
 */
public final class SplashActivity extends BaseActivity implements View.OnClickListener {


    //region Properties
    private boolean canEnter;

    @Override
    public void onClick(final View v) {
        // canEnter turns true only in the timer's onFinish, and nothing resets it, so every later
        // tap starts a new attempt, possibly another user request.
        if (canEnter) {
            navigateNext();
        }
    }

    private HashMap viewCache;

    private final HttpClient networkClient = HttpClient.getInstance();

    private CountDownTimer splashTimer;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // A local class, so its callbacks can reach the activity's fields; onTick is empty because
    // only the end of the countdown matters.
    class SplashTimer extends CountDownTimer {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The flag is set before navigating, so a tap is accepted even if this first attempt
            // leaves the splash open.
            SplashActivity.this.canEnter = true;
            SplashActivity.this.navigateNext();
        }

        public SplashTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }
    }

    // No layout is set here, so clicks are listened for on the window's content root.
    this.findCachedView(android.R.id.content).setOnClickListener(this);
    splashTimer = (new SplashTimer(1000L, 1000L)).start();
}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left within the first second neither opens the main screen nor loads the user.
        splashTimer.cancel();
    }

    private void navigateNext() {
        if (UserTokenModel.Companion.isLogin()) {
            this.loadUserAndEnter();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        }

    }

    public final void loadUserAndEnter() {
        // The user is fetched by the access id stored with the token; only a non-null User is
        // saved as the shared User instance before leaving, and a null one keeps the splash open
        // without any message.
        networkClient.get("/user/" + UserTokenModel.Companion.accessId(), new ResponseCallback(User.class) {
            @Override
            public void onSuccess(Object result, int statusCode) {
                this.handleUser((User) result, statusCode);
            }

            public void handleUser(User user, int statusCode) {
                if (user != null) {
                    User.Companion.setInstance(user);
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // On failure the splash stays open, and a tap tries again.
                Toast.makeText(SplashActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View findCachedView(int resourceId) {
        View result;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        if (this.viewCache.get(resourceId) != null) {
            result = (View) this.viewCache.get(resourceId);
        } else {
            result = this.findViewById(resourceId);
            this.viewCache.put(resourceId, result);
        }

        return result;
    }
}
