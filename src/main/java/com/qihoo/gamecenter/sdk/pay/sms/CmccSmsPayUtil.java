/*
 * Decides whether SMS payment can go ahead by running its checks in a fixed order. It reports the
 * first failing reason as a log entry and, if asked, as a toast.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.explain.PayHelper;

public final class CmccSmsPayUtil {
    /**
     * The message is always logged; the toast appears only when needToast is true.
     */
    private static void showError(Context context, PaymentStrings.StringKey errType,boolean needToast) {
    	if(needToast){
    		ToastUtil.showToast(context, PaymentStrings.getString(errType), Toast.LENGTH_SHORT);
    	}
        LogUtil2.debug("PayModule.", "CmccSmsPayUtil", PaymentStrings.getString(errType));

    }

    /**
     * Returns true only when SMS params are valid, PayHelper accepts the amount, PayConfig allows
     * SMS pay, airplane mode is off and the carrier check passes. A null context, intent or
     * smsPayInfo returns false with no message. Checking stops at the first failure, so at most
     * one message is shown.
     */
    public static boolean checkPayPrerequisites(Context context, Intent intent, SmsPayInfo smsPayInfo,boolean needToast) {
        boolean checkResult = false;
        if (context != null) {
            if (intent != null && smsPayInfo != null) {
                if(!smsPayInfo.isValid()){
                	showError(context, PaymentStrings.StringKey.sms_pay_sms_please_set_params,needToast);
                }else if(!PayHelper.isAmountValid(intent)){
					showError(context,PaymentStrings.StringKey.sms_pay_sms_only_support_fixed_amount,needToast);
				}else if(!PayConfig.isSmsPayEnable()){
					showError(context, PaymentStrings.StringKey.sms_pay_sms_please_add_white,needToast);
				}else if(AppInfo.isAirplaneMode(context)){
					showError(context, PaymentStrings.StringKey.sms_pay_sms_not_work_on_air_mode,needToast);
				}else if(!AppInfo.isCmccOperator(context)){
					showError(context, PaymentStrings.StringKey.sms_pay_sms_only_support_cmcc,needToast);
				}else{
					checkResult = true;
				}

            }
        }
        return checkResult;
    }
}
