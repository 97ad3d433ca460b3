package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

final class SocialStatUtils$1 implements Runnable {
    final Context context;
    final String url;
    final boolean flag;
    final String errorCode;
    final String content;

    SocialStatUtils$1(Context paramContext, String paramString, String paramString2, String paramString3) {
        this.context = paramContext;
        this.url = paramString;
        this.flag = false;
        this.errorCode = paramString2;
        this.content = paramString3;
    }

    @Override
    public final void run() {
        String sdkver = CommonUtils.getSdkVersion();
        String appid = AppInfo.getAppKey(this.context);
        String mid = Md5Util.md5(CommonUtils.getDeviceId(this.context));
        long l = System.currentTimeMillis();
        String api = SocialStatUtils.extractApiFromUrl(this.url,this.flag);
        String part1 = "sdkver=" + sdkver;
        String part2 = "appid=" + appid;
        String part3 = "errcode=" + this.errorCode;
        String part4 = "api=" + api;
        String part5 = "mid=" + mid;
        String part6 = "t=" + String.valueOf(l);
        String urlStr = "https://gc.mobilem.app.example/gamecenter/failedreport?";
        String reportUrl = urlStr + part1 + "&" + part2 + "&" + part3 + "&" + part4 + "&" + part5 + "&" + part6;
        LogUtil2.debug("SocialModule.", "Plugin.SocialStatUtils", "url = ", reportUrl);
        String content1 = this.content == null ? "" : this.content;
        List params = new ArrayList();
        String param = "content";
        NameValuePair pair = new SocialStatUtils.NameValuePairImpl(param,content1);
        params.add(pair);
        String res = ServerAgentWrap.fetchByList(this.context, params, reportUrl);
        LogUtil2.debug("SocialModule.", "Plugin.SocialStatUtils", "res = ", res);
    }

}
