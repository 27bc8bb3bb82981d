/*
 * Shows the user's profile page with avatar and nickname, and sends taps on its header and list
 * items to the editor, settings and feedback screens. Listeners are wired once in onCreate, while
 * profile data is fetched from the server in every onResume. Because of this, the page reloads
 * each time the user returns from one of the screens it opened. Views are looked up through
 * findCachedView's per-activity cache.
 */
package com.dorronex.business.user;

import kotlin.text.StringsKt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.dorronex.R;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.business.account.model.User;
import com.dorronex.business.main.activity.FeedbackActivity;
import com.dorronex.business.user.model.UserInformationModel;
import com.dorronex.util.CommonUtils;
import com.dorronex.widget.item.ItemWithoutSubtitleView;

import java.util.HashMap;

import static com.dorronex.R.id.*;

/**
 * User Center
 */
public final class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private final HttpClient apiClient = HttpClient.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews and before the first onResume load, both of
        // which read views from it.
        setContentView(R.layout.activity_user_center);

        // Only wires listeners here; data loading is left to onResume, which always follows
        // onCreate.
        initViews();
    }

    /**
     * Init Views
     */
    public final void initViews() {

        // Back
        ImageView navigationBack = (ImageView)findCachedView(navigation_back_imageview);
        navigationBack.setOnClickListener(this);

        // Right action text view, opens the information editor
        TextView navigationRightAction = (TextView)findCachedView(navigation_right_action_textview);
        navigationRightAction.setText("编辑资料");
        navigationRightAction.setOnClickListener(this);

        // Address
        ItemWithoutSubtitleView addressView = (ItemWithoutSubtitleView)findCachedView(user_center_address_itemview);
        addressView.setOnClickListener(this);

        // Setting
        ItemWithoutSubtitleView settingView = (ItemWithoutSubtitleView)findCachedView(user_center_setting_itemview);
        settingView.setOnClickListener(this);

        // Contact
        ItemWithoutSubtitleView contactView = (ItemWithoutSubtitleView)findCachedView(user_center_contact_itemview);
        contactView.setOnClickListener(this);
    }

    /**
     * Load User Info
     */
    public final void loadUserInfo() {

        // The user id goes in as a query parameter, as in /user/initUserInfo?userId=42.
        apiClient.get("/user/initUserInfo?userId=" + User.Companion.getInstance().getId(), new ResponseCallback<UserInformationModel>(UserInformationModel.class) {
            @Override
            public void onSuccess(UserInformationModel result, int statusCode) {
                // A null result leaves the avatar and nickname as they were. Otherwise a null
                // nickname is shown as an empty string.
                if (result != null) {

                    // avater
                    if (StringsKt.contains(result.getAvatarUri(), "/images/user/default.jpg", false)) {
                        ((SelectableRoundedImageView)findCachedView(user_center_avater_imageview)).setImageResource(R.mipmap.slidermenu_user_default);

                    } else {
                        // Reached when the avatar URI does not contain the default-image path.
                        // That match is case-sensitive because ignoreCase is false, and a match
                        // shows the bundled mipmap instead of downloading.
                        CommonUtils.loadImage((ImageView)findCachedView(user_center_avater_imageview), UserCenterActivity.this, result.getAvatarUri());
                    }

                    // nick name
                    ((TextView)findCachedView(user_center_nickname_textview)).setText(result.getNickname() != null ? result.getNickname() : "");
                }
            }

            @Override
            public void onError(String error) {
                // On error, the values from the last successful load stay on screen.
                Toast.makeText(UserCenterActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by reference against cached views; the first matching branch wins.
        if (v.equals(findCachedView(navigation_back_imageview))) {
            finish();

        } else if (v.equals(findCachedView(navigation_right_action_textview))) {
            // Opens the editor; onResume reloads the profile when the user comes back.
            Intent intent = new Intent();
            intent.setClass(UserCenterActivity.this, UserInformationEditActivity.class);
            startActivity(intent);

        } else if (v.equals(findCachedView(user_center_address_itemview))) {
            Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();

        } else if (v.equals(findCachedView(user_center_setting_itemview))) {
            Intent intent = new Intent();
            intent.setClass(UserCenterActivity.this, UserCenterSettingActivity.class);
            startActivity(intent);

        } else if (v.equals(findCachedView(user_center_contact_itemview))) {
            Intent intent = new Intent();
            intent.setClass(UserCenterActivity.this, FeedbackActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, including the first one after onCreate.
        loadUserInfo();
    }

    /**
     * Lazily created id-to-View map, kept for the life of the activity.
     */
    private HashMap viewCache;

    /**
     * Calls findViewById only on the first request for an id; a null result is stored but reads
     * back as null, so that id is searched again next time.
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
