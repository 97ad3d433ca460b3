/*
 * Submits a feedback message. request builds a query string of app key, current user id, and the
 * URL-encoded contact and question (params 0 and 1). It encrypts that string with a freshly
 * generated key and posts the RSA-encoded key as "k" and the ciphertext as "d" in a UTF-8 form
 * body. The same key, held in the inherited resultText field, also goes to postEntityWithKey, and
 * the current user's cookies are attached just before the POST.
 */
package com.qihoo.gamecenter.sdk.support.cservice.feedback;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a user's feedback question with contact info.
 */
public final class FeedbackTask extends BaseTask {

    private HttpExecutor fetcher;
    /**
     * Kept so request can read the app key when the task runs, after construction.
     */
    private Context context2;

    public FeedbackTask(Context context, Intent intent) {
        super(context, intent);
        context2 = context;
        fetcher = HttpExecutor.create(context);
    }

    @Override
    protected String request(String... params) {
        UrlEncodedFormEntity params_v2 = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("app_key=").append(AppInfo.getAppKey(context2));
            builder.append("&user_id=").append(CurrentUser.getUserId());
            // Only contact and question pass through URLEncoder; app_key and user_id are appended
            // exactly as returned.
            builder.append("&contact=").append(URLEncoder.encode(getArg(params, 0)));
            builder.append("&question=").append(URLEncoder.encode(getArg(params, 1)));
            // The key goes into resultText rather than a local because the same value must reach
            // postEntityWithKey below; each call to request replaces it.
            resultText = AppInfo.generateKey();
            String d = EncryptUtil.encrypt(builder.toString(), resultText);
            // The symmetric key itself is sent RSA-encoded under "k", next to the data it
            // encrypted under "d".
            String k = RsaEncryptor.getInstance().encodeUrlSafe(resultText);
            List nvps = new ArrayList();
            nvps.add(new BasicNameValuePair("k", k));
            nvps.add(new BasicNameValuePair("d", d));
            params_v2 = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil2.warn("SupportModule.", "PostFeedbackTask", e.toString());
        }

        String url_v2 = "https://api.gamecenter.example/feedback/add_v2?";
        // Cookies are read from CurrentUser at send time, so a login change between construction
        // and execution is picked up.
        fetcher.cookies = CurrentUser.getCookies();
        return fetcher.postEntityWithKey(url_v2, params_v2, resultText);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((String[]) params);
    }
}
