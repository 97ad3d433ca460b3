/*
 * Loads one page of the friend ranking in the background. LoginRetryHelper calls fetchRank through
 * a TopRankDataProvider, and fetchRank builds a signed request starting at control.friendCount.
 * The endpoint depends on whether platform friends are wanted. The response is saved to contacts
 * and its friend array is formatted. The JSON is written back to raw text and parsed into a
 * FriendPage carrying the reset countdown. onPostExecute updates the shared FriendRankControl on
 * the UI thread, much like the global loader, but records the countdown instead of rank counters.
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

final class TopRankTask extends AsyncTask<Void, Void, FriendPage> {
    final FriendRankControl control;
    /**
     * Random hex value used to sign the request. It is passed with the response to
     * checkRelationshipResult.
     */
    String sign;
    /**
     * Non-zero errno from the response. A value of 4001 selects the expired-login branch.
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

    TopRankTask(FriendRankControl control, boolean showFooter) {
        sign = "";
        errorCode = 0;
        failed = false;

        this.control = control;
        this.showFooter = showFooter;
    }

    // Builds the signed friend rank request and fetches its response
    static ResponseData fetchRank(TopRankTask task) {
        // The fetch_platform_friends extra, false by default, chooses between the platform friend
        // endpoint and the in-app one.
        String url = task.control.intent.getBooleanExtra("fetch_platform_friends", false) ? "http://api.rank.example/9/rank/get?" : "http://api.rank.example/9/rank/getapp?";

        String appid = AppKeyUtil.getAppKey(task.control.activity, task.control.intent);

        List<LoginUtils.ParamPair> params = new ArrayList<LoginUtils.ParamPair>();
        params.add(new LoginUtils.ParamPair("appid", appid));
        // The paging offset is the number of friend rows already held, and count is fixed at 20.
        params.add(new LoginUtils.ParamPair("start", String.valueOf(task.control.friendCount)));
        params.add(new LoginUtils.ParamPair("count", String.valueOf(20)));
        params.add(new LoginUtils.ParamPair("nonce", CommonUtils.generateUuid()));
        // A fresh sign value is made for each request and kept on the task for the result check.
        task.sign = CommonUtils.generateRandomHex();
        url = CommonUtils.buildSignedUrl(url, params, null, null, task.sign);

        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "loadData start = " + task.control.friendCount);
        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "loadData count = " + 20);
        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "appid = " + appid);
        LogUtil2.debug("SocialModule.", "TopFriendListActivity", "loadData url = " + url);
        String res = ServerAgentWrap.fetchByUrl(task.control.activity, url);

        return CommonUtils.checkRelationshipResult("TopFriendListActivity", task.control.activity, res, task.sign, url);
    }

    /**
     * Runs on the background thread. Returns null for empty raw text. Otherwise returns the parsed
     * page with its countdown, or null if the parser yields nothing.
     */
    private FriendPage loadFriendPage() {
        // friendLoading is raised before the request, and every onPostExecute branch clears it.
        control.friendLoading = true;
        TopRankDataProvider provider = new TopRankDataProvider(this);
        ResponseData rd = LoginRetryHelper.requestParsedResult(control.activity, provider);
        if (TextUtils.isEmpty(rd.raw)) {
            return null;
        } else {
            String reset = "";
            if (rd != null && rd.json != null) {
                LogUtil2.debug("SocialModule.", "TopFriendListActivity", "loadData res: " + rd.raw);
                try {
                    String appid = AppKeyUtil.getAppKey(control.activity, control.intent);
                    // Saving contacts is best effort. Any exception is swallowed so the page still
                    // loads.
                    FriendListFetcher.saveFriendContacts(control.activity, FriendRankControl.extractAllData(rd.text), appid);
                } catch (Exception ignore) {
                }

                try {
                    JSONObject json = rd.json;
                    int errno = json.optInt("errno", -1);
                    // Only errno 0 counts as success. A missing errno reads as -1 and is stored in
                    // errorCode.
                    if(errno == 0) {
                        JSONObject jData = json.optJSONObject("data");
                        // The countdown ends up on the page and then in control.rankResetInfo.
                        reset = jData.optString("countdown");
                        JSONArray friendArr = jData.optJSONArray("all");
                        CommonUtils.formatFriendList(control.activity, friendArr, 2L);
                        jData.remove("data");
                        jData.put("data", friendArr);
                        // The rewritten JSON is serialised back into raw, and raw is what the
                        // parser reads.
                        rd.raw = json.toString();
                    }else{
                           errorCode = errno;
                    }
                } catch (Exception ex) {
                    SocialLog.error("TopFriendListActivity", "", ex);
                    failed = true;
                }
                LogUtil2.debug("SocialModule.", "TopFriendListActivity", "after nick convert: " + rd.raw);
            }
            FriendPage page = FriendListParser.parse(control.activity.getApplicationContext(), rd.raw);
            if (page != null) {
                page.countdown = reset;
            }
            return page;
        }
    }

    @Override
    protected final FriendPage doInBackground(Void... params) {
        return loadFriendPage();
    }

    @Override
    protected final void onPostExecute(FriendPage page) {
        // The login hint's text view gets the expired-login message and the friend rank bar is
        // hidden.
        if(4001 == errorCode){
            TextView tv = (TextView) control.friendLoginHint.findViewById(10000020);
            if (tv != null) {
                tv.setText("您的登录已经过期，请重新登录游戏。");
            }
            if (control.friendLoadingView != null) {
                control.friendLoadingView.stopLoading();
            }
            control.friendLoginHint.setVisibility(View.VISIBLE);
            control.friendRankBar.setVisibility(View.GONE);
            control.friendLoading = false;
        } else  if (page == null) {
            // A footer-triggered load reports the failure on the footer. Otherwise, the network
            // state and the failed flag choose between the reset toast and the error view.
            if (showFooter) {
            	FriendRankControl.updateFriendFooter(control, true, false);
            } else if (CommonUtils.isNetworkConnected(control.activity) && !failed) {
                if (control.friendLoadingView != null) {
                	control.friendLoadingView.stopLoading();
                }
            	control.friendRankBar.setVisibility(View.GONE);
                ToastUtil.showToast(control.activity, "排行榜已清零，请稍候查看查看更新榜单～", Toast.LENGTH_LONG);
            } else {
                LogUtil2.debug("SocialModule.", "TopFriendListActivity", "net work inavailable return");
                if (control.friendLoadingView != null) {
                	control.friendLoadingView.stopLoading();
                }
                control.friendLoadingView.showError();
                control.friendRankBar.setVisibility(View.GONE);
            }
            control.friendLoading = false;
        } else {
            // A page shorter than the 20 requested is treated as the end of the list. For example,
            // 7 rows calls markFriendLoaded.
            if (page.count < 20) {
            	FriendRankControl.markFriendLoaded(control);
            }
            // Each successful page overwrites the reset info with its countdown.
            control.rankResetInfo = page.countdown;
            FriendRankControl.appendFriendRank(control, page.items);
            control.friendRankBar.setVisibility(View.VISIBLE);
            if (page.items != null && page.items.size() > 0) {
                FriendRankControl.onEmptyHook();
            }
            if (showFooter) {
            	FriendRankControl.updateFriendFooter(control, false, false);
            } else if (control.friendLoadingView != null) {
            	control.friendLoadingView.stopLoading();
            }
            // When the friend list is finished, the footer is reset to its idle state, even for a
            // load started from the full-screen view.
            if (control.friendLoaded) {
            	FriendRankControl.updateFriendFooter(control, false, false);
            }
            control.friendLoading = false;
        }
    }
}
