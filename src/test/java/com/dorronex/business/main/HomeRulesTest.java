/*
 * Pins down the rules behind the home jobs, each starting from a fresh launch or home screen
 * against the stub server. It covers a saved login that the server refuses or cannot reach at
 * start, the order-status gate when booking a place, and marker clustering by zoom. It also covers
 * the recommend sorts, the search history, the order in which back closes layers, and sheet
 * animations cut short by back. bookFirstPlaceAs and search set up screens for several tests, and
 * sortedBy checks a list against a comparator, while the tests change server time, the base URL
 * and the saved token to reach each branch.
 */
package com.dorronex.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.account.AccountLoginActivity;
import com.dorronex.business.account.model.User;
import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.business.main.activity.SearchActivity;
import com.dorronex.business.main.model.ParkRecommendedModel;
import com.dorronex.business.main.view.ParkDetailView;
import com.dorronex.business.main.view.ParkRecommendView;
import com.dorronex.business.main.view.SlideMenuView;
import com.dorronex.config.AppConfig;
import com.dorronex.map.MapManager;
import com.dorronex.stub.server.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the home jobs rest on. */
public class HomeRulesTest extends HomeRun {

    @Test
    public void aSavedLoginTheServerRefusesLeadsToTheLoginScreen() {
        // A token that the server refuses for the seed user's id brings the 授权过期 toast and starts
        // the login screen, while the splash itself stays open.
        UserTokenModel.Companion.save(new UserTokenModel("expired", server.userId(SEED_PHONE), "user"));
        Activity splash = launch();
        passTime(1000);
        assertEquals("授权过期", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheSplashLoadsTheUserAgainAfterAFailedLoad() throws Exception {
        savedLogin(SEED_PHONE);
        User.instance = null;
        // A stopped server's URL makes the start-up load fail with the connection toast; once the
        // URL is restored, a tap on the splash content loads the user and goes home.
        BackendServer down = BackendServer.start();
        down.stop();
        AppConfig.Companion.setBaseUrl(down.baseUrl());
        Activity splash = launch();
        passTime(1000);
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        AppConfig.Companion.setBaseUrl(server.baseUrl());
        splash.findViewById(android.R.id.content).performClick();
        settle();
        assertEquals(SEED_PHONE, User.instance.getPhoneNumber());
        assertTrue(next() instanceof MainActivity);
    }

    /** Tapping a bookable place on the own park's sheet: the status decides. */
    private MainActivity bookFirstPlaceAs(String phone) {
        loginAs(phone);
        MainActivity main = home();
        zoom(15);
        tap(main, marker(1));
        // Row 4 of park 1's sheet is the bookable place, and the user's status decides what
        // tapping it leads to.
        clickRow(main.findViewById(R.id.park_detail_listview), 4);
        settle();
        return main;
    }

    @Test
    public void statusGateShowsTheOrderFragmentOfARunningOrder() {
        MainActivity main = bookFirstPlaceAs(SEED_PHONE);
        // The seed user's status reads 21, home shows OrderBookingFragment and clears its markers,
        // and search is refused with a toast and starts nothing.
        assertEquals("21", server.status(SEED_PHONE));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("OrderBookingFragment"));
        assertTrue(MapManager.map.getMarkersInBounds(null).isEmpty());
        main.findViewById(R.id.park_search_view).performClick();
        assertEquals("存在进行中订单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Moving server time on by 31 minutes, 1,860,000 ms, and then refreshing turns the status
        // to 31 and swaps the booking fragment for OrderAbnormalFragment.
        server.advanceTime(31 * 60 * 1000);
        main.findViewById(R.id.refresh_view).performClick();
        settle();
        assertEquals("31", server.status(SEED_PHONE));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("OrderAbnormalFragment"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("OrderBookingFragment"));
    }

    @Test
    public void clustersFollowTheZoomAndATapZoomsIn() {
        MainActivity main = home();
        TextView count = main.findViewById(R.id.park_count_textview);
        // The park count stays hidden until the first zoom.
        assertEquals(View.GONE, count.getVisibility());
        // At zoom 11 the parks cluster under a count of 8; tapping a cluster zooms to 12 with four
        // markers, and a second tap goes to 15, where the markers carry a park id.
        zoom(11);
        assertEquals("8", count.getText().toString());
        tap(main, MapManager.map.getMarkersInBounds(null).get(0));
        passTime(1500);
        assertEquals(12f, MapManager.map.getMapStatus().zoom, 0f);
        assertEquals(4, MapManager.map.getMarkersInBounds(null).size());
        tap(main, MapManager.map.getMarkersInBounds(null).get(0));
        passTime(1500);
        assertEquals(15f, MapManager.map.getMapStatus().zoom, 0f);
        assertTrue(MapManager.map.getMarkersInBounds(null).get(0).getExtraInfo().containsKey("id"));
        // Called directly, a count above 9 shows as 9+, and 1250 m shows as 1.3km, which is 1.25
        // km rounded to one decimal.
        main.updateMapCenterLabel(12, 0);
        assertEquals("9+", count.getText().toString());
        main.updateMapCenterLabel(0, 1250);
        assertEquals("最近停车场：1.3km", ((TextView) main.findViewById(R.id.distance_textview)).getText().toString());
    }

    /**
     * Requires more than two rows so that the order check means something, then asserts that each
     * pair of neighbours compares at or below zero.
     */
    private static void sortedBy(ListView list, java.util.Comparator<ParkRecommendedModel> order) {
        assertTrue(list.getCount() > 2);
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(order.compare((ParkRecommendedModel) list.getItemAtPosition(i - 1), (ParkRecommendedModel) list.getItemAtPosition(i)) <= 0);
        }
    }

    @Test
    public void recommendSortsByPriceOrDistanceAndKeepsTheSortForAnotherPurpose() {
        MainActivity main = home();
        main.findViewById(R.id.recommend_nearby_view).performClick();
        settle();
        ListView list = main.findViewById(R.id.park_recommend_listview);
        // The first order shown is kept to compare against at the end.
        String byIndex = names(list);
        main.findViewById(R.id.park_recommend_sort_type_price_textview).performClick();
        // The price sort breaks ties by distance, and the distance sort breaks ties by price.
        sortedBy(list, java.util.Comparator.comparingDouble(ParkRecommendedModel::getPrice).thenComparingDouble(ParkRecommendedModel::getDistance));
        main.findViewById(R.id.park_recommend_sort_type_distance_textview).performClick();
        sortedBy(list, java.util.Comparator.comparingDouble(ParkRecommendedModel::getDistance).thenComparingDouble(ParkRecommendedModel::getPrice));
        // Switching the purpose to movie reloads the list and keeps the distance sort.
        main.findViewById(R.id.park_recommend_tag_movie_textview).performClick();
        settle();
        sortedBy(list, java.util.Comparator.comparingDouble(ParkRecommendedModel::getDistance));
        // The synthesize sort puts the highest recommendIndex first; after the eat tag under that
        // sort, the list matches the first order recorded.
        main.findViewById(R.id.park_recommend_sort_type_synthesize_textview).performClick();
        sortedBy(list, java.util.Comparator.comparingInt(ParkRecommendedModel::getRecommendIndex).reversed());
        main.findViewById(R.id.park_recommend_tag_eat_textview).performClick();
        settle();
        assertEquals(byIndex, names(list));
    }

    /**
     * Each call starts a new search screen, types the key and settles so that the suggestions
     * arrive.
     */
    private SearchActivity search(String key) {
        SearchActivity search = (SearchActivity) start(new Intent(app, SearchActivity.class));
        ((TextView) search.findViewById(R.id.search_navigation_edittext)).setText(key);
        settle();
        return search;
    }

    private static String listed(SearchActivity search) {
        ListView list = search.findViewById(R.id.search_result_listview);
        return texts(list).toString();
    }

    @Test
    public void searchHistoryKeepsTheFiveLatestPicksMostRecentFirst() {
        for (String key : new String[]{"人民公园", "外滩", "豫园", "新天地", "静安寺", "陆家嘴"}) {
            // Picking the first suggestion for six keys records six picks, but the history keeps
            // the five latest with the most recent first, so 人民公园 drops out and a clear-history
            // row follows.
            clickRow(search(key).findViewById(R.id.search_result_listview), 0);
        }
        SearchActivity search = search("");
        assertEquals("[陆家嘴, 静安寺, 新天地, 豫园, 外滩, 清除历史记录]", listed(search));
        // Picking row 3, 豫园, moves it to the front, so [陆家嘴, 静安寺, 新天地, 豫园, 外滩] becomes [豫园, 陆家嘴,
        // 静安寺, 新天地, 外滩].
        clickRow(search.findViewById(R.id.search_result_listview), 3);
        search = search("");
        assertEquals("[豫园, 陆家嘴, 静安寺, 新天地, 外滩, 清除历史记录]", listed(search));

        TextView edit = search.findViewById(R.id.search_navigation_edittext);
        edit.setText("黄浦区");
        settle();
        // For 黄浦区 the search action gives the 未找到该地址 toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("未找到该地址", ShadowToast.getTextOfLatestToast());
        // Emptying the field shows the history again, and its last row clears it, so a new search
        // screen lists nothing.
        edit.setText("");
        ListView list = search.findViewById(R.id.search_result_listview);
        list.getChildAt(list.getChildCount() - 1).performClick();
        search.findViewById(R.id.search_navigation_back_imageview).performClick();
        assertEquals("[]", listed(search("")));
    }

    @Test
    public void searchBeforeTheNewKeysSuggestionsCameFindsNothingYet() {
        SearchActivity search = search("新天地");
        TextView edit = search.findViewById(R.id.search_navigation_edittext);
        // The new key is set with no settle, so its suggestions have not arrived; the search
        // action finds nothing and the screen stays open.
        edit.setText("");
        edit.setText("外滩");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("未找到该地址", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    private static void back(Activity screen) {
        // Only a key-down event is sent, and the back behaviour below is triggered by that alone.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesTheSheetThenRecommendThenTheMenuThenAsksBeforeLeaving() {
        // The user is logged in, so the avatar opens the side menu rather than the login screen.
        loginAs(SEED_PHONE);
        MainActivity main = home();
        main.findViewById(R.id.recommend_nearby_view).performClick();
        settle();
        clickRow(main.findViewById(R.id.park_recommend_listview), 0);
        settle();
        ParkDetailView sheet = main.findViewById(R.id.park_detail_view);
        assertTrue(sheet.isShowing());
        // The first back hides the sheet and leaves recommend up with the map center hidden; the
        // second back closes recommend and shows the map center again.
        back(main);
        assertFalse(sheet.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.map_center_view).getVisibility());
        back(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_center_view).getVisibility());
        main.findViewById(R.id.main_navigation_user_imageview).performClick();
        SlideMenuView menu = main.findViewById(R.id.slide_menu_view);
        assertTrue(menu.isShowing());
        // With the menu open, back closes it; at bare home the first back only shows a toast and
        // the second one finishes the screen.
        back(main);
        assertFalse(menu.isShowing());
        back(main);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theParkSheetClosedWhileItRisesStaysHidden() {
        MainActivity main = home();
        zoom(15);
        ParkDetailView sheet = main.findViewById(R.id.park_detail_view);
        int hidden = sheet.getScrollY();
        // The marker click goes straight to MapManager and back arrives 50 ms later, while the
        // sheet is rising; after 500 ms the sheet has to be hidden at its starting scroll.
        MapManager.Companion.onMarkerClick(marker(1));
        new Handler(Looper.getMainLooper()).postDelayed(() -> back(main), 50);
        passTime(500);
        assertFalse(sheet.isShowing());
        assertEquals(hidden, sheet.getScrollY());
    }

    @Test
    public void theRecommendListCalledBackWhileItSinksRisesAgain() {
        MainActivity main = home();
        main.findViewById(R.id.recommend_nearby_view).performClick();
        settle();
        ParkRecommendView recommend = main.findViewById(R.id.park_recommend_view);
        int shown = recommend.getScrollY();
        // Opening a row starts recommend sinking, and a back press 50 ms later has to bring it
        // back to its shown scroll.
        clickRow(main.findViewById(R.id.park_recommend_listview), 0);
        new Handler(Looper.getMainLooper()).postDelayed(() -> back(main), 50);
        passTime(500);
        assertEquals(shown, recommend.getScrollY());
    }
}
