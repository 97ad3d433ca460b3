/*
 * Posts a text, optionally with one picture, to a share endpoint after first checking an account
 * binding. execute saves the context, intent and callback in fields, then runs SinaWeiboBindTask
 * with checkCallback; only a reply with errno 0 and data.status 1 starts the share, and any other
 * reply string, null included, goes to the caller's callback unchanged. The share runs in a
 * background task through LoginRetryHelper.requestString: it signs the request with a fresh
 * desKey, checks the content and picture locally, then either fetches the URL or uploads the file,
 * and decodes the reply with that same key. Local check failures come back as makeResult JSON with
 * negative errno values, and a null outcome becomes a 400 error.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SinaWeiboShareTask implements ActionDispatcher.Executable {
    /**
     * 加密密钥
     */
    String desKey;

    /**
     * intent and callback are stored by execute so that checkCallback and the background task can
     * read them.
     */
    Intent intent;

    IDispatcherCallback callback;

    /**
     * Replaced by the context passed to execute, so the constructor's value only lasts until the
     * first execute.
     */
    Context context;
    /**
     * Upper bound on the picture size: 5 * 1024 * 1024 = 5,242,880 bytes; a file of 5,242,881
     * bytes gets errno -2, one of exactly 5,242,880 passes.
     */
    long maxFileSize = 5 * 1024 * 1024;

    public SinaWeiboShareTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute(
            final Context context,
            final Intent intent,
            final IDispatcherCallback callback) {
        LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "begin SinaWeiboShareTask... ");
        // Fields are set before the bind check starts, because checkCallback and the share task
        // read them rather than the parameters.
        this.context = context;
        this.intent = intent;
        this.callback = callback;
        // Receives the bind check result; it either starts the share and returns early, or falls
        // through to forwarding that result as it is.
        IDispatcherCallback checkCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(String bindsiaResult) {
                LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "check bind res = ", bindsiaResult);
                // A null result skips parsing and is forwarded; a reply that is not valid JSON
                // throws, is logged, and is also forwarded.
                if (bindsiaResult != null) {
                    try {
                        JSONObject json = new JSONObject(bindsiaResult);
                        int errno = json.optInt("errno", -1);
                        if (errno == 0) {//绑定成功
                            JSONObject jd = json.optJSONObject("data");
                            if (jd != null) {
                                // Both errno and status default to -1, so a reply lacking either
                                // field is treated as not bound and forwarded.
                                int status = jd.optInt("status", -1);
                                if (1 == status) {
                                    // Captures this instance so the background code reads the
                                    // fields that execute set.
                                    final SinaWeiboShareTask shareTask = SinaWeiboShareTask.this;
                                    LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "doSinaWeiboShare Entry!");

                                    AsyncTask<Void, Object, String> task = new AsyncTask<Void, Object, String>() {

                                        @Override
                                        protected String doInBackground(Void... params) {
                                            return LoginRetryHelper.requestString(shareTask.context, new LoginRetryHelper.StringSupplier() {
                                                @Override
                                                public String get() {
                                                    // Stays null unless a local check fails or a reply
                                                    // is decoded; null makes onPostExecute report a 400
                                                    // error.
                                                    String result = null;

                                                    List<LoginUtils.ParamPair> getParamList = new ArrayList<LoginUtils.ParamPair>();
                                                    List<LoginUtils.ParamPair> postParamList = new ArrayList<LoginUtils.ParamPair>();
                                                    String appid = AppKeyUtil.getAppKey(shareTask.context, shareTask.intent);
                                                    String nonce = CommonUtils.generateUuid();
                                                    String content = shareTask.intent.getStringExtra("weibo_content");
                                                    String content_pic = shareTask.intent.getStringExtra("weibo_content_pic");
                                                    String accessToken = CurrentUser.getSecondaryExtra();
                                                    getParamList.add(new LoginUtils.ParamPair("appid", appid));
                                                    getParamList.add(new LoginUtils.ParamPair("nonce", nonce));
                                                    postParamList.add(new LoginUtils.ParamPair("content", content));
                                                    postParamList.add(new LoginUtils.ParamPair("access_token", accessToken));
                                                    // The key and signed URL are made before the content
                                                    // checks below, so a request rejected locally still
                                                    // replaces desKey.
                                                    shareTask.desKey = CommonUtils.generateRandomHex();
                                                    String url = CommonUtils.buildSignedUrl(
                                                            "http://api.example/9/sinaweibo/share?",
                                                            getParamList,
                                                            postParamList,
                                                            postParamList,
                                                            shareTask.desKey);

                                                    LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "appid="+appid);
                                                    LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "nonce="+nonce);
                                                    LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "content="+content);
                                                    LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "content_pic="+content_pic);
                                                    LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "url="+url);

                                                    // Empty or missing content gives errno -1 and no
                                                    // request is sent; unlike the picture checks, this
                                                    // result is returned at the end rather than early.
                                                    if(TextUtils.isEmpty(content)){
                                                        result = makeResult(-1, "content is empty");
                                                    }else{
                                                        // Picture checks run only when a path is given, in
                                                        // this order: missing file -4, directory -5, over
                                                        // maxFileSize -2, unsupported extension -3; the
                                                        // first failure is returned without any network
                                                        // call.
                                                        if(!TextUtils.isEmpty(content_pic)) {
                                                            File file = new File(content_pic);
                                                            if(!file.exists()){
                                                                result = makeResult(-4, "file is not exist");
                                                                LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "result="+result);
                                                                return result;
                                                            }
                                                            if(file.isDirectory()){
                                                                result = makeResult(-5, "file is not directory");
                                                                LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "result="+result);
                                                                return result;
                                                            }
                                                            if(file.length() > shareTask.maxFileSize){
                                                                result = makeResult(-2, "file size is too large");
                                                                LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "result="+result);
                                                                return result;
                                                            }

                                                            boolean isOk = false;
                                                            // The extension is taken from the last dot in the
                                                            // whole path and compared without case: "shot.PNG"
                                                            // gives ".PNG" and passes, a path with no dot gives
                                                            // "" and fails, and "/a.b/pic" gives ".b/pic" and
                                                            // fails.
                                                            int dotIndex = content_pic.lastIndexOf(".");
                                                            String fileType = dotIndex < 0 ? "" : content_pic.substring(dotIndex);
                                                            if(".jpeg".equalsIgnoreCase(fileType) || ".jpg".equalsIgnoreCase(fileType)){
                                                                isOk = true;
                                                            }else if(".png".equalsIgnoreCase(fileType)){
                                                                isOk = true;
                                                            }else if(".gif".equalsIgnoreCase(fileType)){
                                                                isOk = true;
                                                            }
                                                            if(!isOk){
                                                                result = makeResult(-3, "file type is error");
                                                                LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "result="+result);
                                                                return result;
                                                            }
                                                        }

                                                        String resString;
                                                        // Without a picture the signed URL is fetched
                                                        // directly; with one, the file is uploaded under the
                                                        // field name picture.
                                                        if (TextUtils.isEmpty(content_pic)) {
                                                            resString = ServerAgentWrap.fetchByUrl(shareTask.context, url);
                                                        } else {
                                                            resString = HttpAgentImpl.getInstance(shareTask.context).postWithKey(url, content_pic, "picture");
                                                            // only a passport reply is decrypted; any other comes back as it is
                                                            if (!TextUtils.isEmpty(resString) && PassportUrl.decryptIfPassportUrl(url, resString) != null)
                                                                resString = PassportUrl.decryptIfPassportUrl(url, resString);
                                                        }
                                                        // Both branches end here, so the reply is decoded
                                                        // with the same desKey that signed the URL.
                                                        result = CommonUtils.decodeResponse(resString, shareTask.desKey);
                                                        LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "result="+result);
                                                    }
                                                    return  result;
                                                }
                                            });
                                        }

                                        @Override
                                        protected void onPostExecute(String result) {
                                            // The result is logged before the callback check, so
                                            // it is logged even when no callback is set.
                                            LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "SinaWeiboShare result is " + result);
                                            if (shareTask.callback != null) {
                                                // A null result from the background work becomes a
                                                // 400 error JSON, so a set callback receives a
                                                // string.
                                                if (result == null) {
                                                    String erroRes = CommonUtils.buildErrorJson(400,
                                                            "http request exception");
                                                    shareTask.callback.onFinished(erroRes);//网络请求异常时直接构造返回400
                                                } else {
                                                    shareTask.callback.onFinished(result);
                                                }
                                            }
                                        }
                                    };
                                    task.execute();
                                    // Returning here keeps the bind result from also being
                                    // forwarded below, so the caller gets only the share result.
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "run error!", e);
                    }
                }
                // Reached for every bind result other than a confirmed binding: the raw result,
                // even null, is passed on as the final answer.
                if (SinaWeiboShareTask.this.callback != null)
                    SinaWeiboShareTask.this.callback.onFinished(bindsiaResult);
            }
        };

        LogUtil2.debug("SocialModule.", "Plugin.SinaWeiboShareTask", "doCheckBindSinaWeibo Entry!");
        // The bind task gets the same context and intent, with checkCallback handed to it as its
        // callback.
        new SinaWeiboBindTask(this.context).execute(context, intent, checkCallback);
    }

    /**
     * Builds the local error reply: errno, errmsg, time in milliseconds and a data object whose
     * status is 0, unlike the status 1 that the success checks look for; e.g. makeResult(-2, "file
     * size is too large") yields errno -2 with data.status 0. If building throws, null is
     * returned, which onPostExecute turns into the 400 error.
     */
    public static String makeResult(int errno, String errmsg){
        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("errno", errno);
            json.put("errmsg", errmsg);
            json.put("time", System.currentTimeMillis());
            JSONObject json1 = new JSONObject();
            json1.put("status", 0);
            json.put("data", json1);
            result = json.toString();
        }catch (Exception e){}
        return result;
    }
}
