/*
 * Runs the real-name step of the sign-up flow. The user enters a name and an ID card number, the
 * input is checked locally, and it is posted to the verify endpoint. Only after a successful post
 * is the user status fetched to decide where to go next. Errors from either request are shown as
 * toasts and leave the form open. The progress icons mark deposit as done and identity as in
 * progress.
 */
package com.dorronex.business.user;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.model.UserStatusModel;

import java.util.HashMap;

import static com.dorronex.R.id.*;

/**
 * Identify Activity
 */

public final class IdentifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared client used for both the verify post and the status fetch.
     */
    private final HttpClient apiClient = HttpClient.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, because findCachedView searches this layout.
        setContentView(R.layout.activity_identify);

        initViews();
    }

    /**
     * Do real name authentication
     * @param name real name
     * @param cardNumber idCard number
     */
    public final void submitIdentity(String name, String cardNumber) {

        // Sends both values exactly as typed, with no trimming, as realName and idCard.
        HashMap<String, String> params = MapsKt.hashMapOf(TuplesKt.to("realName", name), TuplesKt.to("idCard", cardNumber));

        // The user id is in the path, so user 42 posts to /user/verify/42; the response body is
        // ignored and only success or failure matters.
        apiClient.post("/user/verify/" + User.Companion.getInstance().getId(), params, new ResponseCallback<String>(String.class) {
            @Override
            public void onSuccess(String result, int statusCode) {
                // 提交信息后检查状态
                checkUserStatus();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(IdentifyActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Check the usr status
     */
    public final void checkUserStatus() {
        // Same status endpoint as the deposit screen. Here, a null result or a status other than
        // "00", "01", "11" or "12" leaves the user on this form.
        apiClient.get("/user/" + User.Companion.getInstance().getId() + "/status", new ResponseCallback<UserStatusModel>(UserStatusModel.class) {
            @Override
            public void onSuccess(UserStatusModel result, int statusCode) {
                if (result != null) {
                    // 00 and 01 close this screen; 11 and 12 open the next registration step
                    if (!"00".equals(result.getStatus()) && !"01".equals(result.getStatus())) {

                        if ("11".equals(result.getStatus())) {
                            // Finishing first keeps this form out of the back stack of the next
                            // step.
                            finish();

                            Intent intent = new Intent();
                            intent.setClass(IdentifyActivity.this, DepositRechargeActivity.class);
                            startActivity(intent);

                        } else if ("12".equals(result.getStatus())) {
                            finish();

                            Intent intent = new Intent();
                            intent.setClass(IdentifyActivity.this, CarManagerAddActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        finish();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A failed status fetch after a successful post leaves the form open with the
                // entered data.
                Toast.makeText(IdentifyActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void initViews() {
        // The title and back button are searched inside the navigation view rather than the whole
        // layout.
        TextView navigationTitleTextView = (TextView)this.findCachedView(identify_navigation_view).findViewById(navigation_title_textview);
        navigationTitleTextView.setText("实名认证");

        ImageView navigationBack = (ImageView)this.findCachedView(identify_navigation_view).findViewById(navigation_back_imageview);
        navigationBack.setOnClickListener(this);

        // 显示流程的状态
        ((ImageView) findCachedView(account_progress_deposit_icon_imageview)).setImageResource(R.mipmap.account_progress_done);
        ((ImageView) findCachedView(account_progress_identify_icon_imageview)).setImageResource(R.mipmap.account_progress_ongoing);
        ((ImageView) findCachedView(account_progress_car_icon_imageview)).setImageResource(R.mipmap.account_progress_todo);

        // The commit button is an image; onClick validates the fields before anything is sent.
        ImageView identifyCommitImageView = (ImageView) this.findCachedView(identify_commit_imageview);
        identifyCommitImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by reference against views from the cache; taps on other views do
        // nothing.
        if (v.equals(findCachedView(navigation_back_imageview))) {
            finish();

        } else if (v.equals(findCachedView(identify_commit_imageview))) {
            // Reads both fields on each tap, so validation always sees the current text.
            String realName = ((EditText) this.findCachedView(identify_name_edittext)).getText().toString();
            String idCard = ((EditText) this.findCachedView(identify_card_number_edittext)).getText().toString();

            // Checks run in order and stop at the first failure. isEmpty does not trim, so a name
            // of only spaces passes.
            if (realName.isEmpty()) {
                Toast.makeText(IdentifyActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();

            } else if (idCard.isEmpty()) {
                Toast.makeText(IdentifyActivity.this, "请输入身份证号", Toast.LENGTH_SHORT).show();

            } else if (idCard.length() != 18) {
                // Only the length is checked: a 17-character entry lands here, while any 18
                // characters pass and are sent unchanged.
                Toast.makeText(IdentifyActivity.this, "身份证号有误", Toast.LENGTH_SHORT).show();

            } else {
                submitIdentity(realName, idCard);
            }
        }
    }

    /**
     * Lazily created id-to-View map, kept for the life of the activity.
     */
    private HashMap viewCache;

    /**
     * Looks a view up with findViewById on the first request and serves later requests from the
     * map; a missing id is searched again each time.
     */
    @Override
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
