/*
 * Shows the current user's journeys in a list that loads from "/routes/<user id>" one page of 10
 * at a time. onCreate sets the layout, calls initViews to attach the adapter and listeners, then
 * loads page 1. Pull-to-refresh always reloads page 1 and replaces the rows. Load-more asks for
 * the page after the one in the last stored JourneyInfo and appends its rows. Each non-null
 * response is kept in journeyInfo, which load-more reads for paging. User's shared instance must
 * be set before any load, because the request path reads its id.
 */
package com.dorronex.business.journey;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.TuplesKt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.journey.model.Journey;
import com.dorronex.business.journey.model.JourneyInfo;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

public final class JourneyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Maps a view id to its View. The map is created on first lookup.
     */
    private HashMap viewCache;
    private final HttpClient httpClient = HttpClient.getInstance();
    /**
     * Holds the most recent non-null response and stays null until the first one arrives.
     * Load-more reads its page number.
     */
    public JourneyInfo journeyInfo;
    public JourneyAdapter journeyAdapter;

    private void initViews() {
        ((ImageView) findCachedView(R.id.navigation_back_imageview)).setOnClickListener(this);
        TextView navigation_title_textview = (TextView) findCachedView(R.id.navigation_title_textview);
        Intrinsics.checkExpressionValueIsNotNull(navigation_title_textview, "navigation_title_textview");
        navigation_title_textview.setText("我的行程");
        // The adapter starts with an empty array, so the list is blank until the first load. The
        // handler passes a comment's id to onCommentSelected.
        this.journeyAdapter = new JourneyAdapter(this, new Journey[0], new CommentSelectedHandler());
        ListView journeyListView = (ListView) findCachedView(R.id.journeyListView);
        Intrinsics.checkExpressionValueIsNotNull(journeyListView, "journeyListView");
        JourneyAdapter journeyAdapter = this.journeyAdapter;
        if (journeyAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("journeyAdapter");
        }
        journeyListView.setAdapter(journeyAdapter);
        ((ListView) findCachedView(R.id.journeyListView)).setOnItemClickListener(this);
        ((SmartRefreshLayout) findCachedView(R.id.refreshLayout)).setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, and the result replaces every row instead
                // of being appended.
                JourneyActivity.this.loadJourneys(1);
            }
        });
        ((SmartRefreshLayout) findCachedView(R.id.refreshLayout)).setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // The next page is derived from the last loaded one; after page 2 this asks for
                // page 3. journeyInfo is only set by a non-null result, so before one has arrived
                // there is nothing to page on and the load-more just ends.
                if (JourneyActivity.this.journeyInfo == null) {
                    ((SmartRefreshLayout) JourneyActivity.this.findCachedView(R.id.refreshLayout)).finishLoadMore();
                    return;
                }
                JourneyActivity.this.loadJourneys(JourneyActivity.this.getJourneyInfo().getPageNo() + 1);

            }
        });

    }

    public final void onCommentSelected(long j) {
    }

    /**
     * Rejects null, so journeyInfo can only go from null to a response, never back to null.
     */
    public final void setJourneyInfo(JourneyInfo journeyInfo) {
        Intrinsics.checkParameterIsNotNull(journeyInfo, "<set-?>");
        this.journeyInfo = journeyInfo;
    }

    /**
     * Adapts the activity to the one-argument function type the adapter expects. Lambda's arity is
     * given as 1.
     */
    public final class CommentSelectedHandler extends Lambda implements kotlin.jvm.functions.Function1 {
        CommentSelectedHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            // The argument is unboxed as a Number. Any other type throws ClassCastException.
            onCommentSelected(((Number) obj).longValue());
            return kotlin.Unit.INSTANCE;
        }

        public final void onCommentSelected(long parcelableId) {
            JourneyActivity.this.onCommentSelected(parcelableId);
        }
    }

    @Override
    public View findCachedView(int id) {
        // Memoises findViewById per id. An id that finds no view caches null, so it is looked up
        // again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final void loadJourneys(final int pageNo) {
        // Request body carries the page number and a fixed page size of 10.
        HashMap map = MapsKt.hashMapOf(TuplesKt.to("pageNo", Integer.valueOf(pageNo)), TuplesKt.to("pageSize", Integer.valueOf(10)));
        StringBuilder sb = new StringBuilder();
        sb.append("/routes/");
        // For a user id of 42 the path becomes "/routes/42". This throws if no User instance has
        // been set.
        sb.append(User.Companion.getInstance().getId());
        // The callback is given JourneyInfo.class, and onSuccess casts its data to that type.
        httpClient.post(sb.toString(), (Map) map, new ResponseCallback(JourneyInfo.class) {

            public void onJourneyInfoLoaded(final JourneyInfo journeyInfo, final int code) {
                // Only a non-null result is stored and shown.
                if (journeyInfo != null) {
                    JourneyActivity.this.setJourneyInfo(journeyInfo);
                    // Page 1 ends the refresh indicator and replaces the rows. Any later page ends
                    // load-more and appends, so page 2 follows page 1's rows.
                    if (pageNo == 1) {
                        ((SmartRefreshLayout) JourneyActivity.this.findCachedView(R.id.refreshLayout)).finishRefresh();
                        JourneyActivity.this.getJourneyAdapter().setJourneys(journeyInfo.getJourneys());
                        return;
                    }
                    ((SmartRefreshLayout) JourneyActivity.this.findCachedView(R.id.refreshLayout)).finishLoadMore();
                    JourneyActivity.this.getJourneyAdapter().appendJourneys(journeyInfo.getJourneys());
                }
            }

            @Override
            public void onError(String responseMessage) {
                // On error, stops whichever indicator matches the requested page and leaves the
                // rows and journeyInfo as they were.
                if (pageNo == 1) {
                    ((SmartRefreshLayout) JourneyActivity.this.findCachedView(R.id.refreshLayout)).finishRefresh();
                    return;
                }
                ((SmartRefreshLayout) JourneyActivity.this.findCachedView(R.id.refreshLayout)).finishLoadMore();
            }
            @Override
            public void onSuccess(Object data, int code) {
                onJourneyInfoLoaded((JourneyInfo) data, code);
            }
        });
    }

    public final JourneyInfo getJourneyInfo() {
        // Throws when nothing has loaded yet, which is why load-more checks the field directly
        // before calling this.
        if (this.journeyInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("journeyInfo");
        }
        return this.journeyInfo;
    }

    public final JourneyAdapter getJourneyAdapter() {
        if (this.journeyAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("journeyAdapter");
        }
        return this.journeyAdapter;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow finishes the activity, and other clicked views are ignored.
        if(Intrinsics.areEqual(v,(ImageView) findCachedView(R.id.navigation_back_imageview)))
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view.
        // The adapter must exist before loadJourneys(1) hands it results.
        setContentView(R.layout.activity_journey);
        initViews();
        loadJourneys(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
}
