/*
 * Loads one page of the global ranking in the background. LoginRetryHelper calls fetchRank through
 * a GlobalRankDataProvider, and fetchRank builds a signed request that starts at
 * control.worldCount. The response is saved to contacts and its friend array is formatted, and the
 * self score and rank are read before FriendListParser builds a FriendPage. onPostExecute then
 * updates the shared FriendRankControl on the UI thread. An expired login shows the login hint, a
 * null page shows an error view, toast or footer state, and a page is appended while counters and
 * loaded flags advance. fetchRank sets worldLoading, and every onPostExecute branch clears it.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.friend.FriendListFetcher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListParser;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendPage;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class GlobalRankTask extends AsyncTask<Void, Void, FriendPage> {
    final FriendRankControl control;
    /**
     * Random hex value used to sign the request. fetchRank stores it here, and it is passed with
     * the response to checkRelationshipResult.
     */
    String sign;
    /**
     * Non-zero errno from the response. A value of 4001 selects the expired-login branch in
     * onPostExecute.
     */
    private int errorCode;
    /**
     * Set when reading the response JSON throws. If the page is then null, the error view is shown
     * instead of the reset toast.
     */
    private boolean failed;
    /**
     * True when the load came from the list footer. Results then update the footer instead of the
     * full-screen loading view.
     */
    final boolean showFooter;

    GlobalRankTask(FriendRankControl control, boolean showFooter) {
        sign = "";
        errorCode = 0;
        failed = false;

        this.control = control;
        this.showFooter = showFooter;
    }

    // Builds the signed global rank request and fetches its response
    static ResponseData fetchRank(GlobalRankTask task) {
        // This flag is raised on every retry attempt. Each onPostExecute branch clears it.
        task.control.worldLoading = true;
        String appid = AppKeyUtil.getAppKey(task.control.activity, task.control.intent);
        List<LoginUtils.ParamPair> rd = new ArrayList<LoginUtils.ParamPair>();
        rd.add(new LoginUtils.ParamPair("appid", appid));
        // The paging offset is the number of world rows already held. For example, with worldCount
        // 40 the request asks for start 40, count 20.
        rd.add(new LoginUtils.ParamPair("start", String.valueOf(task.control.worldCount)));
        rd.add(new LoginUtils.ParamPair("count", String.valueOf(20)));
        rd.add(new LoginUtils.ParamPair("nonce", CommonUtils.generateUuid()));
        // A fresh sign value is made for each request and kept on the task, so the result check
        // receives the same one.
        task.sign = CommonUtils.generateRandomHex();
        String mUrl = CommonUtils.buildSignedUrl("http://api.rank.example/9/rank/getall?", rd, null, null, task.sign);
        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "loadGlobalData start = " + task.control.worldCount);
        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "loadGlobalData count = 20");
        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "appid = " + appid);
        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "loadGlobalData url = " + mUrl);
        String res = ServerAgentWrap.fetchByUrl(task.control.activity, mUrl);

        return CommonUtils.checkRelationshipResult("TopFriendListActivity", task.control.activity, res, task.sign, mUrl);
    }

    /**
     * Runs on the background thread. Returns null when there is no response or no raw text.
     * Otherwise returns the parsed page with selfScore and selfRank filled in, or null if the
     * parser yields nothing.
     */
    private FriendPage loadGlobalPage() {
        GlobalRankDataProvider provider = new GlobalRankDataProvider(this);
        ResponseData data = LoginRetryHelper.requestParsedResult(control.activity, provider);
        if (data == null || data.raw == null) {
            return null;
        }
        String selfScore = "";
        String selfRank = "";
        String appId = AppKeyUtil.getAppKey(control.activity, control.intent);
        if (data != null && !TextUtils.isEmpty(data.text)) {
            try {
                // Saving contacts is best effort. Any exception is swallowed so the page still
                // loads.
                FriendListFetcher.saveFriendContacts(control.activity, FriendRankControl.extractAllData(data.text), appId);
            } catch (Exception ignore) {
            }
            try {
                JSONObject json = data.json;
                int errno = json.optInt("errno", -1);
                // Only errno 0 counts as success. A missing errno reads as -1 and is recorded in
                // errorCode.
                if(errno == 0) {
                    JSONObject jData = json.optJSONObject("data");
                    JSONArray friendArr = jData.optJSONArray("all");
                    // self holds the current user's score and rank. They are copied onto the page
                    // after parsing.
                    JSONObject self = jData.optJSONObject("self");
                    selfScore = self.optString("score");
                    selfRank = self.optString("rank");
                    CommonUtils.formatFriendList(control.activity, friendArr, 2L);
                    jData.remove("data");
                    // The formatted friend array is stored back into the data object under the key
                    // data.
                    jData.put("data", friendArr);
                }else{
                    errorCode = errno;
                }
            } catch (Exception ex) {
                SocialLog.error("TopFriendListActivity", "", ex);
                failed = true;
            }
            LogUtil2.debug("SocialModule.", "TopFriendListActivity", "after nick convert: ", data.json);
        }
        // The parser reads data.getPayload(). A null result is treated by onPostExecute as a
        // failed load.
        FriendPage page = FriendListParser.parse(control.activity.getApplicationContext(), data.getPayload());
        if (page != null) {
            page.selfScore = selfScore;
            page.selfRank = selfRank;
        }
        return page;
    }

    @Override
    protected final FriendPage doInBackground(Void... params) {
        return loadGlobalPage();
    }

    @Override
    protected final void onPostExecute(FriendPage page) {
    	// The login hint's text view gets a message saying the login has expired and the game must
    	// be logged into again. The rank bar is hidden.
    	if(4001 == errorCode){
            TextView tv = (TextView) control.worldLoginHint.findViewById(20000020);
            if (tv != null) {
                tv.setText("您的登录已经过期，请重新登录游戏。");
            }
            if (control.worldLoadingView != null) {
            	control.worldLoadingView.stopLoading();
            }
            control.worldLoginHint.setVisibility(View.VISIBLE);
            control.worldRankBar.setVisibility(View.GONE);
            control.worldLoading = false;
        }  else if (page == null) {
            // A footer-triggered load reports the failure on the footer. Otherwise, the network
            // state and the failed flag choose between the reset toast and the error view.
            if (showFooter) {
            	control.updateWorldFooter(true, false);
            } else if (CommonUtils.isNetworkConnected(control.activity) && !failed) {
                if (control.worldLoadingView != null) {
                	control.worldLoadingView.stopLoading();
                }
                control.worldRankBar.setVisibility(View.GONE);
                ToastUtil.showToast(control.activity, "排行榜已清零，请稍候查看查看更新榜单～", Toast.LENGTH_LONG);
            } else {
                LogUtil2.debug("SocialModule.", "TopFriendListActivity", "net work inavailable return");
                if (control.worldLoadingView != null) {
                	control.worldLoadingView.stopLoading();
                }
                control.worldLoadingView.showError();
                control.worldRankBar.setVisibility(View.GONE);
            }
            control.worldLoading = false;
        } else {
            // A page shorter than the 20 requested is treated as the end of the list. For example,
            // 13 rows calls markWorldLoaded.
            if (page.count < 20) {
            	FriendRankControl.markWorldLoaded(control);
            }
            // rankTimeCode adds up the global rows received. MoreClickListener refuses further
            // loads once it reaches 100, for example after five full pages of 20.
            control.rankTimeCode += page.count;
            // The self rank is taken only while friendRank is still empty. The server rank is
            // stored plus one, so 0 becomes 1. If it is not a number, the raw string is kept.
            if (control.friendRank.equals("")) {
                control.friendRankState = page.selfScore;
                control.friendRank = page.selfRank;
                try {
                    int ex = Integer.parseInt(page.selfRank);
                    control.friendRank = Integer.toString(ex + 1);
                } catch (Throwable ignore) {
                    SocialLog.error("TopFriendListActivity", "", ignore);
                }

            }
            FriendRankControl.appendWorldRank(control, page.items);
            control.worldRankBar.setVisibility(View.VISIBLE);
            if (page.items != null && page.items.size() > 0) {
                FriendRankControl.onEmptyHook();
            }
            if (showFooter) {
            	control.updateWorldFooter(false, false);
            } else if (control.worldLoadingView != null) {
            	control.worldLoadingView.stopLoading();
            }
            // When the world list is finished, the footer is reset to its idle state, even for a
            // load started from the full-screen view.
            if (control.worldLoaded) {
            	control.updateWorldFooter(false, false);
            }
            control.worldLoading = false;
        }
    }
}
