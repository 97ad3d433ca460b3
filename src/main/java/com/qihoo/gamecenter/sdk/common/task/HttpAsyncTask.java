/*
 * Sends one HTTP request on a background thread and reports the parsed JSON result to a
 * ResponseCallback on the main thread. With usePost, subclasses supply getUrl and buildParams for
 * a form post; otherwise buildUrl supplies the whole URL. fetch returns the response text or an
 * error JSON of the same shape, and onPostExecute reads error_code, error_msg and content, shows
 * non-zero errors, then either starts the container activity for two action codes or notifies the
 * callback with parseContent's result. The request uses the weakly held context, while the
 * activity launch uses appContext.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP网络异步任务
 */
public abstract class HttpAsyncTask extends AsyncTask {

    public interface ResponseCallback {
        void onResponse(int errorNo, String errorMsg, Object content);
    }

    /**
     * Passed to every client call, so a subclass must set it before the task executes.
     */
    protected String sessionKey = null;

    private WeakReference contextRef;
    private ResponseCallback callback;
    private HttpExecutor client;
    private boolean usePost;
    private Context appContext;

    /**
     * Unlike BaseTask.getArg, this returns null rather than "" for a missing index.
     */
    protected static String getArg(int index, String... args) {

        if (args != null && args.length > 0 && args.length > index
                && index >= 0) {
            return args[index];
        }
        return null;
    }

    public HttpAsyncTask(Context context, ResponseCallback callback,
            boolean usePost) {
        contextRef = new WeakReference(context);
        this.callback = callback;
        this.usePost = usePost;
        client = HttpExecutor.create(context);
        appContext = context;
    }

    /**
     * 解析服务器返回结果
     */
    protected abstract Object parseContent(JSONObject content);

    protected abstract String getUrl();

    protected abstract String buildUrl(Context context, String... args);

    protected abstract Map buildParams(Context context, String... args);

    /**
     * Entries with an empty key or value are left out of the form. If the context has been
     * collected, the URL is empty or buildParams returned null, an error JSON with code -1 is
     * returned instead, so onPostExecute handles one format.
     */
    private String fetch(String... params) {
        Context context = getContext();
        String resultStr = null;
        if (context != null) {
            if (usePost) {
                String url = getUrl();
                Map paramMap = buildParams(context, params);
                ArrayList nameValuePairs = null;
                if (paramMap != null) {
                    nameValuePairs = new ArrayList();
                    Iterator iterator = paramMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (entry != null) {
                            String key = (String) entry.getKey();
                            String val = (String) entry.getValue();
                            if ((!TextUtils.isEmpty(key))
                                    && (!TextUtils.isEmpty(val))) {
                                nameValuePairs.add(new BasicNameValuePair(key,
                                        val));
                            }
                        }
                    }
                }
                // An empty map still gives an empty list, so a post with no fields is still sent.
                if ((!TextUtils.isEmpty(url)) && (nameValuePairs != null)) {
                    return client.postForm(url, nameValuePairs, sessionKey);
                }
            } else {
                String url = buildUrl(context, params);
                if (!TextUtils.isEmpty(url)) {
                    return client.postString(url, sessionKey);
                }
            }
        }
        try {
            resultStr = new JSONObject().put("error_code", -1)
                    .put("error_msg", "Context or URL or Post Params ERROR")
                    .toString();
        } catch (JSONException e) {
            LogUtil2.error("CommonModule.", "HttpAsyncTask", e.toString());
            // If building the error JSON fails, null is returned.
            resultStr = null;
        }

        return resultStr;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetch((String[]) params);
    }

    /**
     * Clearing the callback after the first call means it fires at most once per task.
     */
    private void notifyCallback(int errorNo, String errorMsg, Object content) {
        if (callback != null) {
            callback.onResponse(errorNo, errorMsg, content);
            callback = null;
        }
    }

    private Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : null;
    }

    @Override
    protected void onCancelled() {
        LogUtil2.debug("CommonModule.", "HttpAsyncTask", "onCancelled=");
        // Dropping the callback means a cancelled task never reports.
        callback = null;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        String strResult = (String) result;
        LogUtil2.debug("CommonModule.", "HttpAsyncTask", "onPostExecute=", strResult);

        boolean isCancelled = isCancelled();
        try {
            if (!isCancelled) {
                JSONObject json = new JSONObject(strResult);
                // getInt throws when error_code is missing or not numeric; the catch then reports
                // -1.
                int errorCode = json.getInt("error_code");
                String errorMsg = json.optString("error_msg");

                Context context = getContext();
                if (context != null && errorCode != 0
                        && !TextUtils.isEmpty(errorMsg)) {
                    AppInfo.showError(context, errorCode, errorMsg, false);
                }

                JSONObject contentJson = json.optJSONObject("content");
                if (contentJson != null) {
                    // This is the content object's own error_code, which defaults to -1 when
                    // absent.
                    int action_code = contentJson.optInt("error_code", -1);
                    // For either of these two codes the callback is never notified. Instead, the
                    // container activity is started with the code in the extra action_code.
                    if (action_code == 4010201 || action_code == 4010202) {
                        Intent intent = new Intent();
                        intent.putExtra("action_code", action_code);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setClassName(appContext,
                                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        appContext.startActivity(intent);
                    } else {
                        notifyCallback(errorCode, errorMsg, parseContent(json.optJSONObject("content")));
                    }
                } else {
                    // With no content object, parseContent is skipped and the callback gets null
                    // content.
                    notifyCallback(errorCode, errorMsg, null);
                }
            }
        } catch (JSONException e) {
            LogUtil2.error("CommonModule.", "HttpAsyncTask", e.toString());
            notifyCallback(-1, "JSON PARSE ERROR!!!", null);
        }
    }
}
