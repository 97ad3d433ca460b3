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
  private String desKey;
  Context context;

  public InviteFriendBatchTask(Context paramContext)
  {
    this.context = paramContext;
  }

  // Stores a copy of the sent message in the sent box (type 2).
  private void saveSmsToProvider(String paramString1, String paramString2)
  {
    try
    {
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("date", Long.valueOf(System.currentTimeMillis()));
      localContentValues.put("read", Integer.valueOf(1));
      localContentValues.put("type", Integer.valueOf(2));
      localContentValues.put("address", paramString1);
      localContentValues.put("body", paramString2);
      this.context.getContentResolver().insert(Uri.parse("content://sms"), localContentValues);
      return;
    }
    catch (Exception localException)
    {
      SocialLog.error("Plugin.InviteFriendBatchTask", "", localException);
    }
  }

  private boolean sendSms(String paramString1, String paramString2, final String paramString3)
  {
    try {
      int simState = ((TelephonyManager)this.context.getSystemService("phone")).getSimState();
      // 5: SIM ready
      if (simState != 5) {
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sendSms simState = " + simState);
        return false;
      }
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sendSms message = ", paramString1);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sendSms strphone = ", paramString2);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nickname = ", paramString3);
      String str = "";
      if (!TextUtils.isEmpty(paramString3)) {
        PrivacySetter.getInstance();
        if (PrivacySetter.isInviteNickAgreed(this.context))
          str = paramString3 + "，";
      }
      String str1 = InviteMsgFetcher.fetchMsg(this.context, paramString2, paramString1, str);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "converted message = ", str1);
      if ((!TextUtils.isEmpty(str1)) && (!TextUtils.isEmpty(paramString2))) {
        SmsManager localSmsManager = SmsManager.getDefault();
        Intent localIntent = new Intent();
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context, 0, localIntent, PendingIntent.FLAG_IMMUTABLE);
        if (str1.length() > 70) {
          ArrayList localArrayList = localSmsManager.divideMessage(str1);
          Iterator localIterator = localArrayList.iterator();

          while (localIterator.hasNext()) {
            String str2 = (String)localIterator.next();
            localSmsManager.sendTextMessage(paramString2, null, str2, localPendingIntent, null);
            saveSmsToProvider(paramString2, str2);
          }
        }
        else {
          localSmsManager.sendTextMessage(paramString2, null, str1, localPendingIntent, null);
          saveSmsToProvider(paramString2, str1);
        }
        return true;
      }
    }
    catch (Exception localException) {
      SocialLog.debug("Plugin.InviteFriendBatchTask", "sendSms error = " + localException.getLocalizedMessage());
    }
    return false;
  }

  final String inviteFriend(Intent paramIntent)
  {
    String str1 = paramIntent.getStringExtra("phone");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "phoneMd5 = " + str1);
    String str2;
    if (!TextUtils.isEmpty(str1)) {
      // the extra carries the phone's MD5; resolve it to the number
      str2 = CommonUtils.getPhoneFromMd5OnlyCache(this.context, str1);
      if (TextUtils.isEmpty(str2))
        str2 = CommonUtils.getPhoneFromMd5NoCache(this.context, str1);
    } else {
      str2 = str1;
    }
    String str4 = paramIntent.getStringExtra("sms");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "phone = " + str2);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sms = " + str4);
    if (TextUtils.isEmpty(str2)) {
      String str6 = CommonUtils.buildErrorJson(400, "sdk params invalid");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + str6);
      return str6;
    }
    String str7 = paramIntent.getStringExtra("nick_name");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nickName = ", str7);
    String str8 = paramIntent.getStringExtra("qid");
    String str9 = AppKeyUtil.getAppKey(this.context, paramIntent);
    String str10 = paramIntent.getStringExtra("source");
    String str11 = CommonUtils.generateUuid();
    String str12 = paramIntent.getStringExtra("qid");
    String str13 = CurrentUser.getSecondaryExtra();
    String str14 = paramIntent.getStringExtra("from");
    if (TextUtils.isEmpty(str14))
      str14 = "sdk";
    PrivacySetter.getInstance();
    String str5;
    if (PrivacySetter.isInviteNickAgreed(this.context)) {
      str5 = "1";
    } else {
      str5 = "2";
    }
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "smstat = ", str5);
    String str25 = paramIntent.getStringExtra("type");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "qid = " + str8);
    if (!TextUtils.isEmpty(str8)) {
      ArrayList localArrayList4 = new ArrayList();
      localArrayList4.add(new LoginUtils.ParamPair("appid", str9));
      localArrayList4.add(new LoginUtils.ParamPair("nonce", str11));
      if (!TextUtils.isEmpty(str10))
        localArrayList4.add(new LoginUtils.ParamPair("source", str10));
      ArrayList localArrayList5 = new ArrayList();
      localArrayList5.add(new LoginUtils.ParamPair("from", str14));
      localArrayList5.add(new LoginUtils.ParamPair("uid", str12));
      localArrayList5.add(new LoginUtils.ParamPair("access_token", str13));
      if (!TextUtils.isEmpty(str25))
        localArrayList5.add(new LoginUtils.ParamPair("suggesttype", str25));
      localArrayList5.add(new LoginUtils.ParamPair("smsstat", str5));
      this.desKey = CommonUtils.generateRandomHex();
      String str26 = CommonUtils.buildSignedUrl("http://social-api.example/9/friend/invite?", localArrayList4, localArrayList5, localArrayList5, this.desKey);
      String str27 = ServerAgentWrap.fetchByUrl(this.context, str26);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "qid is not empty");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "appid=" + str9);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "source=" + str10);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nonce=" + str11);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "uid=" + str12);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "suggesttype" + str25);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "url=" + str26);
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "result=" + str27);
      ResponseData localResponseData2 = CommonUtils.checkRelationshipResult("Plugin.InviteFriendBatchTask", this.context, str27, this.desKey, str26);
      if (localResponseData2 != null && localResponseData2.json != null)
        try {
          JSONObject localJSONObject3 = localResponseData2.json;
          JSONObject localJSONObject4 = localJSONObject3.optJSONObject("data");
          if ((localJSONObject3.optInt("errno", -1) == 0) && ("1".equals(localJSONObject4.optString("status")))) {
            ContactsDatabase.getInstance(this.context).updateContact(str12, "", "", "1", CommonUtils.getCurrentTimestamp(), str9);
            if ("1".equals(localJSONObject4.optString("sendsms")) && (!sendSms(str4, str2, str7)))
              localJSONObject3.put("errmsg", "sms send failed");
          }
        }
        catch (Exception localException3) {
        }
      if (localResponseData2 == null)
        return CommonUtils.buildErrorJson(400, "http request exception");
      return localResponseData2.getPayload();
    }
    ArrayList localArrayList1 = new ArrayList();
    if (TextUtils.isEmpty(str2)) {
      String str24 = CommonUtils.buildErrorJson(400, "invite friend failed");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + str24);
      return str24;
    }
    localArrayList1.add(new LoginUtils.ParamPair("appid", str9));
    localArrayList1.add(new LoginUtils.ParamPair("nonce", str11));
    if (!TextUtils.isEmpty(str10))
      localArrayList1.add(new LoginUtils.ParamPair("source", str10));
    ArrayList localArrayList2 = new ArrayList();
    localArrayList2.add(new LoginUtils.ParamPair("from", str14));
    localArrayList2.add(new LoginUtils.ParamPair("phone", str1));
    localArrayList2.add(new LoginUtils.ParamPair("access_token", str13));
    localArrayList2.add(new LoginUtils.ParamPair("smsstat", str5));
    this.desKey = CommonUtils.generateRandomHex();
    String str15 = CommonUtils.buildSignedUrl("http://social-api.example/9/friend/phoneinvite?", localArrayList1, localArrayList2, localArrayList2, this.desKey);
    String str16 = ServerAgentWrap.fetchByUrl(this.context, str15);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "qid is empty");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "appid=" + str9);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "source=" + str10);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "nonce=" + str11);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "phone=" + str1);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "url=" + str15);
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "result=" + str16);
    ResponseData localResponseData1 = CommonUtils.checkRelationshipResult("Plugin.InviteFriendBatchTask", this.context, str16, this.desKey, str15);
    if (localResponseData1 != null && localResponseData1.json != null)
      try {
        JSONObject localJSONObject1 = localResponseData1.json;
        JSONObject localJSONObject2 = localJSONObject1.optJSONObject("data");
        if ((localJSONObject1.optInt("errno", -1) == 0) && ("1".equals(localJSONObject2.optString("status")))) {
          if ("1".equals(localJSONObject2.optString("sendsms")) && (!sendSms(str4, str2, str7))) {
            localJSONObject1.put("errmsg", "sms send failed");
          }
          ContactsDatabase.getInstance(this.context).updateContact("", str2, "", "1", CommonUtils.getCurrentTimestamp(), str9);
        }
      } catch (Exception localException1) {
      }
    if (localResponseData1 == null)
      return CommonUtils.buildErrorJson(400, "http request exception");
    return localResponseData1.getPayload();
  }

  @Override
  public final void execute(Context paramContext, final Intent paramIntent, final IDispatcherCallback callback)
  {
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "begin InviteFriendBatchTask... ");
    LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "sdkVersion = " + AppKeyUtil.getSdkVersion(paramIntent));
    boolean bool = CommonUtils.checkNetworkConnected(paramContext, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected));
    if (!bool) {
      String str = CommonUtils.buildErrorJson(400, "network invalid");
      LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + str);
      callback.onFinished(str);
    }
    else
    {
      AsyncTask<Void, Void, String> localAsyncTask = new AsyncTask<Void, Void, String>()
      {
        @Override
        protected final String doInBackground(Void[] paramArrayOfVoid)
        {
          StringSupplier local1 = new StringSupplier()
          {
            @Override
            public final String get()
            {
              return InviteFriendBatchTask.this.inviteFriend(paramIntent);
            }
          };
          Context localContext = InviteFriendBatchTask.this.context;
          return LoginRetryHelper.requestString(localContext, local1);
        }

        @Override
        protected final void onPostExecute(String paramString)
        {
          String str2 = paramString;
          if (callback != null)
            if (str2 == null) {
              String str3 = CommonUtils.buildErrorJson(400, "http request exception");
              LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + str3);
              callback.onFinished(str3);
            }
            else
            {
              LogUtil2.debug("SocialModule.", "Plugin.InviteFriendBatchTask", "InviteFriendBatchTask result is " + str2);
              callback.onFinished(str2);
            }
        }
      };
      Void[] arrayOfVoid = new Void[0];
      localAsyncTask.execute(arrayOfVoid);
    }
  }
}
