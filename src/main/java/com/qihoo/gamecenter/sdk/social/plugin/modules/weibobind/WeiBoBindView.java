/*
 * Shows a bind page in a full-screen vertical layout that holds a web view; the page URL comes
 * from the launching intent's weibo_bind_url extra. Setup copies the current user's cookies into
 * the user-center domain. A handler then checks every 200 ms until the cookie store holds both Q=
 * and T= entries, or until its retry count passes 10, and only then loads the page. Results go to
 * the hosting activity, which must implement ActivityCallback. They are sent directly when the URL
 * is empty, or else through the JavaScript bridge. onFinish wipes the page history and every
 * stored cookie.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.weibobind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.util.WebViewHelper;

import java.lang.ref.WeakReference;

public class WeiBoBindView 
  extends LinearLayout
{
  private static final int WEIBOBINDVIEW_MSG_COOKIE_SYNC = 1;
  private static final int MAX_COOKIE_SYNC = 10;
  private static final String USER_CENTER_URL = "http://usercenter.example";
  private Activity mContainer;
  private WebViewEx mWebView;
  private Intent mBindIntent;
  private MyHandler mHandler;
  private String mUrl;
  
  /**
   * The context is cast to Activity, so this view can only be built inside an Activity.
   * mBindIntent must be assigned before initWebView runs, because initWebView reads the URL from
   * it.
   */
  public WeiBoBindView(Context context, Intent intent)
  {
    super(context);
    mBindIntent = intent;
    mContainer = ((Activity)context);
    initWebView();
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    setOrientation(LinearLayout.VERTICAL);
    addView(mWebView);
  }
  
  /**
   * Casts the container to ActivityCallback, so the hosting activity must implement it or this
   * throws ClassCastException.
   */
  protected void NotifyParentRes( String res )
  {
	  ((ActivityCallback)mContainer).execCallback(res);
  }
  
  @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
  protected void initWebView()
  {
    String urlToJump = "";
    
    mWebView = new WebViewEx(mContainer);
    
    WebViewEx.DefaultWebViewClient mywvclient = new WebViewEx.DefaultWebViewClient();
    WebViewEx.DefaultChromeClient ca = new WebViewEx.DefaultChromeClient();
    mWebView.setWebChromeClient(ca);
    mWebView.setWebViewClient(mywvclient);
    
    urlToJump = mBindIntent.getStringExtra("weibo_bind_url");
    
    // An empty extra reports "false" and finishes the activity without loading anything. A missing
    // extra returns null, which does not equal "" and takes the branch below; the handler then
    // never loads because its URL reference is null.
    if ("".equals(urlToJump))
    {
    	NotifyParentRes("false");
    	mContainer.finish();
    }
    else
    {
    	mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	// Password and form-data saving are turned off so the web view does not store what is
    	// typed into the bind page.
    	mWebView.getSettings().setSavePassword(false);
    	mWebView.getSettings().setSaveFormData(false);
    	mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    	// Page scripts reach the WeiBoBindViewJsHandler under the name WeboBindWebViewObj and
    	// report the outcome through onBindFinish.
    	mWebView.addJavascriptInterface(new WeiBoBindViewJsHandler(mContainer), "WeboBindWebViewObj");
    	
    	// The cookies are written first so that MyHandler can wait for them to appear in
    	// CookieManager before the page loads.
    	WebViewHelper.setCookies(mContainer, "http://usercenter.example", CurrentUser.getCookies());

    	mUrl = urlToJump;
    	mHandler = new MyHandler(mWebView, mUrl);
    	// The first check runs 200 ms after setup; what=1 is the only message MyHandler handles.
    	mHandler.sendEmptyMessageDelayed(1, 200L);
    }
  }
  
  // Polls until the login cookies are synced, then loads the bind page; loads it anyway after too many tries.
  private static class MyHandler
    extends Handler
  {
    /**
     * The handler holds only weak references, so queued messages do not keep the web view alive
     * after it is gone.
     */
    private WeakReference<WebView> mWebViewRef;
    private WeakReference<String> mUrlRef;
    /**
     * Counts failed checks. It starts at 0 and rises by one for each reschedule.
     */
    private int mCookieSyncCnt = 0;
    
    public MyHandler(WebView webView, String url)
    {
      mWebViewRef = new WeakReference(webView);
      mUrlRef = new WeakReference(url);
    }
    
    /**
     * With cookies that never appear, checks at counts 0 through 10 each reschedule, so the 12th
     * check, about 2400 ms after setup, sees 11 > 10 and loads the page anyway.
     */
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 1: 
        boolean isCookieSynced = false;
        LogUtil2.debug("SocialModule.", "WebViewHelper", "The request url: " + "http://usercenter.example");
        if (TextUtils.isEmpty("http://usercenter.example"))
        {
          LogUtil2.debug("SocialModule.", "WebViewHelper", "The url is undefined");
        }
        else
        {
          CookieManager cookieManager = CookieManager.getInstance();
          String cookie = cookieManager.getCookie("http://usercenter.example");
          
          LogUtil2.debug("SocialModule.", "WebViewHelper", "The Synced Cookie: " + cookie);
          // A cookie counts as synced only when it is non-empty and contains both the substrings
          // "Q=" and "T=".
          if ((!TextUtils.isEmpty(cookie)) && (cookie.indexOf("Q=") != -1) && (cookie.indexOf("T=") != -1)) {
            isCookieSynced = true;
          }
        }
        if (isCookieSynced)
        {
          WebView webView = (WebView)mWebViewRef.get();
          String url = (String)mUrlRef.get();
          // If either reference has been cleared, nothing loads and no further check is scheduled,
          // so polling stops.
          if ((webView != null) && (url != null)) {
            webView.loadUrl(url);
          }
        }
        else if (mCookieSyncCnt > 10)
        {
          WebView webView = (WebView)mWebViewRef.get();
          String url = (String)mUrlRef.get();
          if ((webView != null) && (url != null)) {
            webView.loadUrl(url);
          }
        }
        else
        {
          mCookieSyncCnt += 1;
          sendEmptyMessageDelayed(1, 200L);
        }
        break;
      }
    }
  }
  
  /**
   * Clears every cookie in the process-wide CookieManager, not only the user-center ones.
   * CookieSyncManager.createInstance must run before getInstance, and sync flushes the removal.
   * Any exception is logged and not rethrown.
   */
  public void onFinish() {
	    mWebView.clearHistory();
	    Context context = mContainer;

	    SocialLog.debug("WebViewHelper", "clear all cookies");
	    try {
	      CookieSyncManager.createInstance(context);
	      CookieManager.getInstance().removeAllCookie();
	      CookieSyncManager.getInstance().sync();
	    } catch (Exception e) {
	      SocialLog.error("WebViewHelper", "", e);
	    }
	  }

}
