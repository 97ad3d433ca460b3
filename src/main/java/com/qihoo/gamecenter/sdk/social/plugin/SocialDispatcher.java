/*
 * Routes each function code to a handler. Codes with bit 0x100 go to the login dispatcher, codes
 * with bit 0x400 go to the pay dispatcher when it exists, and the rest map through switch
 * statements to a task or a screen. execute runs actions that answer through a callback, while
 * startOutSDK launches screens from an activity. Login callbacks are wrapped in
 * LoginResultCallback so social state is initialized from the result before the caller sees it.
 * Static fields remember the last screen launched by the switch, which blocks repeat launches of
 * the same code.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.BindPhoneNumberLayer;
import com.qihoo.gamecenter.sdk.login.plugin.layer.PhoneRbcLayer;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.WebViewLayer;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.modules.PayLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.friend.FriendListFetcher;
import com.qihoo.gamecenter.sdk.social.plugin.friend.GetRecommendUserTask;
import com.qihoo.gamecenter.sdk.social.plugin.friend.InviteFriendBatchTask;
import com.qihoo.gamecenter.sdk.social.plugin.friend.InviteFriendTask;
import com.qihoo.gamecenter.sdk.social.plugin.friend.PhoneListFriendInfoTask;
import com.qihoo.gamecenter.sdk.social.plugin.friend.InviteAvailableListTask;
import com.qihoo.gamecenter.sdk.social.plugin.friend.PhoneNickTask;
import com.qihoo.gamecenter.sdk.social.plugin.friend.RankFriendListPlugin;
import com.qihoo.gamecenter.sdk.social.plugin.friend.RankListPlugin;
import com.qihoo.gamecenter.sdk.social.plugin.modules.BindSinaWeiboLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.PromptDlgLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.SingleFriendInfoTask;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.BindPhonePromptLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.prompt.PromptDlgLayer4Pay;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank.TopFriendListLayer;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;
import com.qihoo.gamecenter.sdk.support.action.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.action.CustomerServiceLauncher;
import com.qihoo.gamecenter.sdk.support.action.MessageListTask;
import com.qihoo.gamecenter.sdk.support.action.SystemMessageLauncher;

import java.lang.ref.WeakReference;

/**
 * 按功能码将调用分发到登录、支付或社交模块
 */
public final class SocialDispatcher implements IDispatcher
{
    /**
     * Weak reference to the activity of the last screen accepted by the fallback branch of
     * startOutSDK. It lets the dispatcher see whether that activity is still open without keeping
     * it from being collected.
     */
    private static WeakReference activityRef = new WeakReference(null);
    /**
     * The function code and orientation of that launch. They are read and written together with
     * activityRef under the class lock.
     */
    private static int lastFunctionCode = 0;
    private static int lastOrientation = 2;

    private LoginDispatcher loginDispatcher = null;
    private DispatcherPay payDispatcher = null;

    /**
     * The pay dispatcher is created only when SocialLoginBase.payEnabled is true at construction.
     * Otherwise codes with the pay bit fall through to the local switches.
     */
    public SocialDispatcher()
    {
        loginDispatcher = new LoginDispatcher();
        if (SocialLoginBase.payEnabled)
        {
            payDispatcher = new DispatcherPay();
        }
    }

    /**
     * Wraps only once: a callback that is already a LoginResultCallback is returned as is, so
     * routing it again does not initialize from the same result twice. A null callback stays null.
     */
    private static IDispatcherCallback wrapCallback(Object source, Intent intent, int fc,
            IDispatcherCallback callback)
    {
        if (callback != null && !(callback instanceof LoginResultCallback))
        {
            return new LoginResultCallback(source, intent, fc, callback);
        }
        return callback;
    }

