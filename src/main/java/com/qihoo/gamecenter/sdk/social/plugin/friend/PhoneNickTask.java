/*
 * Looks up the phone-book name for a number given as its md5. On a background thread it turns the
 * md5 back into a number with CommonUtils.getPhoneFromMd5 and resolves the display name for it. It
 * then replies {errno:0, data:{phone, nick}} to the callback on the main thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;

import org.json.JSONObject;

/**
 * 按手机号(md5)取通讯录中的名字
 * extras: phone (号码的md5)
 */
public final class PhoneNickTask implements ActionDispatcher.Executable {
    Context context;

    public PhoneNickTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute(Context ctx, final Intent intent, final IDispatcherCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String md5 = intent.getStringExtra("phone");
                String phone = CommonUtils.getPhoneFromMd5(context, md5);
                // An md5 that matches no number gives a 400 error rather than an empty nick.
                if (TextUtils.isEmpty(phone)) {
                    return CommonUtils.buildErrorJson(400, "phone not in contacts");
                }
                try {
                    JSONObject data = new JSONObject();
                    // The reply echoes the md5, not the resolved number.
                    data.put("phone", md5);
                    data.put("nick", CommonUtils.resolveDisplayName(context, null, null, phone, null, false));
                    JSONObject res = new JSONObject();
                    res.put("errno", 0);
                    res.put("errmsg", "ok");
                    res.put("data", data);
                    return res.toString();
                } catch (Exception e) {
                    return CommonUtils.buildErrorJson(400, "phone nick failed");
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (callback != null) {
                    callback.onFinished(result);
                }
            }
        }.execute();
    }
}
