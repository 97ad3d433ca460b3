/*
 * Opens the forum and other web pages for the SDK. startWapBbs relaunches the caller's intent into
 * the in-app container activity. openBbs fetches user info, then forum info, and opens a passport
 * login URL for the forum in an external browser. It falls back to a generic forum URL built from
 * the app key when either step fails. openBbs and openUrlWithLoading show the shared LoadingDialog
 * first, and openInBrowser closes it, either at once after a browser starts or two seconds after a
 * failure toast.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.task.ForumTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BbsHelper {
    /**
     * Cloning the caller's intent keeps its extras, such as screen_orientation read in the log
     * below, while adding function_code and the optional page_url and page_from keys; an empty url
     * or pageFrom is simply left out.
     */
    public static void startWapBbs(Context context, Intent intent, String url, String pageFrom) {
        Bundle params = new Bundle();
        // 进入论坛逻辑
        params.putInt("function_code", 2049);
        if (!TextUtils.isEmpty(url)) {
            params.putString("page_url", url);
        }
        if (!TextUtils.isEmpty(pageFrom)) {
            params.putString("page_from", pageFrom);
        }
        Intent wapBBSIntent = (Intent) intent.clone();
        wapBBSIntent.putExtras(params);
        wapBBSIntent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an Activity.
        wapBBSIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(wapBBSIntent);
        LogUtil2.debug("SupportModule.", "BBSHelper", "startWapBBS IS_LANDSCAPE=",
                wapBBSIntent.getBooleanExtra("screen_orientation", true));
    }

    /**
     * The loading dialog's close listener runs onFinish, so onFinish fires whenever openInBrowser
     * closes the dialog, after success or failure; a null onFinish is skipped.
     */
    public static void openBbs(final Context context, final Runnable onFinish) {
        LoadingDialog.INSTANCE.show(context, "正在打开论坛...", true).setOnCloseListener(new LoadingDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (null != onFinish) {
                    onFinish.run();
                }
            }
        });

        new UserInfoTask(context).start(new ResultCallback() {
            @Override
            public void onResult(String result, Context context) {
                LogUtil2.debug("SupportModule.", "BBSHelper", "Quit to BBS, GetUserInfo=>", result);

                // Stays true unless the forum lookup gets started. The do-while(false) only gives
                // the success path a break target, so a nonzero error_code or errno, or a
                // JSONException, all end in the fallback URL below.
                boolean needToDirectCheck = true;
                do {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.optInt("error_code", -1) == 0) {
                            JSONObject contentJsonObject = new JSONObject(jo.optString("content"));
                            if (contentJsonObject.optInt("errno", -1) == 0) {
                                JSONObject dataJsonObject = new JSONObject(contentJsonObject.optString("data"));
                                // rd from the user info data is forwarded as the rd parameter of
                                // the login URL built by buildLoginUrl.
                                final String rd = dataJsonObject.optString("rd");

                                new ForumTask(context, null).start(new ResultCallback() {
                                    @Override
                                    public void onResult(String result, Context context) {
                                        LogUtil2.debug("SupportModule.", "BBSHelper", "Quit to BBS, QueryForumTask=>", result);

                                        JSONObject json = JsonUtil.parseObject(result);
                                        if (null != json) {
                                            // forum_url is read directly from the parsed content
                                            // object; if the result or its content fails to parse,
                                            // control falls through to the app key fallback URL.
                                            JSONObject dataJsonObject = JsonUtil.parseObject(json.optString("content"));
                                            if (null != dataJsonObject) {
                                                String bbsUrl = dataJsonObject.optString("forum_url");
                                                openInBrowser(context, buildLoginUrl(context, bbsUrl, rd), "暂不可用，请稍后再试~");

                                                // Returning here skips the fallback open below.
                                                return;
                                            }
                                        }

                                        openInBrowser(context, String.format("http://games.vendor.example/internal/mobile_go?type=forum&app_key=%1$s", AppInfo.getAppKey(context)), "暂不可用，请稍后再试~");
                                    }
                                });

                                needToDirectCheck = false;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil2.warn("SupportModule.", "BBSHelper", e.toString());
                    }
                } while (false);

                if (needToDirectCheck) {
                    openInBrowser(context, String.format("http://games.vendor.example/internal/mobile_go?type=forum&app_key=%1$s", AppInfo.getAppKey(context)), "暂不可用，请稍后再试~");
                }
            }
        });
    }

    public static void openUrlWithLoading(final Context context, String url, final Runnable onFinish) {
        LoadingDialog.INSTANCE.show(context, "正在打开浏览器...", true).setOnCloseListener(new LoadingDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (null != onFinish) {
                    onFinish.run();
                }
            }
        });

        openInBrowser(context, url, "网址打开失败~");
    }

    /**
     * Opens url with ACTION_VIEW in one chosen browser and decides how the shared LoadingDialog
     * ends; needToWaiting becomes true only on the path that reaches startActivity.
     */
    static void openInBrowser(final Context context, String url, final String failedTip) {
        final String BROWSER_QIHOO = "com.qihoo.browser";
        final String BROWSER_UC = "com.UCMobile";
        final String BROWSER_CHROME = "com.android.chrome";
        final String BROWSER_ANDROID = "com.android.browser";

        final String[] prioritizedBrowsers = new String[]{BROWSER_QIHOO, BROWSER_UC, BROWSER_CHROME, BROWSER_ANDROID};
        boolean needToWaiting = false;

        do { // for break
            // An empty url, or a scheme other than http or https, skips launching and ends in the
            // failure branch after the loop.
            if (null == context || TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                LogUtil2.debug("SupportModule.", "BBSHelper", "OpenURL=>", url);
                break;
            }

            url = new String(url);

            // 追加 bbsfrom=tuichu 标记
            if (-1 == url.indexOf("?")) {
                // Appends the bbsfrom=tuichu marker: "a" becomes "a?bbsfrom=tuichu", "a?" becomes
                // "a?bbsfrom=tuichu", and "a?x=1" becomes "a?x=1&bbsfrom=tuichu".
                url += "?bbsfrom=tuichu";
            } else if (url.indexOf("?") == url.length() - 1) {
                url += "bbsfrom=tuichu";
            } else {
                url += "&bbsfrom=tuichu";
            }

            Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW);
            openBrowserIntent.setData(Uri.parse(url));

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> ril = pm.queryIntentActivities(openBrowserIntent, 0);
            List<String> browsers = new ArrayList<String>();
            // When no activity can handle the URL, a toast says so, and the failure branch then
            // also shows failedTip.
            if (null == ril || ril.isEmpty()) {
                ToastUtil.showToast(context, "找不到浏览器，无法打开论坛~~", 0);
                break;
            }

            for (ResolveInfo ri : ril) {
                browsers.add(ri.activityInfo.packageName);
            }

            // Preferred packages are tried in array order, and the first one that is installed and
            // resolves the intent wins.
            for (String prior : prioritizedBrowsers) {
                if (browsers.contains(prior)) {
                    openBrowserIntent.setPackage(prior);

                    needToWaiting = true;
                    break;
                }
            }

            // With no preferred browser present, the first resolved activity's package is used;
            // ril was checked non-empty, so get(0) always exists.
            if (!needToWaiting) {
                openBrowserIntent.setPackage(browsers.get(0));
                needToWaiting = true;
            }

            context.startActivity(openBrowserIntent);
        } while (false);

        // After a launch the dialog closes at once. On failure, failedTip is shown and the dialog
        // is closed 2000 ms later on the main looper, which is also when its close listener runs.
        if (needToWaiting) {
            LoadingDialog.INSTANCE.close(true);
        } else {
            ToastUtil.showToast(context, failedTip, 0);

            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.INSTANCE.close(true);
                }
            }, 2000);
        }
    }

    /**
     * Packs destUrl, rd and the fixed method name into a map and lets PassportUrl build the final
     * URL with the app key.
     */
    public static String buildLoginUrl(Context context, String bbsURL, String rd) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("destUrl", bbsURL);
        params.put("rd", rd);
        params.put("method", "CommonAccount.loginToBrowser");

        return PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(context));
    }
}