    @Override
    public final void execute(Context context, final int functionCode,
            Intent intent, final IDispatcherCallback callback)
    {
        LogUtil2.debug("SocialModule.", "Dispatcher", "execute() called, functionCode is ", functionCode);
        LogUtil2.debug("SocialModule.", "Dispatcher", "execute() called, param is ", intent.getExtras());

        // Bit 0x100 is tested before 0x400, so a code with both bits goes to login. For example
        // 258 (0x102) has the bit and is routed here with its callback wrapped.
        if (loginDispatcher != null && (functionCode & 0x100) == 256)
        {
            LogUtil2.debug("SocialModule.", "Dispatcher", "switch to login dispatcher execute!");
            IDispatcherCallback fixedCallback = wrapCallback(context, intent, functionCode, callback);
            loginDispatcher.execute(context, functionCode, intent, fixedCallback);
        }
        else if (payDispatcher != null && (functionCode & 0x400) == 1024)
        {
        	LogUtil2.debug("Dispatcher", "switch to pay dispatcher execute!");
        	// Pay results are passed through unwrapped, because only login results feed
        	// SocialInitializer.
        	payDispatcher.execute(context, functionCode, intent, callback);
        }
        else
        {
            // Captured before the handler runs, so the wrapper can log the elapsed milliseconds
            // when the result arrives.
            final long beginTimestamp = System.currentTimeMillis();
            IDispatcherCallback fixedCallback = new IDispatcherCallback()
            {
                @Override
                public final void onFinished(String data)
                {
                    LogUtil2.debug(
                            "SocialModule.",
                            "Dispatcher",
                            "fc = " + functionCode + " cost = " + (System.currentTimeMillis() - beginTimestamp));
                    if (callback != null)
                    {
                        callback.onFinished(data);
                    }
                }
            };

            ActionDispatcher.Executable impl = null;

            // Local action codes. An unlisted code is only logged, and the caller's callback is
            // never called.
            switch (functionCode)
            {
            case 514:
                impl = new FriendListFetcher(context);
                break;
            case 515:
                String QID = intent.getStringExtra("qid");
                LogUtil2.debug("SocialModule.", "Dispatcher", "QID=" + QID);
                impl = new SingleFriendInfoTask(QID, "");
                break;
            case 516:
                impl = new PhoneListFriendInfoTask(context);
                break;
            case 517:
                String recipientPhoneNumber = intent.getStringExtra("phone");
                // A non-empty phone extra selects the batch invite task; otherwise the single
                // invite task runs.
                if (TextUtils.isEmpty(recipientPhoneNumber))
                {
                    impl = new InviteFriendTask(context);
                }
                else
                {
                    impl = new InviteFriendBatchTask(context);
                }
                break;
            case 518:
                // Reuses a shared instance, unlike the other cases, which create a new handler per
                // call.
                impl = InviteAvailableListTask.getInstance();
                break;
            case 519:
                impl = new PhoneNickTask(context);
                break;
            case 521:
                impl = new RankListPlugin(context);
                break;
            case 522:
                impl = new RankFriendListPlugin(context);
                break;
            case 523:
                impl = new GetRecommendUserTask(context);
                break;
            case 2052:
                impl = new MessageListTask(context);
                break;
            default:
                SocialLog.info("Dispatcher", "Unrecognized"
                        + "execute function code: " + functionCode);
                break;
            }
            if (impl != null)
            {
                impl.execute(context, intent, fixedCallback);
            }
        }
    }

