/*
 * Shows the comments of one park in a paged list with pull-to-refresh and load-more. onCreate
 * reads parkId and runs initViews, which sets the title, a zero count, the adapter and both
 * refresh listeners. onResume then loads page 1, so the list reloads each time the screen comes
 * back. loadComments posts the page number with a fixed page size of 10. On success it stores the
 * response in commentInfo, updates the count, and replaces the adapter's comments for page 1 or
 * appends them for later pages. The stored response's page number drives the next load-more.
 */
package com.dorronex.business.main.activity;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.main.adapter.ParkOwnCommentAdapter;
import com.dorronex.business.main.model.CommentInfo;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

public final class ParkOwnCommentActivity extends BaseActivity implements View.OnClickListener {
    private HashMap viewCache;
    /**
     * One client instance, fetched when the activity is constructed.
     */
    private HttpClient networkClient = HttpClient.getInstance();
    /**
     * The last successful response. It stays null until one arrives, and load-more reads its page
     * number.
     */
    private CommentInfo commentInfo;
    private long parkId;
    private ParkOwnCommentAdapter adapter;

    /**
     * Throws until a load has stored a response, so load-more checks for one before it calls
     * this.
     */
    public static final CommentInfo getCommentInfo(ParkOwnCommentActivity activity) {
        CommentInfo commentInfo = activity.commentInfo;
        if (commentInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("commentInfo");
        }

        return commentInfo;
    }

    /**
     * The load callback calls this for each non-null response, overwriting the previous one.
     */
    public static final void setCommentInfo(ParkOwnCommentActivity activity, CommentInfo commentInfo) {
        activity.commentInfo = commentInfo;
    }

    /**
     * adapter is set in initViews, so this throws only if it is called before onCreate has run.
     */
    public static final ParkOwnCommentAdapter getAdapter(ParkOwnCommentActivity activity) {
        ParkOwnCommentAdapter adapter = activity.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parkOwnCommentAdapter");
        }

        return adapter;
    }

    private final void initViews() {
        View navigationView = this.findCachedView(R.id.park_own_comment_navigation_view);

        Intrinsics.checkExpressionValueIsNotNull(navigationView, "park_own_comment_navigation_view");
        TextView textView = (TextView)navigationView.findViewById(R.id.navigation_title_textview);

        Intrinsics.checkExpressionValueIsNotNull(textView, "park_own_comment_navigat…navigation_title_textview");
        textView.setText("评价");
        navigationView = this.findCachedView(R.id.park_own_comment_navigation_view);
        Intrinsics.checkExpressionValueIsNotNull(navigationView, "park_own_comment_navigation_view");
        ((ImageView)navigationView.findViewById(R.id.navigation_back_imageview)).setOnClickListener(this);
        textView = (TextView)this.findCachedView(R.id.comment_count_textview);

        Intrinsics.checkExpressionValueIsNotNull(textView, "comment_count_textview");
        textView.setText("共 0 条评价");
        // Must exist before setAdapter and before any load callback, because the callback reads it
        // through getAdapter.
        this.adapter = new ParkOwnCommentAdapter(this);
        ListView listView = (ListView)this.findCachedView(R.id.park_own_comment_listview);

        Intrinsics.checkExpressionValueIsNotNull(listView, "park_own_comment_listview");
        ParkOwnCommentAdapter commentAdapter = this.adapter;
        if (commentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parkOwnCommentAdapter");
        }

        listView.setAdapter(commentAdapter);
        ((SmartRefreshLayout)this.findCachedView(R.id.park_own_coment_refreshLayout)).setOnRefreshListener(new OnRefreshListener() {
            @Override
            public final void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always starts again from page 1, which replaces the whole list.
                ParkOwnCommentActivity.this.loadComments(1);
            }
        });
        ((SmartRefreshLayout)this.findCachedView(R.id.park_own_coment_refreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public final void onLoadMore(RefreshLayout refreshLayout) {
                // The next page comes from the last stored response. For example, if the last
                // response was page 2, this requests page 3. With none stored yet (the first load
                // failed), page 1 is loaded again in its place.
                if (ParkOwnCommentActivity.this.commentInfo == null) {
                    // The load-more spinner is closed here, because the outcome of loadComments(1)
                    // calls only finishRefresh.
                    refreshLayout.finishLoadMore();
                    ParkOwnCommentActivity.this.loadComments(1);
                    return;
                }
                ParkOwnCommentActivity.this.loadComments(ParkOwnCommentActivity.getCommentInfo(ParkOwnCommentActivity.this).getPageNo() + 1);
            }
        });
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public final void loadComments(int pageNo) {
        // Sends the park id, the requested page number and a fixed page size of 10.
        HashMap params = MapsKt.hashMapOf(TuplesKt.to("neighbourhoodId", this.parkId), TuplesKt.to("pageNo", pageNo), TuplesKt.to("pageSize", 10));
        this.networkClient.post("/neighbourhood/comments", params, new ResponseCallback(CommentInfo.class) {
            @Override
            public void onError(String errorMessage) {
                // Page 1 closes the refresh indicator and other pages close load-more, matching
                // the gesture that started the request. The list and the stored response are left
                // as they were.
                if (pageNo == 1) {
                    ((SmartRefreshLayout)ParkOwnCommentActivity.this.findCachedView(R.id.park_own_coment_refreshLayout)).finishRefresh();
                } else {
                    ((SmartRefreshLayout)ParkOwnCommentActivity.this.findCachedView(R.id.park_own_coment_refreshLayout)).finishLoadMore();
                }

                Toast.makeText(ParkOwnCommentActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            public void handleCommentsLoaded(CommentInfo response, int statusCode) {
                if (response != null) {
                    // Stored before the page check, so the next load-more builds on this page's
                    // number.
                    ParkOwnCommentActivity.setCommentInfo(ParkOwnCommentActivity.this, response);
                    ((TextView)ParkOwnCommentActivity.this.findCachedView(R.id.comment_count_textview)).setText("共 " + response.getCount() + " 条评价");
                    if (pageNo == 1) {
                        ((SmartRefreshLayout)ParkOwnCommentActivity.this.findCachedView(R.id.park_own_coment_refreshLayout)).finishRefresh();
                        // Page 1 replaces the adapter's list, so a refresh drops the pages loaded
                        // before.
                        ParkOwnCommentActivity.getAdapter(ParkOwnCommentActivity.this).setComments(response.getComments());
                    } else {
                        ((SmartRefreshLayout)ParkOwnCommentActivity.this.findCachedView(R.id.park_own_coment_refreshLayout)).finishLoadMore();
                        // Later pages are appended after the rows already shown.
                        ParkOwnCommentActivity.getAdapter(ParkOwnCommentActivity.this).addComments(response.getComments());
                    }
                }

            }

            @Override
            public void onSuccess(Object response, int statusCode) {
                this.handleCommentsLoaded((CommentInfo)response, statusCode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener, so any click ends the
        // activity.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_park_own_comment);
        this.parkId = this.getIntent().getLongExtra("parkId", 0L);
        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen is shown, reloading page 1.
        this.loadComments(1);
    }


}
