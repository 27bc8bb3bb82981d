/*
 * Shows a server page in a WebView under a navigation bar and turns certain links into app
 * actions. onCreate builds the page URL from the configured base URL plus the "url" intent extra,
 * and it sets the bar title from the "title" extra. It also installs a WebViewClient that either
 * opens a share-type popup, closes the activity, or lets the page navigate. Picking a share type
 * calls share, which posts to "/user/share" and passes the returned share information to
 * WxApiHolder with the chosen ShareType. The back key and the navigation back icon both step back
 * through WebView history first and finish the activity only when there is no history left.
 */
package com.dorronex.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.config.AppConfig;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.business.main.model.ShareInformationModel;
import com.dorronex.util.DisplayHelper;
import com.dorronex.wxapi.WxApiHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a server page and intercepts two kinds of link. A URL containing "sharingMode" opens the
 * share popup, and a URL with "back" as a word of its own (not inside "feedback") closes the
 * activity.
 */
public final class WebViewActivity extends BaseActivity implements View.OnClickListener {

	public enum ShareType {

		TIMELINE,

		SESSION
	}

	/**
	 * Obtained from HttpClient.getInstance() and used only by share.
	 */
	private final HttpClient apiClient = HttpClient.getInstance();

	/**
	 * Replaced each time a sharingMode link is intercepted. Every dismiss handler reads this
	 * field, so they all act on the popup created most recently.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		final String baseUrl = AppConfig.Companion.getBaseUrl();
		final Intent intent = getIntent();
		// The extra is appended to the base URL with no separator added, so any slash between them
		// must come from one side or the other. getExtras() must be non-null here, or this line
		// throws.
		final String url = baseUrl + intent.getExtras().getString("url");
		final WebView webViewHolder = (WebView) findViewById(R.id.web_view);
		webViewHolder.loadUrl(url);
		final WebSettings webViewSetting = webViewHolder.getSettings();
		// Lets the loaded page run its scripts.
		webViewSetting.setJavaScriptEnabled(true);
		webViewHolder.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
				// "sharingMode" is a plain substring check on the whole URL, so it wins over a
				// "back" link. Returning true keeps the WebView from navigating to the link.
				if (url != null && url.contains("sharingMode")) {
					if (webView != null) {
						// Stops any load already in progress before the popup replaces the
						// navigation.
						webView.stopLoading();
					}
					final View shareTypeSelectorView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.popup_window_share_type_selector, null);
					// A tap on the popup's root view, outside its buttons, just dismisses it.
					shareTypeSelectorView.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(final View v) {
							popupWindow.dismiss();
						}
					});
					shareTypeSelectorView.findViewById(R.id.share_type_friend_view).setOnClickListener(new View.OnClickListener() {

						@Override
						public final void onClick(final View v) {
							popupWindow.dismiss();
							WebViewActivity.this.share(ShareType.SESSION);
						}
					});
					shareTypeSelectorView.findViewById(R.id.share_type_session_view).setOnClickListener(new View.OnClickListener() {

						@Override
						public final void onClick(final View v) {
							popupWindow.dismiss();
							share(ShareType.TIMELINE);
						}
					});
					shareTypeSelectorView.findViewById(R.id.share_type_selector_close_imageview).setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(final View v) {
							popupWindow.dismiss();
						}
					});
					// The popup spans the screen width and takes MATCH_PARENT height.
					final int screenWidth = DisplayHelper.getInstance(WebViewActivity.this).getScreenWidth();
					popupWindow = new PopupWindow(shareTypeSelectorView, screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					popupWindow.setFocusable(true);
					// Focusable and outside-touchable together let a touch outside the popup or
					// the back key dismiss it.
					popupWindow.setOutsideTouchable(true);
					// Restores full window opacity on every dismissal, which undoes the 0.7
					// dimming set just below.
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public final void onDismiss() {
							final Window window = getWindow();
							final WindowManager.LayoutParams params = window.getAttributes();
							params.alpha = 1.0F;
							window.setAttributes(params);
						}
					});
					final Window window = getWindow();
					final WindowManager.LayoutParams params = window.getAttributes();
					// 设置背景透明度
					params.alpha = 0.7F;
					window.setAttributes(params);
					popupWindow.showAsDropDown(shareTypeSelectorView);
					return true;
				} else if (url != null && url.matches(".*(?<![A-Za-z])back(?![A-Za-z]).*")) {
					finish();
					return true;
				}
				// Any other URL gets the default handling, which lets the WebView load it.
				return super.shouldOverrideUrlLoading(webView, url);
			}
		});
		findViewById(R.id.navigation_back_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.navigation_title_textview)).setText(getIntent().getExtras().getString("title"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final WebView webView = (WebView) findViewById(R.id.web_view);
		if (webView != null) {
			// Blanks the page and clears history before destroy, so the WebView holds no page
			// content when it is released.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key first steps back in page history. With no history, the default handling
		// (normally closing the activity) takes over.
		if (keyCode == KeyEvent.KEYCODE_BACK && ((WebView) findViewById(R.id.web_view)).canGoBack()) {
			((WebView) findViewById(R.id.web_view)).goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(final View v) {
		// Only the navigation back icon registers this activity as its click listener, which
		// happens in onCreate.
		if (v == findViewById(R.id.navigation_back_imageview)) {
			final WebView webView = (WebView) findViewById(R.id.web_view);
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	public final void share(final ShareType shareType) {
		final Map<String, Integer> params = new HashMap<>();
		// The request body holds a single entry, "type" set to 1.
		params.put("type", 1);
		apiClient.post("/user/share", params, new ResponseCallback(ShareInformationModel.class) {

			// This is not an override. It is reached only through onSuccess, which casts the
			// result to ShareInformationModel first. A null model skips sharing and shows no
			// message.
			public void onShareInfo(final ShareInformationModel shareInformation, final int responseCode) {
				if (shareInformation != null) {
					WxApiHolder.companion.shareWebPage(shareType, shareInformation);
				}
			}

			@Override
			public void onError(final String errorMessage) {
				// On failure the message is shown as a short toast and nothing is shared.
				Toast.makeText(WebViewActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(final Object result, final int responseCode) {
				onShareInfo((ShareInformationModel) result, responseCode);
			}
		});
	}
}