    @Override
    public final void startOutSDK(ActivityControl activity, int functionCode, Intent intent)
    {
        LogUtil2.debug("SocialModule.", "Dispatcher", "startOutSDK() called, functionCode is ", functionCode);
        LogUtil2.debug("SocialModule.", "Dispatcher", "startOutSDK() called, param is ", intent.getExtras());

        if (loginDispatcher != null && (functionCode & 0x100) == 256)
        {
            LogUtil2.debug("SocialModule.", "Dispatcher", "switch to login dispatcher!");
            LogUtil2.debug("SocialModule.", "Dispatcher", "hookCallback4LoginModule Entry!");
            // The caller's callback travels by id in the intent extras. It is looked up, wrapped,
            // registered under a new id, and the intent is updated so the login screen reports to
            // the wrapper. A missing id (default 0) or an unknown callback leaves the intent as it
            // was.
            long orgid = intent.getLongExtra("callback_id", 0);
            IDispatcherCallback orgcallback = CallbackRegistry.getCallback(orgid);
            if (orgcallback != null)
            {
                IDispatcherCallback hookedCallback = wrapCallback(activity, intent, functionCode, orgcallback);
                long newid = CallbackRegistry.register(hookedCallback);
                intent.putExtra("callback_id", newid);
                LogUtil2.debug(
                        "SocialModule.",
                        "Dispatcher",
                        "orgid = ", orgid, "newid = ", newid);
            }
            loginDispatcher.startOutSDK(activity, functionCode, intent);
        }
        else if (payDispatcher != null
                && (functionCode & 0x400) == 1024)
        {
            LogUtil2.debug("SocialModule.", "Dispatcher", "switch to pay dispatcher!");
            if(intent != null){
            	// The pay screen receives the current user's secondary extra under access_token
            	// before launch.
            	intent.putExtra("access_token",CurrentUser.getSecondaryExtra());
            }
            payDispatcher.startOutSDK(activity, functionCode, intent);
        }
        else
        {
            // 同一功能码在上次的Activity未结束且屏幕方向未变时, 直接结束本次启动的Activity
            synchronized (SocialDispatcher.class)
            {
                // The lock makes the check and the update of the three static fields one step, so
                // two launches at once cannot both pass.
                Activity lastActivity = (Activity) activityRef.get();
                int currfc = functionCode;
                int currentOrientation =
                        ((Activity) activity)
                                .getResources()
                                .getConfiguration().orientation;
                // A changed orientation fails this test, so an activity created again for the same
                // code after rotation is accepted and replaces the record.
                if (lastFunctionCode == currfc
                        && lastActivity != null
                        && !lastActivity.isFinishing()
                        && lastOrientation == currentOrientation)
                {
                    ((Activity) activity).finish();
                    return;
                }
                // Only launches that pass the check are recorded, and this happens before the
                // switch, so even an unrecognized code replaces the record.
                lastFunctionCode = currfc;
                activityRef = new WeakReference((Activity) activity);
                lastOrientation = currentOrientation;
            }

            ActionDispatcher.Launchable launchable = null;
            switch (functionCode)
            {
            case 260:
                launchable = new PhoneRbcLayer();
                break;
            case 261:
            case 2054:
            case 2055:
                launchable = new BindPhoneNumberLayer();
                break;
            case 263:
                launchable = new WebViewLayer();
                break;
            case 525:
                launchable = new BindSinaWeiboLayer();
                break;
            case 526:
                launchable = new BindPhonePromptLayer();
                break;
            case 527:
                launchable = new TopFriendListLayer();
                break;
            case 529:
                launchable = new PromptDlgLayer4Pay();
                break;
            case 531:
                launchable = new PromptDlgLayer();
                break;
            // 1028 carries bit 0x400, so it reaches this case only when the pay dispatcher was not
            // created.
            case 1028:
                launchable = new PayLauncher();
                break;
            case 2049:
                launchable = new BbsLauncher();
                break;
            case 2050:
                launchable = new BbsLauncher();
                break;
            case 2057:
                launchable = new CustomerServiceLauncher();
                break;
            case 2059:
                launchable = new SystemMessageLauncher();
                break;
            default:
                // An unknown code is only logged. The activity recorded above is neither run nor
                // finished here.
                SocialLog.info("Dispatcher", "Unrecognized" + "function code: "
                        + functionCode);
                break;
            }
            if (launchable != null)
            {
                launchable.run(activity, intent);
            }
        }
    }
}
