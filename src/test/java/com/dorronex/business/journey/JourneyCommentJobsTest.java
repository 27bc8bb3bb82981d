/*
 * Exercises the journeys screen opened from the side menu and the park comment screens reached
 * from a park sheet, using HomeScreens helpers to reach them as the seed user. Both lists show ten
 * of twelve seeded rows at first, and a SmartRefreshLayout load-more adds the rest. Two tests make
 * the first page fail, one by stopping the server and one by pointing AppConfig at a stopped one,
 * to check what load-more does after that. The last test walks through the rating form's refusals
 * before a full rating with a comment is sent and appears on the park sheet.
 */
package com.dorronex.business.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dorronex.R;
import com.dorronex.business.main.activity.MainActivity;
import com.dorronex.business.main.activity.ParkCommentAndShareActivity;
import com.dorronex.business.main.activity.ParkOwnCommentActivity;
import com.dorronex.business.user.HomeScreens;
import com.dorronex.config.AppConfig;
import com.dorronex.stub.server.BackendServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J21 journeys, J22 park comments: read them, rate and comment. */
public class JourneyCommentJobsTest extends HomeScreens {

    /**
     * Builds the row view afresh with nothing to recycle and gathers its texts, so a row can be
     * read even when the list has not been laid out.
     */
    private static List<String> rowTexts(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void journeysAreListedOverTwoPages() {
        Activity journeys = menu(home(SEED_PHONE), 2);
        ListView list = journeys.findViewById(R.id.journeyListView);
        assertEquals(10, list.getAdapter().getCount());
        List<String> first = rowTexts(list, 0);
        // The first journey row shows the fare ￥18.0 and the plate 沪A12345, and the regex looks
        // for a time in yyyy-MM-dd HH:mm form.
        assertTrue(first.toString(), first.contains("￥18.0") && first.contains("沪A12345"));
        assertTrue(first.toString(), first.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")));
        ((SmartRefreshLayout) journeys.findViewById(R.id.refreshLayout)).autoLoadMore();
        // After load-more the list grows from 10 rows to 12, so the second page adds 2.
        settle();
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void journeysWhoseFirstPageFailedEndALoadMore() {
        MainActivity main = home(SEED_PHONE);
        // The server stops only after home is reached, so only the journeys screen's own request
        // fails.
        server.stop();
        Activity journeys = menu(main, 2);
        SmartRefreshLayout refresh = journeys.findViewById(R.id.refreshLayout);
        // With no first page, load-more has to end at once rather than stay loading, and the list
        // stays empty.
        refresh.autoLoadMore();
        assertFalse(refresh.isLoading());
        assertEquals(0, ((ListView) journeys.findViewById(R.id.journeyListView)).getAdapter().getCount());
    }

    @Test
    public void parkCommentsAreReadOverTwoPages() {
        // Row 2 of park 1's sheet opens its comments.
        row(park(home(SEED_PHONE), 1), 2);
        Activity comments = next();
        assertTrue(comments instanceof ParkOwnCommentActivity);
        assertEquals("共 12 条评价", text(comments, R.id.comment_count_textview));
        ListView list = comments.findViewById(R.id.park_own_comment_listview);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(rowTexts(list, 0).containsAll(Arrays.asList("小王", "车位宽敞，好停")));
        ((SmartRefreshLayout) comments.findViewById(R.id.park_own_coment_refreshLayout)).autoLoadMore();
        settle();
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void loadMoreAfterAFailedFirstPageLoadsThatPage() throws Exception {
        row(park(home(SEED_PHONE), 1), 2);
        // A server started and stopped at once leaves a base URL that nothing answers, so the
        // comment screen's first request fails with the connection toast.
        BackendServer down = BackendServer.start();
        down.stop();
        AppConfig.Companion.setBaseUrl(down.baseUrl());
        Activity comments = next();
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        // With the URL restored before load-more, the screen fetches page 1: the count appears and
        // the list holds ten rows, not rows from a page after one it never had.
        AppConfig.Companion.setBaseUrl(server.baseUrl());
        ((SmartRefreshLayout) comments.findViewById(R.id.park_own_coment_refreshLayout)).autoLoadMore();
        settle();
        assertEquals("共 12 条评价", text(comments, R.id.comment_count_textview));
        assertEquals(10, ((ListView) comments.findViewById(R.id.park_own_comment_listview)).getAdapter().getCount());
    }

    /**
     * Sets the three rating bars, then presses comment_button; each call leaves a toast for the
     * caller to check.
     */
    private void rate(Activity screen, float difficulty, float look, float environment) {
        ((RatingBar) screen.findViewById(R.id.park_difficulty_ratingstar)).setRating(difficulty);
        ((RatingBar) screen.findViewById(R.id.find_difficulty_ratingstar)).setRating(look);
        ((RatingBar) screen.findViewById(R.id.park_environment_ratingstar)).setRating(environment);
        click(screen, R.id.comment_button);
    }

    @Test
    public void aRatingWithACommentIsSentAndIncompleteRatingsAreRefused() {
        MainActivity main = home(SEED_PHONE);
        ListView sheet = park(main, 11);
        // Takes the first sheet row whose comment_textview has a click listener.
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            View write = sheet.getAdapter().getView(i, null, sheet).findViewById(R.id.comment_textview);
            if (write != null && write.hasOnClickListeners()) {
                write.performClick();
                break;
            }
        }
        Activity rating = next();
        assertTrue(rating instanceof ParkCommentAndShareActivity);
        // All zeros get the ask-to-rate toast, and any zero among nonzero ratings gets the
        // rate-all toast.
        rate(rating, 0, 0, 0);
        assertEquals("请您对停车场进行评分", ShadowToast.getTextOfLatestToast());
        rate(rating, 0, 4, 5);
        assertEquals("请对所有项进行评分", ShadowToast.getTextOfLatestToast());
        // The toast is reset because the next expected text is the same as the last one; without
        // the reset the assertion could pass on the old toast.
        ShadowToast.reset();
        rate(rating, 3, 0, 0);
        assertEquals("请对所有项进行评分", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        rate(rating, 3, 0, 4);
        assertEquals("请对所有项进行评分", ShadowToast.getTextOfLatestToast());

        type(rating, R.id.comment_content_edittext, "出入方便");
        rate(rating, 3, 4, 5);
        // Once the rating is sent, the finish panel shows and the form hides, and the panel's
        // close button finishes the screen.
        waitFor(() -> rating.findViewById(R.id.comment_finish).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rating.findViewById(R.id.comment).getVisibility());
        click(rating, R.id.comment_finish_close_imageview);
        assertTrue(rating.isFinishing());

        // After home resumes, some row of the same sheet has to carry the comment text.
        resume(main);
        boolean shown = false;
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) shown |= rowTexts(sheet, i).contains("出入方便");
        assertTrue(shown);
    }
}
