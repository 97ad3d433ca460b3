/*
 * Drives a two-step phone binding screen inside an Activity. onAction swaps the shared container
 * between a phone-number view and an SMS-code view, resets either one, or finishes the Activity
 * with a JSON result. The views call back into onAction as the BindStepListener. Both views are
 * created lazily, from the style and orientation read from the launching Intent. Callers must set
 * container, and progress if it is wanted, before the first onAction that shows a view. style must
 * also be set by then, because each view reads it once, at creation.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.BindStepListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogLandscape;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPayPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BindPhoneManager implements BindStepListener {
    public ResizeRelativeLayout rootLayout;
    public Activity activity;
    /**
     * Host for whichever step view is showing; onAction empties it before adding the next one, so
     * only one step is visible at a time.
     */
    public LinearLayout container;
    public VerifyPhoneNumberDialog phoneDialog;
    public VerifySMSCodeDialog smsDialog;
    public VerifyProgress progress;
    private int lastAction = 0;
    private boolean landscape;
    private Intent intent;
    private boolean fromLogin = false;
    /**
     * Picks the view variants. 3 gives the full phone view, landscape or portrait. 2 gives the pay
     * popup views. Any other value gives the plain popup phone view. For the SMS step only 2
     * differs from the rest.
     */
    public int style = 3;
    public String insdkVersion;

    /**
     * The context must be an Activity, and for codes 7 and 8 also an ActivityCallback.
     * screen_orientation defaults to true, so a missing extra yields the landscape phone view
     * under style 3.
     */
    public BindPhoneManager(Context context, Intent intent) {
        activity = (Activity) context;
        this.intent = intent;
        this.intent = intent;
        insdkVersion = this.intent.getStringExtra("insdk_version");
        fromLogin = intent.getBooleanExtra("is_from_login", false);
        landscape = this.intent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * Hides the keyboard, then acts by code. 1 behaves as 2. 2 and 4 show the phone or SMS step. 3
     * and 5 reset that step if it was built. 7 reports an error and finishes. 8 reports completion
     * and finishes. Unknown codes only update lastAction.
     */
    @Override // com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.BindStepListener
    public final void onAction(int iCode, Map map) {
        LoginUtils.hideKeyboard(activity);
        switch (iCode) {
            case 1:
                onAction(2, null);
                break;
            case 2:
                if (phoneDialog == null) {
                    createPhoneDialog();
                }
                // Once built, a view is reused on later visits; clearing first makes the new step
                // replace the old one rather than stack under it.
                container.removeAllViews();
                container.addView(phoneDialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                phoneDialog.onShow();
                break;
            case 3:
                if (phoneDialog != null) {
                    phoneDialog.reset();
                    break;
                }
                break;
            case 4:
                if (smsDialog == null) {
                    createSmsDialog();
                }
                container.removeAllViews();
                container.addView(smsDialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The map from the caller is handed to the SMS step unchanged.
                smsDialog.onShow(map);
                break;
            case 5:
                if (smsDialog != null) {
                    smsDialog.reset();
                    break;
                }
                break;
            default:
                break;
            case 7:
                // Clears the stored per-user boolean before reporting the failure.
                PluginPrefs.saveBoolean(activity, CurrentUser.getUserId(),
                        false);

                ActivityCallback callback = (ActivityCallback) activity;
                String json = null;
                // With a map, errno must be a numeric string: errno "400" with errmsg "x" gives an
                // error JSON with code 400 and message "x". A null map is reported as code 400
                // with "http request exception".
                if (map != null) {
                    String errno = (String) map.get("errno");
                    String errmsg = (String) map.get("errmsg");
                    int code = Integer.valueOf(errno).intValue();
                    json = LoginUtils.buildErrorJson(code, errmsg);
                } else {
                    json = LoginUtils.buildErrorJson(400, "http request exception");
                }
                // Whichever views were built are released before the callback runs and the
                // Activity finishes.
                if (phoneDialog != null) {
                    phoneDialog.release();
                }
                if (smsDialog != null) {
                    smsDialog.release();
                }

                callback.execCallback(json.toString());
                activity.finish();
                break;
            case 8:
                // If the user's headshot choice is already recorded as refused or allowed, the
                // callback gets null. Otherwise it gets {"modify_headshot": fromLogin}, or null if
                // the JSON cannot be built.
                boolean isNoPic = ProfileUtils.isHeadshotRefused(activity, CurrentUser.getUserId());
                boolean isPicAgree = ProfileUtils.isHeadshotAllowed(activity, CurrentUser.getUserId());
                ActivityCallback callback2 = (ActivityCallback) activity;
                if (isNoPic || isPicAgree) {
                    callback2.execCallback(null);
                } else {
                    JSONObject tmpObj = new JSONObject();
                    try {
                        tmpObj.put("modify_headshot", fromLogin);
                        callback2.execCallback(tmpObj.toString());
                    } catch (JSONException e) {
                        ErrorReporter.error("BindPhoneManager", "contruct modify headshot json object " + e.getLocalizedMessage());
                        callback2.execCallback(null);
                    }
                }
                activity.finish();
                break;
        }
        lastAction = iCode;
    }

    public final void createPhoneDialog() {
        // Orientation only matters under style 3; for example, style 2 in landscape still gets the
        // pay popup.
        if (landscape && style == 3) {
            phoneDialog = new VerifyPhoneNumberDialogLandscape(activity, insdkVersion, intent, this);
        } else if (style == 3) {
            phoneDialog = new VerifyPhoneNumberDialog(activity, insdkVersion, intent, this);
        } else if (style == 2){
            phoneDialog = new VerifyPhoneNumberDialogPayPopup(activity, insdkVersion, intent, this);
        } else {
            phoneDialog = new VerifyPhoneNumberDialogPopup(activity, insdkVersion, intent, this);
        }
        // The view keeps whatever progress reference exists at creation, which may be null if it
        // is assigned later.
        phoneDialog.setVerifyProgress(progress);
        phoneDialog.setTipText(PaymentStrings.getString(PaymentStrings.StringKey.bind_phone_comment2));
    }

    public final void createSmsDialog() {
        // Only style 2 has its own SMS view; style 3 and every other value share
        // VerifySMSCodeDialog.
        if (style == 2) {
            smsDialog = new VerifySMSCodeDialogPopup(activity, insdkVersion, intent, this);
        } else {
            smsDialog = new VerifySMSCodeDialog(activity, insdkVersion, intent, this);
        }
        smsDialog.setVerifyProgress(progress);
    }
}
