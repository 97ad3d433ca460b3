/*
 * Runs an SMS payment as a dispatcher action. It builds an SmsPayInfo from the launch intent's
 * extras, checks prerequisites, then starts an SmsPayTask whose response callback decides the
 * outcome. Each branch reports one JSON result through finishWithError, including code -2 after
 * the SMS is sent.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.creditcard.SmsPayTask;
import com.qihoo.gamecenter.sdk.pay.sms.CmccSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.sms.SmsPayInfo;

public final class PayModuleHandler implements ActionDispatcher.Executable
{

    /**
     * Builds the result JSON from the code and message with no data and hands it to the callback.
     * A null callback makes the call do nothing, so callers need not check.
     */
    static void finishWithError(IDispatcherCallback callback_, int errno_, String errmsg_)
    {
        if (callback_ != null)
        {
            String resultStr = JsonUtil.buildResultString(errno_, errmsg_, null);
            callback_.onFinished(resultStr);
        }
    }

    @Override
    public final void execute(final Context context_, Intent launchIntent_, final IDispatcherCallback callback_)
    {
        final SmsPayInfo info = new SmsPayInfo(launchIntent_.getExtras());
        if (CmccSmsPayUtil.checkPayPrerequisites(context_, launchIntent_, info, true))
        {
            SmsPayTask task = new SmsPayTask(context_, new HttpAsyncTask.ResponseCallback()
            {
                @Override
                public final void onResponse(int errno_, String errmsg_, Object data_)
                {
                    // The cast runs before errno is checked, so data_ must be an SmsPayResult or
                    // null even when the request failed.
                    SmsPayTask.SmsPayResult result = (SmsPayTask.SmsPayResult) data_;
                    // Any nonzero errno is shown as the not-connected toast and reported as code 1
                    // with the task's own message.
                    if (errno_ != 0)
                    {
                        ToastUtil.showToast(context_,
                                PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected), 0);
                        finishWithError(callback_, 1, errmsg_);
                    }
                    else
                    {
                    	// On success, cpParam is copied into info before sendSms, then -2 is
                    	// reported with the proceeding text rather than 0. The return keeps the
                    	// pay-fail report below from also running.
                    	if(result != null && result.isSuccess()){
                    		info.extraData = result.cpParam;
                    		info.sendSms();
                    		finishWithError(callback_, -2,
                    				PaymentStrings.getString(PaymentStrings.StringKey.pay_proceeding));
                    		return;
                    	}
                    	finishWithError(callback_, 1, PaymentStrings.getString(PaymentStrings.StringKey.pay_fail));
                    }
                }
            }, launchIntent_);
            // The command from info is the task's only argument, and the outcome is reported only
            // from onResponse.
            task.execute(new String[]{info.getCommand()});
        }
        else
        {
            finishWithError(callback_, 1, PaymentStrings.getString(PaymentStrings.StringKey.pay_fail));
        }
    }
}
