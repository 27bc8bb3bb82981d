package com.dorronex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Marker;
import com.dorronex.business.account.model.User;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.config.AppConfig;
import com.dorronex.map.MapLocationManager;
import com.dorronex.map.MapManager;
import com.dorronex.network.HttpClient;
import com.dorronex.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * Runs the app as Android would on this host: the stand-in backend on loopback, AppConfig.baseUrl
 * pointed at it, the device's sensors and permissions in place, and screens started from the intents
 * the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /** The seeded user who paid the deposit, passed the identity check and has cars, balance and coupons. */
    public static final String SEED_PHONE = "13800138000";

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        AppConfig.Companion.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        UserTokenModel.Companion.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The location client is one per process: a home screen an earlier test left behind stops
        // listening, as its onDestroy would stop it.
        MapLocationManager.control.stop();
    }

    @After
    public void stopBackend() {
        server.stop();
        LocationClient.setStandInLocation(LocationClient.DEFAULT_LATITUDE, LocationClient.DEFAULT_LONGITUDE);
    }

    /** Runs the main looper and waits for the app's requests until the condition holds (5 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs the main looper until no request of the app's is under way and nothing is left to post. */
    protected void settle() {
        OkHttpClient client = httpClient();
        int quiet = 0;
        long end = System.currentTimeMillis() + 5000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (client == null || client.dispatcher().runningCallsCount() == 0) quiet++;
            else quiet = 0;
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, e.g. past the splash or a countdown. */
    protected void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Starts the manifest's LAUNCHER activity, as the launcher would. */
    protected Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertTrue("no LAUNCHER activity", !found.isEmpty());
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity that this intent names. */
    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity that the app asked for (from any of its screens). */
    protected Activity next() {
        settle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app started no activity", intent);
        return start(intent);
    }

    /** From the launcher past the splash to the home screen, located and with its first parks loaded. */
    protected MainActivity home() {
        launch();
        passTime(1000);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        passTime(1500);
        return (MainActivity) main;
    }

    /** The saved login of a seeded user, as logging in leaves it. */
    protected void savedLogin(String phone) {
        UserTokenModel.Companion.save(new UserTokenModel(server.loginToken(phone), server.userId(phone), "user"));
    }

    /** Logs in through the app's own requests, as the login screen does, and loads the user. */
    protected void loginAs(String phone) {
        Activity login = start(new Intent(app, com.dorronex.business.account.AccountLoginActivity.class));
        ((TextView) login.findViewById(R.id.account_phone_number_edittext)).setText(phone);
        login.findViewById(R.id.smscode_send_button).performClick();
        waitFor(() -> server.smsCode(phone) != null);
        ((TextView) login.findViewById(R.id.account_smscode_edittext)).setText(server.smsCode(phone));
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> User.instance != null && login.isFinishing());
        shadowOf(app).clearNextStartedActivities();
    }

    /** The WeChat app installed on the device, with the certificate the WeChat SDK checks before it talks to it. */
    protected void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** The map's marker of this park, or null. */
    protected static Marker marker(long parkId) {
        for (Marker m : MapManager.map.getMarkersInBounds(null)) if (m.getExtraInfo().getLong("id") == parkId) return m;
        return null;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static OkHttpClient httpClient() {
        try {
            HttpClient.getInstance();
            Field field = HttpClient.class.getDeclaredField("client");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** WeChat's public signing certificate. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
