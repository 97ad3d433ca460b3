/*
 * Posts a prepared list of form parameters to a URL in doInBackground, with no signing or
 * decryption, wraps the reply as a Response, and passes it to the callback in onPostExecute. When
 * errorCode is 0 and data is non-empty, a login-triggered run stores data as the float flag
 * directly and notifies RemoteManager. Any other run merges the reply's pkg array into the stored
 * flag's pkg array, registers each new package with RemoteManager, and saves the merged JSON.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteManager;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传本机应用包名到服务器，以获取是否显示悬浮窗口标记
 */
public final class UploadAppsTask extends AsyncTask {

    private Context context = null;
    private String url = null;
    private Callback callback = null;

    /**
     * Chooses between overwriting and merging the stored flag in onPostExecute.
     */
    private boolean fromLogin = false;

    public UploadAppsTask(Context context, String url, final Callback callback, boolean fromLogin) {
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.fromLogin = fromLogin;
    }

    /**
     * True for PENDING as well as RUNNING, so a task that has not been executed yet also counts as
     * running.
     */
    public final boolean isRunning() {
        Status status = getStatus();
        if (Status.FINISHED != status) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear scan comparing each element through optString, which reads a missing element as an
     * empty string.
     */
    private static boolean containsPkg(JSONArray arr, String pkg) {
        for (int i = 0; i < arr.length(); i++) {
            if (pkg.equals(arr.optString(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final Object doInBackground(Object... objs) {
        // The caller must pass a List array, e.g. execute(new List[]{params}), or this cast fails;
        // only the first list is posted and its elements must be NameValuePair.
        List[] lists = (List[]) objs;

        Response res = null;
        // An empty URL or no argument returns null, and onPostExecute then does nothing.
        if (!TextUtils.isEmpty(url) && lists != null && lists.length > 0) {
            Logger.logDebug("UploadLocalAppPackagesTask", "--------------------------------start to upload apps to server.--------------------------");
            final String ctns = HttpUtils.httpPostRaw(context, url, lists[0]);
            if (ctns != null) {
                res = new Response(ctns);
            }
        }
        return res;
    }

    @Override
    protected final void onPostExecute(final Object obj) {
        super.onPostExecute(obj);

        final Response res = (Response) obj;
        if (res != null) {
            Logger.logDebug("UploadLocalAppPackagesTask", "onPostExecute:" + res.rawJson);
            // The callback receives every non-null Response, whatever its errorCode.
            if (callback != null) {
                callback.onResult(res);
            }

            // Preferences change only when errorCode is 0 and data is non-empty.
            if (context != null && res.errorCode == 0 && !TextUtils.isEmpty(res.data)) {
                if (fromLogin) {
                    FloatPrefs.setFlagIsShowFloat(context, res.data);
                    RemoteManager.getInstance().onFloatFlagChanged();
                } else if (!TextUtils.isEmpty(res.data)) {

                    try {
                        // data must be a JSON object; because saving is the last step, a parse
                        // failure anywhere leaves the stored preference unchanged.
                        JSONObject _jobj = new JSONObject(res.data);
                        String localapp = FloatPrefs.getFlagIsShowFloat(context);
                        JSONObject localobj = null;
                        JSONArray localpkg = null;
                        // A stored flag that lacks a pkg array makes getJSONArray throw, which
                        // also aborts the merge.
                        if (!TextUtils.isEmpty(localapp)) {
                            localobj = new JSONObject(localapp);
                            localpkg = localobj.getJSONArray("pkg");
                        }

                        if (localobj == null) {
                            localobj = new JSONObject();
                        }

                        if (localpkg == null) {
                            localpkg = new JSONArray();
                        }

                        if (_jobj.has("pkg")) {
                            JSONArray upapp = _jobj.getJSONArray("pkg");
                            if (upapp != null && upapp.length() > 0) {
                                int len = upapp.length();
                                for (int i = 0; i < len; i++) {
                                    String onepkg = (String) upapp.getString(i);
                                    // Skips empty names and names already present, so duplicates
                                    // are added once: stored [a] and reply [a,b,b] save [a,b] and
                                    // register only b.
                                    if (!TextUtils.isEmpty(onepkg) && !containsPkg(localpkg, onepkg)) {
                                        localpkg.put(onepkg);
                                        RemoteManager.getInstance().addPackage(onepkg);
                                    }
                                }
                            }
                        }

                        // Replaces pkg in the stored object and keeps its other keys; keys of the
                        // reply other than pkg are not copied.
                        localobj.put("pkg", localpkg);

                        FloatPrefs.setFlagIsShowFloat(context, localobj.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }
}
