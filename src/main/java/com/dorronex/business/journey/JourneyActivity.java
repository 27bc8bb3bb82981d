package com.dorronex.business.journey;

import app.collections.u;
import a.d.b.i;
import a.d.b.j;
import a.f_2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.ResourceIds;
import com.dorronex.business.account.model.User;
import com.dorronex.business.journey.model.Journey;
import com.dorronex.business.journey.model.JourneyInfo;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.g.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the current user's journeys ten per page. Pull-to-refresh reloads page 1, and load-more
 * fetches the next page.
 */
public final class JourneyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private HashMap _$_findViewCache;
    private final HttpClient httpClient = HttpClient.getInstance();
    public JourneyInfo journeyInfo;
    public JourneyAdapter journeyAdapter;

    private void initViews() {
        ((ImageView) findCachedView(ResourceIds.ViewIds.navigation_back_imageview)).setOnClickListener((View.OnClickListener) this);
        TextView navigation_title_textview = (TextView) findCachedView(ResourceIds.ViewIds.navigation_title_textview);
        i.a(navigation_title_textview, "navigation_title_textview");
        navigation_title_textview.setText((CharSequence)"我的行程");
        // Starts with an empty array, so the list stays blank until the first page arrives.
        this.journeyAdapter = new JourneyAdapter((Context) this, new Journey[0], new CommentSelectedHandler());
        ListView journeyListView = (ListView) findCachedView(ResourceIds.ViewIds.journeyListView);
        i.a(journeyListView, "journeyListView");
        JourneyAdapter journeyAdapter = this.journeyAdapter;
        if (journeyAdapter == null) {
            i.b("journeyAdapter");
        }
        journeyListView.setAdapter((android.widget.ListAdapter) journeyAdapter);
        ((ListView) findCachedView(ResourceIds.ViewIds.journeyListView)).setOnItemClickListener((AdapterView.OnItemClickListener) this);
        ((SmartRefreshLayout) findCachedView(ResourceIds.ViewIds.refreshLayout)).a((c) new c() {
            @Override
            public void a_(final com.scwang.smartrefresh.layout.a.j refreshLayout) {
                JourneyActivity.this.loadJourneys(1);
            }
        });
        ((SmartRefreshLayout) findCachedView(ResourceIds.ViewIds.refreshLayout)).a((com.scwang.smartrefresh.layout.g.a_2) new com.scwang.smartrefresh.layout.g.a_2() {
            @Override
            public void a(com.scwang.smartrefresh.layout.a.j refreshLayout) {
                // The next page is derived from the last loaded one; after page 2 this asks for
                // page 3. journeyInfo is only set by a non-null result, so this path needs one
                // successful load first.
                JourneyActivity.this.loadJourneys(JourneyActivity.this.getJourneyInfo().getPageNo() + 1);

            }
        });

    }

    public final void onCommentSelected(long j) {
    }

    public final void setJourneyInfo(JourneyInfo journeyInfo) {
        i.b(journeyInfo, "<set-?>");
        this.journeyInfo = journeyInfo;
    }

    public final class CommentSelectedHandler extends j implements a.d.a.b_2 {
        CommentSelectedHandler() {
            super(1);
        }

        @Override
        public Object a(Object obj) {
            onCommentSelected(((Number) obj).longValue());
            return a.j.a;
        }

        public final void onCommentSelected(long parcelableId) {
            JourneyActivity.this.onCommentSelected(parcelableId);
        }
    }

    @Override
    public View findCachedView(int i) {
        // Each view is looked up once per id and kept. A missing view is stored as null, so it is
        // looked up again on every call.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View hashMap = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (hashMap == null) {
            hashMap = findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), hashMap);
        }
        return hashMap;
    }

    public final void loadJourneys(final int pageNo) {
        // Page size is fixed at 10 whatever the page number.
        HashMap map = u.a(f_2.a("pageNo", Integer.valueOf(pageNo)), f_2.a("pageSize", Integer.valueOf(10)));
        StringBuilder sb = new StringBuilder();
        sb.append("/routes/");
        // Needs User's shared instance set beforehand. For example, id 42 gives the path
        // "/routes/42".
        sb.append(User.Companion.getInstance().getId());
        httpClient.post(sb.toString(), (Map) map, new ResponseCallback(JourneyInfo.class) {

            public void onJourneyInfoLoaded(final JourneyInfo journeyInfo, final int responseMessage) {
                // A null result changes nothing, neither the list nor the refresh layout.
                if (journeyInfo != null) {
                    JourneyActivity.this.setJourneyInfo(journeyInfo);
                    // Page 1 replaces the adapter's list; any later page is appended to it.
                    if (pageNo == 1) {
                        ((SmartRefreshLayout) JourneyActivity.this.findCachedView(ResourceIds.ViewIds.refreshLayout)).h();
                        JourneyActivity.this.getJourneyAdapter().setJourneys(journeyInfo.getJourneys());
                        return;
                    }
                    ((SmartRefreshLayout) JourneyActivity.this.findCachedView(ResourceIds.ViewIds.refreshLayout)).i();
                    JourneyActivity.this.getJourneyAdapter().appendJourneys(journeyInfo.getJourneys());
                }
            }

            @Override
            public void onError(String responseMessage) {
                // journeyInfo is left as it was, so a later load-more asks for the same page
                // again.
                if (pageNo == 1) {
                    ((SmartRefreshLayout) JourneyActivity.this.findCachedView(ResourceIds.ViewIds.refreshLayout)).h();
                    return;
                }
                ((SmartRefreshLayout) JourneyActivity.this.findCachedView(ResourceIds.ViewIds.refreshLayout)).i();
            }
            @Override
            public void onSuccess(Object obj, int i) {
                onJourneyInfoLoaded((JourneyInfo) obj, i);
            }
        });
    }

    public final JourneyInfo getJourneyInfo() {
        if (this.journeyInfo == null) {
            i.b("journeyInfo");
        }
        return this.journeyInfo;
    }

    public final JourneyAdapter getJourneyAdapter() {
        if (this.journeyAdapter == null) {
            i.b("journeyAdapter");
        }
        return this.journeyAdapter;
    }

    @Override
    public void onClick(View v) {
        // Only the back image closes the screen; other clicks are ignored.
        if(i.a(v,(ImageView) findCachedView(ResourceIds.ViewIds.navigation_back_imageview)))
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findCachedView reads views from it.
        // initViews must create the adapter before loadJourneys delivers results into it.
        setContentView(R.layout.activity_journey);
        initViews();
        loadJourneys(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
}
