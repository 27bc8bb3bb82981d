/*
 * Covers the user screens reached from the slide menu: the user centre, the profile edit with an
 * album avatar, the identity check, feedback, cache and logout settings, and the web pages for the
 * protocol and sharing. Each test starts from home, which restores a saved login and leaves the
 * slide menu open. It walks down with open(), which taps a view and brings up the screen that was
 * started. Gallery is registered under MediaStore's authority and answers the album pick with the
 * path held in the static photo field.
 */
package com.dorronex.business.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorronex.AppRun;
import com.dorronex.R;
import com.dorronex.business.account.AccountLoginActivity;
import com.dorronex.business.account.model.User;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.business.main.activity.FeedbackActivity;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.business.main.view.SlideMenuView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

/** J14 slide menu and user centre, J15 profile, J18 identity check, J23 feedback, J24 settings, J25 web pages and sharing. */
public class UserJobsTest extends AppRun {

    /** The home screen of a user with a saved login (the splash loads the user). */
    private MainActivity home(String phone) {
        savedLogin(phone);
        MainActivity main = home();
        // The avatar tap opens the slide menu that the tests read and tap first.
        tap(main, R.id.main_navigation_user_imageview);
        return main;
    }

    /** Taps a view of a screen and starts what the app asked for. */
    private Activity open(Activity screen, int id) {
        tap(screen, id);
        // Returns the started screen, so open calls chain down the menu levels.
        return next();
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /**
     * Each edit row is a compound view, so the text goes into the row's inner edit text.
     */
    private static void type(Activity screen, int row, String text) {
        ((EditText) screen.findViewById(row).findViewById(R.id.item_without_image_input_edittext)).setText(text);
    }


    private void pick(Activity screen, int row, int item) {
        // The row opens a list dialog, and the item is clicked by index. For example, item 1 of
        // the sex row later shows as 女.
        tap(screen, row);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    /** The content of the popup the screen shows. */
    private View popup() {
        // The avatar and share screens offer their choices in a popup; Robolectric keeps the
        // latest one.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void slideMenuShowsBalanceCouponsAndCarAndOpensUserCentre() {
        MainActivity main = home(SEED_PHONE);
        assertTrue(((SlideMenuView) main.findViewById(R.id.slide_menu_view)).isShowing());
        // The menu shows the seeded user's nickname, plate, 200.0 balance and 12 coupons.
        assertTrue(texts(main.findViewById(R.id.slidermenu)).containsAll(Arrays.asList("老司机", "沪A12345", "200.0元", "12张")));

        Activity centre = open(main, R.id.slidermenu_user_imageview);
        assertTrue(centre instanceof UserCenterActivity);
        assertEquals("老司机", text(centre, R.id.user_center_nickname_textview));
    }

    @Test
    public void editProfileAndUploadAnAvatar() throws Exception {
        MainActivity main = home(SEED_PHONE);
        Activity edit = open(open(main, R.id.slidermenu_user_imageview), R.id.navigation_right_action_textview);
        type(edit, R.id.user_information_edit_nickname_view, "小明");
        pick(edit, R.id.user_information_edit_sex_view, 1);
        pick(edit, R.id.user_information_edit_age_view, 1);
        pick(edit, R.id.user_information_edit_business_view, 0);

        photo = new File(app.getExternalCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60 by 60 JPEG is written so the album pick has a real file to read.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under MediaStore's authority, the content address below resolves through
        // Gallery.query to that file.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        tap(edit, R.id.user_information_edit_avatar_imageview);
        popup().findViewById(R.id.photo_selector_type_album_textview).performClick();
        // The album choice starts an ACTION_PICK for a result, and receiveResult answers it with a
        // media content address.
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle();

        tap(edit, R.id.navigation_right_action_textview);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // fetchUser reloads the user, so User.instance shows what the server saved, including an
        // avatar path under /upload/UserAvatar/.
        main.fetchUser(null);
        settle();
        assertEquals("小明", User.instance.getNickname());
        assertTrue(User.instance.getAvatar().startsWith("/upload/UserAvatar/"));

        Activity again = start(new Intent(app, UserInformationEditActivity.class));
        // A fresh edit screen shows the saved picks: sex item 1 as 女, age item 1 as 18-25岁 and
        // business item 0 as IT/互联网.
        assertTrue(texts(again.getWindow().getDecorView()).containsAll(Arrays.asList("小明", "女", "18-25岁", "IT/互联网")));
    }

    /**
     * Static so the Gallery instance that Robolectric creates sees the file; when it is null, the
     * query returns no rows.
     */
    private static File photo;

    /** The device's gallery: the picked image's content address gives the file the run made (no row without one). */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection and holds at most one row, with the file
            // path as its first value.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (photo != null) cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }

        /**
         * Only query is used here; the other operations return nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks the gallery's image as the avatar, from the popup the avatar opens. */
    private void pickAvatarFromAlbum(Activity edit) {
        tap(edit, R.id.user_information_edit_avatar_imageview);
        popup().findViewById(R.id.photo_selector_type_album_textview).performClick();
        // The same pick as in editProfileAndUploadAnAvatar, without checking the pick intent.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle();
    }

    @Test
    public void anAlbumPickWithoutAFileIsIgnoredAndAPickedPhotoStaysAsItWas() throws Exception {
        Activity edit = open(open(home(SEED_PHONE), R.id.slidermenu_user_imageview), R.id.navigation_right_action_textview);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        photo = null;
        // With photo null the query has no row, and the pick must pass without failing the run.
        pickAvatarFromAlbum(edit);

        photo = new File(app.getExternalCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bytes are kept so the second pick can be shown to leave the photo file unchanged.
        byte[] taken = Files.readAllBytes(photo.toPath());
        pickAvatarFromAlbum(edit);
        assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void editScreenWhoseProfileFailedToLoadTakesTapsAndTriesToSave() {
        Activity centre = open(home(SEED_PHONE), R.id.slidermenu_user_imageview);
        // The server stops after the user centre opens, so the edit screen loads no profile. It
        // still takes taps, and its save reports the failed connection and stays open.
        server.stop();
        Activity edit = open(centre, R.id.navigation_right_action_textview);
        tap(edit, R.id.user_information_edit_sex_view);
        type(edit, R.id.user_information_edit_nickname_view, "小明");
        // Clears earlier toasts, so the one read next comes from the save.
        ShadowToast.reset();
        tap(edit, R.id.navigation_right_action_textview);
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editScreenSavesOnlyWhatChanged() {
        Activity centre = open(home("13900139000"), R.id.slidermenu_user_imageview);
        Activity edit = open(centre, R.id.navigation_right_action_textview);
        type(edit, R.id.user_information_edit_company_view, "");
        // The click has no settle(), yet the screen is already finishing, so no server reply
        // finishes it.
        edit.findViewById(R.id.navigation_right_action_textview).performClick();
        assertTrue(edit.isFinishing());

        edit = open(centre, R.id.navigation_right_action_textview);
        // A changed sex goes to the server, so this save waits for the finish and its toast.
        pick(edit, R.id.user_information_edit_sex_view, 1);
        tap(edit, R.id.navigation_right_action_textview);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(open(centre, R.id.navigation_right_action_textview).getWindow().getDecorView()).contains("女"));
    }

    @Test
    public void identityCheckMovesTheStatusOn() {
        MainActivity main = home("13900139000");
        Activity security = open(open(open(main, R.id.slidermenu_user_imageview), R.id.user_center_setting_itemview),
                R.id.user_center_setting_account_security_itemview);
        Activity identify = open(security, R.id.user_center_setting_account_security_identify_view);
        assertTrue(identify instanceof IdentifyActivity);

        tap(identify, R.id.identify_commit_imageview);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) identify.findViewById(R.id.identify_name_edittext)).setText("李四");
        ((TextView) identify.findViewById(R.id.identify_card_number_edittext)).setText("31010119900101123");
        // 17 digits give one message. Eighteen digits ending in 5 give another, and the same
        // number ending in 4 passes.
        tap(identify, R.id.identify_commit_imageview);
        assertEquals("身份证号有误", ShadowToast.getTextOfLatestToast());
        ((TextView) identify.findViewById(R.id.identify_card_number_edittext)).setText("310101199001011235");
        tap(identify, R.id.identify_commit_imageview);
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(identify.isFinishing());

        ((TextView) identify.findViewById(R.id.identify_card_number_edittext)).setText("310101199001011234");
        tap(identify, R.id.identify_commit_imageview);
        // A passed check opens the car add screen, finishes this one and takes the status to 12.
        assertTrue(next() instanceof CarManagerAddActivity);
        assertTrue(identify.isFinishing());
        assertEquals("12", server.status("13900139000"));
    }

    @Test
    public void sendFeedbackAfterBothFieldsAreFilled() {
        MainActivity main = home(SEED_PHONE);
        ListView menu = main.findViewById(R.id.slide_menu_listview);
        // Slide menu row 4 opens feedback, which refuses to send until both the description and
        // the contact are filled.
        menu.performItemClick(null, 4, 4);
        Activity feedback = next();
        assertTrue(feedback instanceof FeedbackActivity);

        tap(feedback, R.id.feedback_finish_button);
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feedback_description_edittext)).setText("出口指示不清楚");
        tap(feedback, R.id.feedback_finish_button);
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feedback_contact_way_edittext)).setText("13800138000");
        tap(feedback, R.id.feedback_finish_button);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，谢谢您的建议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheIsShownAndClearedAndLogoutLeavesAGuestHomeScreen() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "tiles.bin"))) {
            // A 3 MB file in the cache dir makes the row show 3M. Clearing shows 0b, and a second
            // clear reports that there is no cache.
            out.write(new byte[3 * 1024 * 1024]);
        }
        MainActivity main = home(SEED_PHONE);
        Activity settings = open(open(main, R.id.slidermenu_user_imageview), R.id.user_center_setting_itemview);
        assertTrue(texts(settings.findViewById(R.id.user_center_setting_cache_clear_itemview)).contains("3M"));
        tap(settings, R.id.user_center_setting_cache_clear_itemview);
        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(settings.findViewById(R.id.user_center_setting_cache_clear_itemview)).contains("0b"));
        tap(settings, R.id.user_center_setting_cache_clear_itemview);
        assertEquals("应用无缓存", ShadowToast.getTextOfLatestToast());

        tap(settings, R.id.user_center_setting_logout_textview);
        Intent logout = shadowOf(app).getNextStartedActivity();
        // The logout intent names a singleTask activity, so it is handed to the running home
        // screen through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(logout.getComponent(), 0).launchMode);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, logout);
        settle();
        assertFalse(UserTokenModel.Companion.isLogin());
        // After logout the login is gone, the menu is closed, and the avatar tap opens login.
        assertFalse(((SlideMenuView) main.findViewById(R.id.slide_menu_view)).isShowing());
        tap(main, R.id.main_navigation_user_imageview);
        assertTrue(next() instanceof AccountLoginActivity);
    }

    @Test
    public void protocolPageOpensAndSharePageGoesToWeChat() throws Exception {
        MainActivity main = home(SEED_PHONE);
        Activity about = open(open(open(main, R.id.slidermenu_user_imageview), R.id.user_center_setting_itemview),
                R.id.user_center_setting_about_itemview);
        Activity page = open(about, R.id.user_center_about_agreement_user_textview);
        assertEquals("用户协议", text(page, R.id.navigation_title_textview));
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The agreement page loads from the test server, and fetching its URL returns text that
        // contains the page title.
        assertEquals(server.baseUrl() + "/protocol/userAgreement.html", url);
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
        }

        installWeChat();

        Activity share = open(main, R.id.slidermenu_recommend_imageview);
        WebView web = share.findViewById(R.id.web_view);
        // The share page loads with the seeded user's phone and invite code.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/share/index.html?phone=13800138000&code=INV1001"));
        // The WebViewClient takes over the sharingMode=1 address and opens the share popup read
        // next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/share/index.html?sharingMode=1"));
        popup().findViewById(R.id.share_type_friend_view).performClick();
        settle();
        // The friend choice starts an activity whose extras rebuild a SendMessageToWX.Req.
        // WXSceneSession is WeChat's chat scene, and the link is the same invite page.
        SendMessageToWX.Req req = new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("邀请好友一起停车", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/share/index.html?phone=13800138000&code=INV1001"));
    }
}
