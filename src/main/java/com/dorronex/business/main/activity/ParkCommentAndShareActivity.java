/*
 * Lets the user rate one park on three rating bars, add optional text, and post the result for the
 * park id taken from the launching intent. onCreate reads parkId and then calls initViews, which
 * wires the two close icons, the three rating bars and the submit button to this activity. onClick
 * sends the close icons to finish and every other click to submitComment. submitComment checks the
 * ratings and posts them; a successful post hides the form and button and shows the finished
 * panel, whose close icon ends the activity. All views are reached through findCachedView.
 */
package com.dorronex.business.main.activity;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;

import java.util.HashMap;

public final class ParkCommentAndShareActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    /**
     * Created on first use; maps a boxed view id to the View found for it, and only findCachedView
     * fills it.
     */
    private HashMap viewCache;
    /**
     * Sent as neighbourhoodId; it is 0 when the intent has no "parkId" extra.
     */
    private long parkId;

    /**
     * The first lookup for an id goes through findViewById and is stored, and later calls return
     * the stored View. If findViewById gives null, that null is stored, but the next get also
     * returns null, so the lookup just runs again.
     */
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

    /**
     * Has to run after setContentView, because every lookup here searches the inflated layout;
     * onCreate keeps that order.
     */
    public final void initViews() {
        ((ImageView)this.findCachedView(R.id.comment_close_imageview)).setOnClickListener(this);
        ((ImageView)this.findCachedView(R.id.comment_finish_close_imageview)).setOnClickListener(this);
        RatingBar ratingBar = (RatingBar)this.findCachedView(R.id.park_difficulty_ratingstar);
        // checkExpressionValueIsNotNull throws, naming the view, if the lookup returned null.
        Intrinsics.checkExpressionValueIsNotNull(ratingBar, "park_difficulty_ratingstar");
        ratingBar.setOnRatingBarChangeListener(this);
        ratingBar = (RatingBar)this.findCachedView(R.id.find_difficulty_ratingstar);
        Intrinsics.checkExpressionValueIsNotNull(ratingBar, "find_difficulty_ratingstar");
        ratingBar.setOnRatingBarChangeListener(this);
        ratingBar = (RatingBar)this.findCachedView(R.id.park_environment_ratingstar);
        Intrinsics.checkExpressionValueIsNotNull(ratingBar, "park_environment_ratingstar");
        ratingBar.setOnRatingBarChangeListener(this);
        ((Button)this.findCachedView(R.id.comment_button)).setOnClickListener(this);
    }

    /**
     * 评论或者分享下的提交
     */
    public final void submitComment() {
        // When isCanComment() returns true, the user sees the barred-from-commenting toast and
        // nothing is sent; only a false result goes on to the rating checks.
        if (User.Companion.getInstance().isCanComment()) {
            Toast.makeText(this, "您已被禁言，请联系客服", Toast.LENGTH_SHORT).show();
        } else {
            RatingBar ratingBar;
            // A rating of 0.0 means that bar was never set. This first toast appears only when all
            // three bars are 0.
            if (((RatingBar)this.findCachedView(R.id.park_difficulty_ratingstar)).getRating() == 0.0F && ((RatingBar)this.findCachedView(R.id.find_difficulty_ratingstar)).getRating() == 0.0F && ((RatingBar)this.findCachedView(R.id.park_environment_ratingstar)).getRating() == 0.0F) {
                Toast.makeText(this, "请您对停车场进行评分", Toast.LENGTH_SHORT).show();
            } else {
                RatingBar checkBar = (RatingBar)this.findCachedView(R.id.park_difficulty_ratingstar);

                Intrinsics.checkExpressionValueIsNotNull(checkBar, "park_difficulty_ratingstar");
                // Traced: ratings (3,0,0) stop at the toast below; (3,2,0) and (3,0,4) go on to
                // the request; (0,4,5) fail this test and reach the toast at the end of the
                // method.
                if (checkBar.getRating() != 0.0F) {
                    checkBar = (RatingBar)this.findCachedView(R.id.find_difficulty_ratingstar);
                    Intrinsics.checkExpressionValueIsNotNull(checkBar, "find_difficulty_ratingstar");
                    if (checkBar.getRating() == 0.0F) {
                        checkBar = (RatingBar)this.findCachedView(R.id.park_environment_ratingstar);
                        Intrinsics.checkExpressionValueIsNotNull(checkBar, "park_environment_ratingstar");
                        if (checkBar.getRating() == 0.0F) {
                            Toast.makeText(this, "请对所有项进行评分", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Five fixed keys; the float ratings are sent unchanged, so a half-star bar
                    // sends 3.5, for example.
                    Pair[] pairs = new Pair[5];
                    pairs[0] = TuplesKt.to("userId", User.Companion.getInstance().getId());
                    pairs[1] = TuplesKt.to("neighbourhoodId", this.parkId);

                    ratingBar = (RatingBar)this.findCachedView(R.id.park_difficulty_ratingstar);

                    Intrinsics.checkExpressionValueIsNotNull(ratingBar, "park_difficulty_ratingstar");
                    pairs[2] = TuplesKt.to("parkDifficulty", ratingBar.getRating());

                    ratingBar = (RatingBar)this.findCachedView(R.id.find_difficulty_ratingstar);

                    Intrinsics.checkExpressionValueIsNotNull(ratingBar, "find_difficulty_ratingstar");
                    pairs[3] = TuplesKt.to("parkLook", ratingBar.getRating());

                    ratingBar = (RatingBar)this.findCachedView(R.id.park_environment_ratingstar);

                    Intrinsics.checkExpressionValueIsNotNull(ratingBar, "park_environment_ratingstar");
                    pairs[4] = TuplesKt.to("parkEnvironment", ratingBar.getRating());
                    HashMap map = MapsKt.hashMapOf(pairs);
                    EditText editText = (EditText)this.findCachedView(R.id.comment_content_edittext);

                    Intrinsics.checkExpressionValueIsNotNull(editText, "comment_content_edittext");
                    // "content" is added only when the box is non-empty, so an empty box sends the
                    // five rating fields alone.
                    if (!editText.getText().toString().equals("")) {
                        EditText contentEditText = (EditText)this.findCachedView(R.id.comment_content_edittext);

                        Intrinsics.checkExpressionValueIsNotNull(contentEditText, "comment_content_edittext");
                        map.put("content", contentEditText.getText().toString());
                    }

                    // The post is asynchronous. The method returns right after the request is
                    // queued, and the callbacks below run later against this activity.
                    HttpClient.getInstance().post("/neighbourhood/addComment", map, new ResponseCallback(String.class) {
                        public void handleSubmitSuccess(String response, int statusCode) {
                            // A null body leaves the form on screen and shows no message.
                            if (response != null) {
                                LinearLayout layout = (LinearLayout)ParkCommentAndShareActivity.this.findCachedView(R.id.comment);

                                Intrinsics.checkExpressionValueIsNotNull(layout, "comment");
                                // The form and button are swapped out for the finished panel.
                                layout.setVisibility(View.GONE);
                                Button button = (Button)ParkCommentAndShareActivity.this.findCachedView(R.id.comment_button);

                                Intrinsics.checkExpressionValueIsNotNull(button, "comment_button");
                                button.setVisibility(View.GONE);
                                layout = (LinearLayout)ParkCommentAndShareActivity.this.findCachedView(R.id.comment_finish);

                                Intrinsics.checkExpressionValueIsNotNull(layout, "comment_finish");
                                layout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // The client's error text is shown as it is, and the form stays so the
                            // user can submit again.
                            Toast.makeText(ParkCommentAndShareActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Object response, int statusCode) {
                            // The cast to String matches the String.class given to the callback.
                            this.handleSubmitSuccess((String)response, statusCode);
                        }
                    });
                    return;
                }

                // Reached when park difficulty is 0 but at least one other bar is set.
                Toast.makeText(this, "请对所有项进行评分", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Compares by identity. Either close icon, on the form or on the finished panel, ends the
        // activity; the submit button is the only other registered click source.
        if (!Intrinsics.areEqual(view, (ImageView)this.findCachedView(R.id.comment_close_imageview)) && !Intrinsics.areEqual(view, (ImageView)this.findCachedView(R.id.comment_finish_close_imageview))) {
            this.submitComment();
        } else {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_park_comment_and_share);
        this.parkId = this.getIntent().getLongExtra("parkId", 0L);
        this.initViews();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (Intrinsics.areEqual(ratingBar, (RatingBar)this.findCachedView(R.id.park_difficulty_ratingstar))) {
            ;
        } else if (Intrinsics.areEqual(ratingBar, (RatingBar)this.findCachedView(R.id.find_difficulty_ratingstar))) {
            ;
        } else {
            Intrinsics.areEqual(ratingBar, (RatingBar)this.findCachedView(R.id.park_environment_ratingstar));
        }

    }
}
