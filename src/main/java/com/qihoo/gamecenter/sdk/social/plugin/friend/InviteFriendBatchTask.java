/*
 * Sends a friend invitation through the social API and, when the server's reply asks for it, an
 * SMS to the invitee from the device. execute replies at once with a "network invalid" error when
 * offline; otherwise an AsyncTask runs inviteFriend through LoginRetryHelper.requestString and
 * delivers its string or a 400 error. inviteFriend resolves the invitee's number from an MD5
 * extra, then calls the uid-based invite endpoint when a "qid" extra is present and the
 * phone-based one otherwise. On a successful reply it marks the contact as invited in
 * ContactsDatabase and, if requested, calls sendSms, which sends the text and records each sent
 * part in the SMS provider. desKey is written just before each request and read when the reply is
 * checked.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteMsgFetcher;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper.StringSupplier;
import com.qihoo.gamecenter.sdk.social.plugin.util.PrivacySetter;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class InviteFriendBatchTask
  implements ActionDispatcher.Executable
{
  /**
   * Fresh random hex key per request; checkRelationshipResult receives the same value used in
   * buildSignedUrl so the reply matching that URL can be decoded.
   */
  private String desKey;
  Context context;

  public InviteFriendBatchTask(Context context)
  {
    this.context = context;
  }

  // Stores a copy of the sent message in the sent box (type 2).
  private void saveSmsToProvider(String address, String body)
  {
    try
    {
      ContentValues values = new ContentValues();
      // The timestamp is epoch milliseconds and read=1 stores the entry as already read.
      values.put("date", Long.valueOf(System.currentTimeMillis()));
      values.put("read", Integer.valueOf(1));
      values.put("type", Integer.valueOf(2));
      values.put("address", address);
      values.put("body", body);
      this.context.getContentResolver().insert(Uri.parse("content://sms"), values);
      return;
    }
    catch (Exception exception)
    {
      // Insert failures are only logged, so the caller's send is neither undone nor reported as
      // failed.
      SocialLog.error("Plugin.InviteFriendBatchTask", "", exception);
    }
  }

  /**
   * Returns true only after the text has been handed to SmsManager; it returns false when the SIM
   * is not ready, when the converted message or the phone is empty, or when any step throws.
   */
  private boolean sendSms(String message, String phone, final String nickname)
  {
    try {
      int simState = ((TelephonyManager)this.context.getSystemService("phone")).getSimState();
      // Without a ready SIM no SMS can go out, so the method stops before building the message.
      if (simState != TelephonyManager.SIM_STATE_READY) {
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sendSms simState = " + simState);
        return false;
      }
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sendSms message = ", message);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sendSms strphone = ", phone);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nickname = ", nickname);
      String nickPrefix = "";
      if (!TextUtils.isEmpty(nickname)) {
        PrivacySetter.getInstance();
        // The nickname is prefixed only with the user's privacy consent; for example nickname
        // "Tom" with consent gives the prefix "Tom，", and without consent the prefix stays empty.
        if (PrivacySetter.isInviteNickAgreed(this.context))
          nickPrefix = nickname + "，";
      }
      // The final text comes from InviteMsgFetcher using the phone, the "sms" extra and the
      // prefix; an empty result blocks the send below.
      String convertedMessage = InviteMsgFetcher.fetchMsg(this.context, phone, message, nickPrefix);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "converted message = ", convertedMessage);
      if ((!TextUtils.isEmpty(convertedMessage)) && (!TextUtils.isEmpty(phone))) {
        SmsManager smsManager = SmsManager.getDefault();
        // One immutable broadcast intent with an empty Intent serves as the sent notice for every
        // part, and no delivery intent is requested.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // 70 characters is the single-SMS limit for UCS-2 text such as Chinese; a longer text, say
        // 100 characters, is split by divideMessage, and each part is sent and saved as its own
        // message.
        if (convertedMessage.length() > 70) {
          Iterator partIterator = smsManager.divideMessage(convertedMessage).iterator();

          while (partIterator.hasNext()) {
            String part = (String)partIterator.next();
            smsManager.sendTextMessage(phone, null, part, sentIntent, null);
            saveSmsToProvider(phone, part);
          }
        }
        else {
          smsManager.sendTextMessage(phone, null, convertedMessage, sentIntent, null);
          saveSmsToProvider(phone, convertedMessage);
        }
        return true;
      }
    }
    catch (Exception exception) {
      SocialLog.debug("Plugin.InviteFriendBatchTask", "sendSms error = " + exception.getLocalizedMessage());
    }
    return false;
  }

  /**
   * Returns a JSON string: an error JSON for a missing phone or a failed request, otherwise the
   * payload from checkRelationshipResult, whose parsed JSON may have gained an "errmsg" of "sms
   * send failed".
   */
  final String inviteFriend(Intent request)
  {
    String phoneMd5 = request.getStringExtra("phone");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "phoneMd5 = " + phoneMd5);
    String phone;
    if (!TextUtils.isEmpty(phoneMd5)) {
      // the extra carries the phone's MD5; resolve it to the number
      phone = CommonUtils.getPhoneFromMd5OnlyCache(this.context, phoneMd5);
      if (TextUtils.isEmpty(phone))
        phone = CommonUtils.getPhoneFromMd5NoCache(this.context, phoneMd5);
    } else {
      // When the extra is empty, phone stays empty or null, so the check below returns "sdk params
      // invalid".
      phone = phoneMd5;
    }
    String sms = request.getStringExtra("sms");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "phone = " + phone);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sms = " + sms);
    if (TextUtils.isEmpty(phone)) {
      String result = CommonUtils.buildErrorJson(400, "sdk params invalid");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
      return result;
    }
    String nickName = request.getStringExtra("nick_name");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nickName = ", nickName);
    String qid = request.getStringExtra("qid");
    String appKey = AppKeyUtil.getAppKey(this.context, request);
    String source = request.getStringExtra("source");
    String nonce = CommonUtils.generateUuid();
    // uid is read from the same "qid" extra as qid, so the invite targets the account named there.
    String uid = request.getStringExtra("qid");
    String accessToken = CurrentUser.getSecondaryExtra();
    String from = request.getStringExtra("from");
    // Requests without a "from" extra are reported as coming from "sdk".
    if (TextUtils.isEmpty(from))
      from = "sdk";
    PrivacySetter.getInstance();
    String smsStat;
    // smsstat reports the same consent that decides the nickname prefix in sendSms: "1" when
    // given, "2" otherwise.
    if (PrivacySetter.isInviteNickAgreed(this.context)) {
      smsStat = "1";
    } else {
      smsStat = "2";
    }
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "smstat = ", smsStat);
    String suggestType = request.getStringExtra("type");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "qid = " + qid);
    // A non-empty qid selects the uid-based invite endpoint; otherwise the phone-based endpoint
    // further down is used.
    if (!TextUtils.isEmpty(qid)) {
      ArrayList params = new ArrayList();
      params.add(new LoginUtils.ParamPair("appid", appKey));
      params.add(new LoginUtils.ParamPair("nonce", nonce));
      // source is added only when non-empty, so an absent extra leaves it out of the URL.
      if (!TextUtils.isEmpty(source))
        params.add(new LoginUtils.ParamPair("source", source));
      ArrayList signedParams = new ArrayList();
      signedParams.add(new LoginUtils.ParamPair("from", from));
      signedParams.add(new LoginUtils.ParamPair("uid", uid));
      signedParams.add(new LoginUtils.ParamPair("access_token", accessToken));
      if (!TextUtils.isEmpty(suggestType))
        signedParams.add(new LoginUtils.ParamPair("suggesttype", suggestType));
      signedParams.add(new LoginUtils.ParamPair("smsstat", smsStat));
      this.desKey = CommonUtils.generateRandomHex();
      String url = CommonUtils.buildSignedUrl("http://social-api.example/9/friend/invite?", params, signedParams, signedParams, this.desKey);
      String response = ServerAgentWrap.fetchByUrl(this.context, url);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "qid is not empty");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "appid=" + appKey);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "source=" + source);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nonce=" + nonce);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "uid=" + uid);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "suggesttype" + suggestType);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "url=" + url);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "result=" + response);
      // A null ResponseData ends in the 400 "http request exception" below; a non-null one is
      // returned as its payload whether or not the invite succeeded.
      ResponseData responseData = CommonUtils.checkRelationshipResult("Plugin.InviteFriendBatchTask", this.context, response, this.desKey, url);
      if (responseData != null && responseData.json != null)
        try {
          JSONObject json = responseData.json;
          JSONObject data = json.optJSONObject("data");
          // Success requires errno 0 (a missing errno reads as -1) and data.status "1"; if "data"
          // is absent the resulting exception is swallowed by the empty catch and the payload is
          // returned unchanged.
          if ((json.optInt("errno", -1) == 0) && ("1".equals(data.optString("status")))) {
            // The uid is recorded as invited ("1") with the current timestamp before any SMS
            // attempt, so a failed SMS still leaves the contact marked.
            ContactsDatabase.getInstance(this.context).updateContact(uid, "", "", "1", CommonUtils.getCurrentTimestamp(), appKey);
            // A failed SMS leaves errno as the server sent it and only adds "errmsg" to the parsed
            // JSON.
            if ("1".equals(data.optString("sendsms")) && (!sendSms(sms, phone, nickName)))
              json.put("errmsg", "sms send failed");
          }
        }
        catch (Exception exception) {
        }
      if (responseData == null)
        return CommonUtils.buildErrorJson(400, "http request exception");
      return responseData.getPayload();
    }
    ArrayList params = new ArrayList();
    if (TextUtils.isEmpty(phone)) {
      String result = CommonUtils.buildErrorJson(400, "invite friend failed");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
      return result;
    }
    params.add(new LoginUtils.ParamPair("appid", appKey));
    params.add(new LoginUtils.ParamPair("nonce", nonce));
    if (!TextUtils.isEmpty(source))
      params.add(new LoginUtils.ParamPair("source", source));
    ArrayList signedParams = new ArrayList();
    signedParams.add(new LoginUtils.ParamPair("from", from));
    // The server receives the MD5 value from the extra, not the resolved number; the number is
    // used only for the SMS and the local contact record.
    signedParams.add(new LoginUtils.ParamPair("phone", phoneMd5));
    signedParams.add(new LoginUtils.ParamPair("access_token", accessToken));
    signedParams.add(new LoginUtils.ParamPair("smsstat", smsStat));
    this.desKey = CommonUtils.generateRandomHex();
    String url = CommonUtils.buildSignedUrl("http://social-api.example/9/friend/phoneinvite?", params, signedParams, signedParams, this.desKey);
    String response = ServerAgentWrap.fetchByUrl(this.context, url);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "qid is empty");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "appid=" + appKey);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "source=" + source);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nonce=" + nonce);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "phone=" + phoneMd5);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "url=" + url);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "result=" + response);
    ResponseData responseData = CommonUtils.checkRelationshipResult("Plugin.InviteFriendBatchTask", this.context, response, this.desKey, url);
    if (responseData != null && responseData.json != null)
      try {
        JSONObject json = responseData.json;
        JSONObject data = json.optJSONObject("data");
        if ((json.optInt("errno", -1) == 0) && ("1".equals(data.optString("status")))) {
          // In this branch the SMS is attempted before the contact update, and the contact is
          // keyed by phone number with an empty uid.
          if ("1".equals(data.optString("sendsms")) && (!sendSms(sms, phone, nickName))) {
            json.put("errmsg", "sms send failed");
          }
          ContactsDatabase.getInstance(this.context).updateContact("", phone, "", "1", CommonUtils.getCurrentTimestamp(), appKey);
        }
      } catch (Exception exception) {
      }
    if (responseData == null)
      return CommonUtils.buildErrorJson(400, "http request exception");
    return responseData.getPayload();
  }

  @Override
  public final void execute(Context context, final Intent request, final IDispatcherCallback callback)
  {
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "begin InviteFriendBatchTask... ");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sdkVersion = " + AppKeyUtil.getSdkVersion(request));
    // When offline the callback is answered synchronously with a 400 error and no background task
    // starts.
    if (!CommonUtils.checkNetworkConnected(context, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected))) {
      String result = CommonUtils.buildErrorJson(400, "network invalid");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
      callback.onFinished(result);
    }
    else
    {
      AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
      {
        @Override
        protected final String doInBackground(Void[] params)
        {
          StringSupplier inviteCall = new StringSupplier()
          {
            @Override
            public final String get()
            {
              return InviteFriendBatchTask.this.inviteFriend(request);
            }
          };
          // LoginRetryHelper invokes inviteFriend through the supplier, and its returned string,
          // possibly null, becomes the task result.
          return LoginRetryHelper.requestString(InviteFriendBatchTask.this.context, inviteCall);
        }

        @Override
        protected final void onPostExecute(String result)
        {
          // With no callback the result is discarded; a null result is replaced by the 400 "http
          // request exception" error.
          if (callback != null)
            if (result == null) {
              String error = CommonUtils.buildErrorJson(400, "http request exception");
              LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + error);
              callback.onFinished(error);
            }
            else
            {
              LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + result);
              callback.onFinished(result);
            }
        }
      };
      task.execute(new Void[0]);
    }
  }
}
