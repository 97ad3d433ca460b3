/*
 * Requests the exit-screen ad for the current app and turns the reply into an AdsResponse.
 * buildUrl assembles the address from path segments: package name, app key, IMEI, the qid in
 * argument 0 and an orientation taken from argument 1. getUrl and buildParams return null.
 * parseContent hands the JSON to parseResponse, which fills fields only when errno is 0. A "news"
 * window yields a picture, forum link and news list; "pic" yields a picture, forum link and
 * click-through link; any other type yields only its name.
 */
package com.qihoo.gamecenter.sdk.support.tasks;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GCGetQuitAdsTask
 * 
 */
public final class QuitAdsTask extends HttpAsyncTask {
    /**
     * http callback
     */
    public QuitAdsTask(Context context, ResponseCallback responseCallback) {
        super(context, responseCallback, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#parseContent(org.json.JSONObject)
     */
    @Override
    protected Object parseContent(JSONObject json) {
        return parseResponse(json);
    }

    /**
     * Returns null for null input; otherwise always an AdsResponse. When errno is absent it is -1,
     * which isSuccess treats as failure.
     */
    private AdsResponse parseResponse(JSONObject jsonObject) {
        AdsResponse response = null;
        if (null != jsonObject) {
            response = new AdsResponse();
            JSONObject data = null;
            response.errno = jsonObject.optInt("errno", -1);
            response.errmsg = jsonObject.optString("errmsg", "");

            if (response.isSuccess()) {
                data = jsonObject.optJSONObject("data");
                if (null != data) {
                    // Falls back to "default" when the key is absent, so windowType is non-null
                    // and the equals calls below cannot throw.
                    response.windowType = data
                            .optString("window_type", "default");
                    JSONObject gcwindow = data.optJSONObject("window_content");
                    if (null != gcwindow) {
                        if (response.windowType.equals("news")) {
                            response.windowPic = gcwindow.optString(
                                    "window_pic", "");
                            response.bbsUrl = gcwindow.optString("bbs_url", "");
                            JSONArray newsArray = gcwindow.optJSONArray("news");
                            if (null != newsArray) {
                                // The array is sized from the JSON before the loop, so any slot
                                // the loop does not reach stays null.
                                response.news = new NewsItem[newsArray.length()];
                                try {
                                    for (int i = 0; i < newsArray.length(); i++) {
                                        response.news[i] = new NewsItem();
                                        JSONObject gcNews = newsArray.getJSONObject(i);
                                        response.news[i].title = gcNews.optString("title");
                                        // parseColor throws for a missing or malformed color, and
                                        // the catch below then ends the whole loop. Example: with
                                        // three items and a bad color in the second, news[0] is
                                        // complete, news[1] keeps its title with color 0 and url
                                        // null, and news[2] stays null.
                                        response.news[i].color = Color.parseColor(gcNews.optString("color"));
                                        response.news[i].url = gcNews.optString("url");
                                    }
                                } catch (Exception e) {
                                    LogUtil2.error("SupportModule.", "GCGetQuitAdsTask", e.toString());
                                }
                            }
                        } else if (response.windowType.equals("pic")) {
                            response.windowPic = gcwindow.optString("window_pic", "");
                            response.bbsUrl = gcwindow.optString("bbs_url", "");
                            // Unlike the other fields, a missing pic_direct falls back to a fixed
                            // portal address instead of an empty string.
                            response.picDirect = gcwindow.optString("pic_direct", "http://portal.gamecenter.example");
                        }
                    }
                }
            }
        }
        return response;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#buildParams(android.content.Context,
     * java.lang.String[])
     */
    @Override
    protected Map buildParams(Context context, String... args) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#getUrl()
     */
    @Override
    protected String getUrl() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#buildUrl(android.content.Context,
     * java.lang.String[])
     */
    @Override
    protected String buildUrl(Context context, String... args) {
        // args must hold at least two entries; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String qid = args[0];
        // Boolean.parseBoolean accepts "true" in any letter case and maps everything else, null
        // included, to false. For example, "TRUE" selects landscape and "1" stays portrait.
        boolean landscape = Boolean.parseBoolean(args[1]);
        String orientations = "portrait";
        if (landscape) {
            orientations = "landscape";
        }
        String url;
        StringBuffer sb = new StringBuffer();
        // Values are appended as they are, without encoding, and a null qid becomes the text
        // "null" in the path.
        sb.append("http://ads.gamecenter.example/msdk/getexit/package_name/");
        sb.append(context.getPackageName());
        sb.append("/app_key/");
        sb.append(AppInfo.getAppKey(context));
        sb.append("/imei/");
        sb.append(AppInfo.getImei(context));
        sb.append("/qid/");
        sb.append(qid);
        sb.append("/screen_orientations/");
        sb.append(orientations);
        url = sb.toString();
        return url;
    }

    /**
     * One line of the news list. color holds the ARGB int from Color.parseColor, or 0 if parsing
     * failed for that item.
     */
    public final class NewsItem {
        public String title;
        public int color;
        public String url;
    }

    /**
     * Parsed exit window response.
     */
    public final class AdsResponse {
        public String bbsUrl;
        public NewsItem[] news;
        /**
         * errno and errmsg are package-private, so code outside this package checks the outcome
         * through isSuccess.
         */
        int errno;

        public boolean isSuccess() {
            return this.errno == 0;
        }

        String errmsg;
        public String windowType = "default";
        // "default", "news" or "pic"
        public String windowPic;// the ad picture
        public String picDirect;// the ad link url
    }
}
