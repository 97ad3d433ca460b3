/*
 * Shows a full-screen web page inside a host activity. run stores the activity and intent, sets
 * the screen orientation from the extras and installs a WebViewControl as the activity's control;
 * that control's onCreateControl then builds the views and loads the content. The layout is a
 * vertical column: a fixed-height top bar with a close button and a centered title, above a frame
 * that stacks the web view, a hidden error overlay and a progress overlay. A WebViewClient shows
 * the progress overlay while pages load and swaps the web view for the error overlay when loading
 * fails. The close button, and the back key once web history is empty, both send a null result
 * through the activity's callback and finish the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.component.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;

@SuppressLint("NewApi")
public final class WebViewLayer implements ActionDispatcher.Launchable {
	Intent intent;
	Activity activity;

	TextView retryView;

	LinearLayout rootLayout;
	WebViewEx webView;

	TextView titleView;
	LinearLayout errorLayout;

	ProgressView progressView;
	ResourceLoader r;

	private String loginExtra;

	/**
	 * Holds the address only when content is loaded by address; it stays null for HTML content, so
	 * the retry action then has nothing to reload.
	 */
	String currentUrl = null;

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = (Activity) control;
		this.intent = intent;
		this.loginExtra = AppIdResolver.resolveSdkVersion(intent);
		this.r = ResourceLoader.getInstance(activity);

		Bundle extras = intent.getExtras();
		// The orientation flag defaults to true when the extra is absent.
		LoginUtils.setOrientation(
				extras.getBoolean("screen_orientation", true), activity);
		// The ActivityCallback cast and the control install are guarded: a failure is reported and
		// no WebViewControl is installed, so the views below are not built.
		try {
			final ActivityCallback callback = (ActivityCallback) activity;
			callback.setActivityControl(new WebViewControl(
					(ActivityControl) activity));
		} catch (Exception e) {
			ErrorReporter
					.errorWithThrowable("WebViewLayer", "set control in run error!", e);
		}
	}

	private final class WebViewControl extends LoginActivityControl {
		public WebViewControl(ActivityControl activityControl) {
			super(activityControl);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			rootLayout = new LinearLayout(activity);
			rootLayout.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout top2Layout = new RelativeLayout(activity);
			r.setViewBackground(top2Layout, 0xC0000034);
			// Width -1 is MATCH_PARENT; the bar height is 39dp converted to pixels for this
			// screen's density.
			rootLayout.addView(top2Layout, -1, LoginUtils.scaleByDensity(activity,
					39.0F));

			int imgPadding = LoginUtils
					.scaleByDensity(activity, 4.0F);
			int closePadding = LoginUtils.scaleByDensity(activity,
					12.0F);
			RelativeLayout.LayoutParams rp = null;
			// The close button is a 34dp square, 12dp from the left edge and centered vertically;
			// the 4dp padding set below shrinks the image inside it.
			rp = new RelativeLayout.LayoutParams(LoginUtils.scaleByDensity(activity,
					34.0F), LoginUtils.scaleByDensity(activity,
					34.0F));
			rp.leftMargin = closePadding;
			rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			final ImageView close = new ImageView(activity);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityCallback) activity).execCallback(null);
					activity.finish();
				}
			});
			// Pressed and focused states use the second id. Default id 0 makes getDrawable return
			// null, so a disabled, unfocused button shows no image.
			r.setImageStates(close, 0x40000035, 0x40000036,
					0);
			close.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
			top2Layout.addView(close, rp);

			rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			titleView = new TextView(activity);
			titleView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size18);
			top2Layout.addView(titleView, rp);

			final FrameLayout contentLayout = new FrameLayout(activity);

			webView = new WebViewEx(activity);

			webView.getSettings().setPluginsEnabled(false);
			webView.getSettings().setDefaultTextEncodingName("utf-8");

			webView.setVerticalScrollBarEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// removeJavascriptInterface exists only from API 11, hence the version check; on
				// older devices the named interface is left as is.
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			// Consuming every long press stops the web view's default long-press handling, such as
			// text selection.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			contentLayout.addView(webView, lp);

			// Error overlay shown when the page fails to load
			errorLayout = new LinearLayout(activity);
			errorLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			errorLayout.setOrientation(LinearLayout.VERTICAL);
			errorLayout.setGravity(Gravity.CENTER);
			errorLayout.setBackgroundColor(Color.WHITE);

			TextView errorTip = new TextView(activity);
			errorTip.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			errorTip.setTextColor(Color.BLACK);
			errorTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size15);
			errorTip.setText("");
			errorLayout.addView(errorTip);

			retryView = new TextView(activity);
			LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			retryParams.topMargin = LoginUtils.scaleByDensity(activity, 10.0F);
			retryView.setLayoutParams(retryParams);
			retryView.setTextColor(Color.BLACK);
			retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size14);
			retryView.setText(Html.fromHtml(""));
			retryView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reloads only when a page address was stored. For HTML content, the overlay
					// is just hidden and the web view is shown again with whatever it last held.
					if (!TextUtils.isEmpty(currentUrl)) {
						webView.loadUrl(currentUrl);
					}
					errorLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			});
			errorLayout.addView(retryView);

			errorLayout.setVisibility(View.GONE);

			contentLayout.addView(errorLayout);

			// Height 0 with weight 1 lets the frame take all the height left under the top bar.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			llp.weight = 1.0f;
			rootLayout.addView(contentLayout, llp);

			// These callbacks use progressView, which is assigned just below; that works because
			// no load starts until the end of this method.
			webView.setWebViewClient(new android.webkit.WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					progressView.hide();
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					progressView.show();
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Stops the failed load, hides the progress overlay and replaces the page with
					// the error overlay until retry is tapped.
					view.stopLoading();
					progressView.hide();
					webView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link is loaded in this same web view instead of being handed to
					// another app; returning true marks the navigation as handled.
					view.loadUrl(url);
					return true;
				}
			});

			progressView = new ProgressView(activity);
			progressView.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
			progressView.setViewTips(PaymentStrings
					.getString(PaymentStrings.StringKey.loading_tip));
			// Shown before any load starts, so the overlay is visible from the first frame until
			// onPageFinished or onReceivedError hides it.
			progressView.show();
			// Frame children stack in add order, so the error overlay sits above the web view, and
			// the progress overlay, added last, sits above both.
			contentLayout.addView(progressView);

			activity.setContentView(rootLayout);

			String title = intent
					.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE");
			String url = intent
					.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
			// An absent extra defaults to true and selects the HTML branch below; only an explicit
			// false loads by address and enables retry.
			boolean isLoadUrl = intent.getBooleanExtra(
					"WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true);
			titleView.setText(title);
			if (isLoadUrl) {
				// The extra carries HTML content rather than an address
				webView.loadDataWithBaseURL(null, url, "text/html", "utf-8",
						null);
			} else {
				currentUrl = url;
				webView.loadUrl(url);
			}

		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// The null check covers a control destroyed before onCreateControl built the web view;
			// child views are cleared before destroy.
			if (webView != null) {
				if (rootLayout != null) {
					rootLayout.removeView(webView);
				}
				webView.removeAllViews();
				webView.destroy();
			}
		}

		@Override
		public void onBackPressedControl() {
			// Back steps through web history first; with no history left it takes the same path as
			// the close button.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				((ActivityCallback) activity).execCallback(null);
				activity.finish();
			}
		}

	}
}
