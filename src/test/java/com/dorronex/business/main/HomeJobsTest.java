/*
 * Runs the home jobs from the launcher on the map that MainActivity shows. They cover starting
 * with and without a saved login, locating the user and loading parks by zoom and filter, and the
 * detail sheet opened from a marker. They also cover recommended parks by purpose and sort,
 * address search feeding recommend, and navigation to a park. HomeRun supplies the zoom, tap and
 * list helpers, and each check follows a passTime or settle call.
 */
package com.dorronex.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.business.main.activity.ParkOwnCommentActivity;
import com.dorronex.business.main.activity.SearchActivity;
import com.dorronex.business.main.view.ParkDetailView;
import com.dorronex.map.MapManager;
import com.dorronex.map.NavigationGuideActivity;

import org.junit.Test;

/** J1 start, J4 home map, J5 park detail sheet, J6 recommend, J7 search, J8 navigate. */
public class HomeJobsTest extends HomeRun {

    @Test
    public void startWithoutLoginGoesStraightHome() {
        // With no user, the splash is still up at 900 ms and finishing by 1000 ms; home opens next
        // and no user has been loaded.
        User.instance = null;
        Activity splash = launch();
        passTime(900);
        assertFalse(splash.isFinishing());
        passTime(100);
        assertTrue(splash.isFinishing());
        assertTrue(next() instanceof MainActivity);
        assertNull(User.instance);
    }

    @Test
    public void startWithSavedLoginLoadsTheUserFirst() {
        // With a saved login, the user is loaded within the same 1000 ms and before home, which
        // then shows the plate and the 200.0元 balance.
        savedLogin(SEED_PHONE);
        User.instance = null;
        launch();
        passTime(1000);
        assertEquals(SEED_PHONE, User.instance.getPhoneNumber());
        MainActivity main = (MainActivity) next();
        assertTrue(text(main).contains("沪A12345"));
        assertTrue(text(main).contains("200.0元"));
    }

    @Test
    public void homeMapLocatesLoadsParksFiltersAndRefreshes() {
        MainActivity main = home();
        // Home centers the map on the located position, latitude 31.2304, and reports the nearest
        // park at 0.2km.
        assertEquals(31.2304, MapManager.map.getMapStatus().target.latitude, 1e-9);
        TextView count = main.findViewById(R.id.park_count_textview);
        assertEquals("最近停车场：0.2km", ((TextView) main.findViewById(R.id.distance_textview)).getText().toString());
        // At zoom 15 five parks show as single markers, and the count reads 5.
        zoom(15);
        assertEquals("5", count.getText().toString());
        assertEquals(5, MapManager.map.getMarkersInBounds(null).size());
        // The type_single filter leaves three parks and drops park 11; switching back to all and
        // refreshing restores five markers.
        main.findViewById(R.id.type_single).performClick();
        passTime(1500);
        assertEquals("3", count.getText().toString());
        assertNull(marker(11));
        main.findViewById(R.id.type_all).performClick();
        passTime(1500);
        main.findViewById(R.id.refresh_view).performClick();
        passTime(1500);
        assertEquals(5, MapManager.map.getMarkersInBounds(null).size());
    }

    @Test
    public void parkDetailSheetFromAMarker() {
        MainActivity main = home();
        zoom(15);
        ParkDetailView sheet = main.findViewById(R.id.park_detail_view);
        ListView list = main.findViewById(R.id.park_detail_listview);
        // Tapping marker 1 raises the sheet with the name, the address and a 167m distance over
        // eight rows, and row 2 starts the comments screen for parkId 1.
        tap(main, marker(1));
        assertTrue(sheet.isShowing());
        assertTrue(text(main).contains("人民广场自营停车场|黄浦区人民大道120号地下一层|167m"));
        assertEquals(8, list.getCount());
        clickRow(list, 2);
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkOwnCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1L, comments.getLongExtra("parkId", 0));

        // The back arrow hides the sheet within 500 ms; tapping marker 11 then fills the sheet
        // with that park's price and comment count.
        main.findViewById(R.id.navigation_back_imageview).performClick();
        passTime(500);
        assertFalse(sheet.isShowing());
        tap(main, marker(11));
        assertTrue(text(main).contains("来福士广场停车场|营业中"));
        assertTrue(text(main).contains("15元/小时"));
        assertTrue(text(main).contains("2 条评价"));
    }

    @Test
    public void recommendParksForAPurposeSortAndOpenOne() {
        MainActivity main = home();
        main.findViewById(R.id.recommend_nearby_view).performClick();
        passTime(500);
        ListView list = main.findViewById(R.id.park_recommend_listview);
        // The movie tag changes the order after a settle, while the price sort changes it with no
        // settle before the check.
        assertTrue(names(list).startsWith("人民广场自营停车场|来福士广场停车场|"));
        main.findViewById(R.id.park_recommend_tag_movie_textview).performClick();
        settle();
        assertTrue(names(list).startsWith("来福士广场停车场|南京东路自营停车场|"));
        main.findViewById(R.id.park_recommend_sort_type_price_textview).performClick();
        assertTrue(names(list).startsWith("人民广场自营停车场|南京东路自营停车场|"));
        // Row 1 of the price-sorted list opens the sheet for that park, with its name as the
        // title.
        clickRow(list, 1);
        settle();
        assertTrue(((ParkDetailView) main.findViewById(R.id.park_detail_view)).isShowing());
        assertEquals("南京东路自营停车场", ((TextView) main.findViewById(R.id.navigation_title_textview)).getText().toString());
    }

    @Test
    public void searchAnAddressThenRecommendAroundIt() {
        MainActivity main = home();
        main.findViewById(R.id.park_search_view).performClick();
        Activity search = next();
        assertTrue(search instanceof SearchActivity);
        ((TextView) search.findViewById(R.id.search_navigation_edittext)).setText("新天地");
        settle();
        ListView results = search.findViewById(R.id.search_result_listview);
        // The typed key yields a single suggestion, 新天地.
        assertEquals("[新天地]", texts(results).toString());
        clickRow(results, 0);
        assertTrue(search.isFinishing());
        // The finished search's result is handed to main through receiveResult, and main then
        // takes the picked place as its title and recommends around it.
        shadowOf(main).receiveResult(new Intent(main, SearchActivity.class), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
        assertEquals("新天地", ((TextView) main.findViewById(R.id.main_navigation_title_textview)).getText().toString());
        assertTrue(names(main.findViewById(R.id.park_recommend_listview)).startsWith("新天地自营停车场|"));
        // A recommend row joins the name, address, price, unit, comment count and distance: here
        // 9.0元 per visit, 0 comments and 62m.
        assertTrue(text(main).contains("新天地自营停车场|黄浦区马当路245号|9.0元|/次  |  0条评价  |  62m"));
    }

    @Test
    public void navigateToAPark() {
        MainActivity main = home();
        zoom(15);
        tap(main, marker(11));
        main.findViewById(R.id.navigation_imageview).performClick();
        Activity guide = next();
        assertTrue(guide instanceof NavigationGuideActivity);
        // The guide's text ends with the start coordinates, the located position, followed by park
        // 11's coordinates.
        assertTrue(text(guide).endsWith("31.23040, 121.47370\n31.23350, 121.47280"));
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }
}
