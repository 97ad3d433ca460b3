/*
 * Runs the payment screen inside a host activity. run checks the intent's callback id, access
 * token, login cookie and user id, and finishes the activity on the first failure. Otherwise it
 * installs a PayControl as the activity's lifecycle delegate through reflection.
 * PayControl.onCreateControl builds one FrameLayout container and works out which channels both
 * the loaded list and the caller allow. It then shows the bound-card view, the SMS guide or the
 * pay center in that container. The SMS and bound-card listeners fall back to showPayPage(false,
 * amount), and every screen relies on the activity and intent fields that run sets before any
 * lifecycle call.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.stats.PayStats;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayAlertDialog;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;
import com.qihoo.gamecenter.sdk.pay.explain.PayHelper;
import com.qihoo.gamecenter.sdk.pay.explain.PayPrefs;
import com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.explain.StatHelper;
import com.qihoo.gamecenter.sdk.pay.sms.CmccSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.sms.SmsPayController;
import com.qihoo.gamecenter.sdk.pay.sms.SmsPayInfo;
import com.qihoo.gamecenter.sdk.pay.view.BindCardView;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayLauncher implements ActionDispatcher.Launchable {

	/**
	 * Set in run and read by PayControl and every listener, so they stay null until run gets past
	 * the callback id check.
	 */
	Activity activity;
	Intent intent;
    /**
     * Created in onCreateControl and used as the activity's content view. Every screen swap
     * empties it first, so it holds at most one of these screens at a time.
     */
    FrameLayout container;
    PayCenter payCenter;
    BindCardView bindCardView;
    /**
     * Holds the BANK_QUICKPAY channel only when both the loaded channels and the caller's
     * pay_type_definition allow it; otherwise it is null. Its limit caps the amount that may use
     * the bound-card flow.
     */
    PayChannel quickPayType;
    /**
     * Built lazily on the first SMS display and then reused, together with the listener attached
     * at that point.
     */
    private SmsPayController payDialog;

    /**
     *
     * @param isSms 是否是短代支付
     * @param amount 用户指定的金额（短代支付时此参数无效）
     */
    final void showPayPage(boolean isSms, long amount) {
        // The SMS guide is used only when isSms is true and the prerequisite check passes.
        // Otherwise control falls to the pay center, so onCreate's showPayPage(true, 0) ends on
        // the pay center whenever the SMS checks fail.
        if (isSms && CmccSmsPayUtil.checkPayPrerequisites(activity, intent, new SmsPayInfo(intent.getExtras()), false)) {
            // 弹出短信支付提示框
            if (payDialog == null) {
                payDialog = new SmsPayController(activity, intent);
                // A missing extra defaults to true, so the orientation becomes 65282; only an
                // explicit false gives 65281.
                boolean landscape = intent.getBooleanExtra("screen_orientation", true);
                payDialog.payMode = landscape ? 65282 : 65281;
                payDialog.setListener(new PayEventListener() {
                    @Override
                    public void handleEvent(int eventCode, View source, Object... params) {
                        // Event 65286 switches to the pay center. It uses the first param as the
                        // amount when that is a Long; a missing or non-Long param gives 0.
                        if (eventCode == 65286) {
                            long amount = 0;
                            if (params != null && params.length > 0 && params[0] instanceof Long) {
                                amount = (Long) params[0];
                            }
                            showPayPage(false, amount);
                        }
                    }

                });

            }
            // The pay center stays cached after it leaves the container, so its focus is cleared
            // before it is detached.
            if (payCenter != null) {
                payCenter.clearFocus();
            }
            // The guide is not added to the container. Emptying the container leaves the guide as
            // the only visible pay screen.
            container.removeAllViews();
            payDialog.showGuide();
        } else {
            // 使用支付中心界面
            if (payCenter == null) {
                // 隐藏软键盘，输入法弹出时调整窗口大小
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // The pay center is created once and re-attached on later calls;
                // setUserInputAmount refreshes the amount each time it is reused.
                payCenter = new PayCenter(activity, intent);
            }
            payCenter.setUserInputAmount(amount);
            // Emptying the container first matters: a view that already has a parent cannot be
            // added again, and Android throws IllegalStateException when that happens.
            container.removeAllViews();
            container.addView(payCenter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Saves the last pay type with stats parameter "1"; the bound-card path saves "2"
            // instead.
            PayTypeUtils.updatePayType(activity, intent, StatHelper.buildParams("1"));
        }
    }

	@Override
	public void run(ActivityControl ctrl, Intent intent) {
		// A missing extra reads as 0. An invalid id finishes the activity before any field is set,
		// so no PayControl is ever installed.
		long callbackId = intent.getLongExtra("callback_id", 0L);
		if (!CallbackRegistry.isValidCallback(callbackId)) {
			((Activity) ctrl).finish();
			return;
		}

		activity = (Activity) ctrl;
		this.intent = intent;

        // 检测access_token
        String accessToken = intent.getStringExtra("access_token");
        // The checks run in a fixed order: token, login cookie, user id, then user match. Each
        // failure shows a toast, logs and finishes the activity.
        if (TextUtils.isEmpty(accessToken)) {
            String message = "支付参数ACCESS_TOKEN为空，无法调用支付";
            ToastUtil.showToast(activity, message, Toast.LENGTH_LONG);
            LogUtil2.debug("PayModule.", "Pay", message);
            activity.finish();
            return;
        }
        // 检测是否有qt
        if (!CurrentUser.hasCookie()) {
            ToastUtil.showToast(activity, "请登录后，再支付", Toast.LENGTH_LONG);
            LogUtil2.debug("PayModule.", "Pay", "用户未登录，QT为空，无法调用支付");
            activity.finish();
            return;
        }
        // 检测user id
        String qihooUserId = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qihooUserId)) {
            String message = "支付参数QIHOO_USER_ID为空，无法调用支付";
            ToastUtil.showToast(activity, message, Toast.LENGTH_LONG);
            LogUtil2.debug("PayModule.", "Pay", message);
            activity.finish();
            return;
        }
        // When no current user id is set, the intent's id is adopted; when one is set, the two
        // must be equal or the payment is refused.
        if (TextUtils.isEmpty(CurrentUser.getUserId())) {
            CurrentUser.setUserId(qihooUserId);
        } else if (!qihooUserId.equals(CurrentUser.getUserId())) {
            ToastUtil.showToast(activity, "支付QIHOO_USER_ID与登录用户不一致，无法调用支付", Toast.LENGTH_LONG);
            LogUtil2.debug("PayModule.", "Pay", "支付参数QIHOO_USER_ID与登录用户不一致，无法调用支付");
            activity.finish();
            return;
        }

		try {
			// getDeclaredMethod finds only a method declared on the activity's own class, not an
			// inherited one. Any reflection failure is just logged, and the activity then runs
			// without PayControl.
			Method setActivityControl = activity.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
			setActivityControl.invoke(activity, new PayControl(ctrl));
		} catch (SecurityException e) {
			LogUtil2.error("PayModule.", "Pay", e.toString());
		} catch (NoSuchMethodException e) {
			LogUtil2.error("PayModule.", "Pay", e.toString());
		} catch (IllegalArgumentException e) {
			LogUtil2.error("PayModule.", "Pay", e.toString());
		} catch (IllegalAccessException e) {
			LogUtil2.error("PayModule.", "Pay", e.toString());
		} catch (InvocationTargetException e) {
			LogUtil2.error("PayModule.", "Pay", e.toString());
		}
	}

	/**
	 * Receives the host activity's lifecycle callbacks and reads the outer Pay fields; it is only
	 * created by run.
	 */
	final class PayControl extends BaseActivityControl {

		public PayControl(ActivityControl payModule) {
			super(payModule);
		}

		@Override
		public final void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			LogUtil2.debug("PayModule.", "Pay", "onActivityResult --> requestCode = ", requestCode, ", resultCode = ", resultCode);

            // Results go to the pay center only while it is attached to a parent. While the SMS
            // guide or the card view is showing, the pay center does not see them.
            if (payCenter != null) {
                if (payCenter.getParent() != null) {
                    payCenter.handleActivityResult(requestCode, resultCode);
                }
			}
		}

		@Override
		public final void onBackPressedControl() {
            // The default back handling runs only when the pay center is attached and canGoBack is
            // true. In any other state, for example while the bound-card view is showing, the back
            // press is consumed here.
            if (payCenter != null) {
                if (payCenter.getParent() != null) {
                    if (payCenter.canGoBack()) {
                        super.onBackPressedControl();
                    }
                }
            }
		}

		@Override
		public final void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			StatHelper.resetStartTime();
			if (intent.getBooleanExtra("screen_orientation", true)) {
				QHStatDo.event("360sdk_landscape", null);
			} else {
				QHStatDo.event("360sdk_portrait", null);
			}

			// The amount arrives as a string extra and is parsed the same way as in the quick-pay
			// limit check.
			PayStats.recordPayStart(activity, AppInfo.parseAmount(intent.getStringExtra("amount")));
            // Every later screen swaps views inside this container rather than calling
            // setContentView again.
            container = new FrameLayout(activity);
            activity.setContentView(container);

            // Cleared so that a value left over from an earlier creation cannot survive when the
            // loaded list has no quick-pay channel.
            quickPayType = null;

            List<PayChannel> types = PayTypeUtils.loadTypes(activity);
            boolean hasQuickPay = false;
            boolean hasCredit = false;
            // Matching ignores case. If several BANK_QUICKPAY entries exist, the last one becomes
            // quickPayType.
            for (PayChannel type: types) {
                String payType = type.bankCode;
                if ("BANK_QUICKPAY".equalsIgnoreCase(payType)) {
                    hasQuickPay = true;
                    quickPayType = type;
                    continue;
                }

                if ("CREDIT_MO9".equalsIgnoreCase(payType)) {
                    hasCredit = true;
                    continue;
                }
            }

            // When neither channel is loaded, credit pay is disabled and quick pay is dropped,
            // whatever the caller asked for.
            if (!hasQuickPay && !hasCredit) {
                PayConfig.setPayEnabled(false);
                quickPayType = null;
            } else {
                String[] payTypes = intent.getStringArrayExtra("pay_type_definition");
                boolean bHasQuickpay = false;
                boolean bHasCredit = false;
                // A null or empty caller list counts as allowing both types.
                if (payTypes == null || payTypes.length == 0) {
                    bHasQuickpay = true;
                    bHasCredit = true;
                } else {
                    for (String type: payTypes) {
                        if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
                            bHasQuickpay = true;
                            continue;
                        }

                        if ("CREDIT_MO9".equalsIgnoreCase(type)) {
                            bHasCredit = true;
                            continue;
                        }
                    }
                }
                // Each channel is kept only when both sides allow it. For example, if both are
                // loaded and the caller passes only CREDIT_MO9, credit stays enabled, quickPayType
                // becomes null and control ends at showPayPage(true, 0).
                PayConfig.setPayEnabled(hasCredit && bHasCredit);
                quickPayType = (hasQuickPay && bHasQuickpay) ? quickPayType : null;
            }

            String paySuccStatus = PayPrefs.getPaySuccessStatus(activity);
            // The card flow needs three things: a quick-pay channel, a saved success status that
            // is BANK_QUICKPAY or empty, and an amount no larger than the channel limit. With a
            // limit of 500, an amount of 600 skips to showPayPage(true, 0).
            if (quickPayType != null && "BANK_QUICKPAY".equalsIgnoreCase(quickPayType.bankCode) &&
                    ("BANK_QUICKPAY".equalsIgnoreCase(paySuccStatus) || TextUtils.isEmpty(paySuccStatus)) &&
                    quickPayType != null && AppInfo.parseAmount(intent.getStringExtra("amount")) <= quickPayType.maxMoney) {
                // A cached bind result is used at once; without one, the cards are queried first
                // behind a loading dialog.
                if (CreditConfig.isBindSucc()) {
                    ArrayList<BoundCard> cards = CreditConfig.getBindCards();
                    Iterator<BoundCard> iter = cards.iterator();
                    boolean cardAvailable = false;
                    // Inactive cards are skipped. The first active card shows the card view and
                    // the loop breaks, so the view is set up only once.
                    while (iter.hasNext()) {
                        BoundCard card = iter.next();
                        if (!card.isActive()) {
                            continue;
                        }
                        cardAvailable = true;
                        // The card view is built once with the current quickPayType and reused on
                        // later creations.
                        if (bindCardView == null) {
                            bindCardView = new BindCardView(activity, intent, quickPayType);
                            boolean landscape = intent.getBooleanExtra("screen_orientation", true);
                            bindCardView.orientation = landscape ? 65282 : 65281;
                            bindCardView.setListener(new PayEventListener() {
                                @Override
                                public void handleEvent(int eventCode, View source, Object... params) {
                                    if (eventCode == 65286) {
                                        long amount = 0;
                                        if (params != null && params.length > 0 && params[0] instanceof Long) {
                                            amount = (Long) params[0];
                                        }
                                        showPayPage(false, amount);
                                    }
                                }
                            });
                        }
                        if (payCenter != null) {
                            payCenter.clearFocus();
                        }
                        container.removeAllViews();
                        bindCardView.show();
                        // 清楚本地支付保存
                        PayTypeUtils.updatePayType(activity, intent, null);
                        // 更新最近一次支付类型
                        PayTypeUtils.updatePayType(activity, intent, StatHelper.buildParams("2"));
                        QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
                        break;
                    }
                    // If no card is active, the code falls back to the SMS path, which itself
                    // falls back to the pay center.
                    if (!cardAvailable) {
                        showPayPage(true, 0);
                    }
                    // Ends onCreate so that the final else branch does not also show a page.
                    return;
                } else {
                    LoadingDialogHelper.INSTANCE.show(activity, "正在打开支付,请稍候...");
                    // The status code and response body are not read. The cards are re-read from
                    // CreditConfig once the query returns.
                    CreditConfig.queryBindCards(activity, CurrentUser.getUserId(), intent.getStringExtra("access_token"), "user_query", new HttpAsyncTask.ResponseCallback() {
                        @Override
                        public void onResponse(int statusCode, String responseString, Object extraData) {
                            // Waits until the loading dialog is ready before touching views, then
                            // applies the same card selection as the cached branch.
                            LoadingDialogHelper.INSTANCE.runWhenReady(new LoadingDialogHelper.Callback() {
                                @Override
                                public void onReady() {
                                    ArrayList<BoundCard> cards = CreditConfig.getBindCards();
                                    Iterator<BoundCard> iter = cards.iterator();
                                    boolean cardAvailable = false;
                                    while (iter.hasNext()) {
                                        BoundCard card = iter.next();
                                        if (!card.isActive()) {
                                            continue;
                                        }
                                        cardAvailable = true;
                                        if (bindCardView == null) {
                                            bindCardView = new BindCardView(activity, intent, quickPayType);
                                            boolean landscape = intent.getBooleanExtra("screen_orientation", true);
                                            bindCardView.orientation = landscape ? 65282 : 65281;
                                            bindCardView.setListener(new PayEventListener() {
                                                @Override
                                                public void handleEvent(int eventCode, View source, Object... params) {
                                                    if (eventCode == 65286) {
                                                        long amount = 0;
                                                        if (params != null && params.length > 0 && params[0] instanceof Long) {
                                                            amount = (Long) params[0];
                                                        }
                                                        showPayPage(false, amount);
                                                    }
                                                }
                                            });
                                        }
                                        if (payCenter != null) {
                                            payCenter.clearFocus();
                                        }
                                        container.removeAllViews();
                                        bindCardView.show();

                                        // 清楚本地支付保存
                                        PayTypeUtils.updatePayType(activity, intent, null);
                                        // 更新最近一次支付类型
                                        PayTypeUtils.updatePayType(activity, intent, StatHelper.buildParams("2"));
                                        QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
                                        break;
                                    }
                                    if (!cardAvailable) {
                                        showPayPage(true, 0);
                                    }
                                }
                            });

                        }
                    });

                    return;
                }
            } else {
                // Covers the case where the card flow's conditions fail: no quick-pay channel, a
                // different success status, or an amount above the limit.
                showPayPage(true, 0);
            }
		}

		@Override
		public final void onDestroyControl() {
			super.onDestroyControl();
		}

        @Override
        public final void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);
            if (intent != null) {
                // A missing extra reads as -1. Both listed codes go through the same expired-login
                // handling.
                int actionCode = intent.getIntExtra("action_code", -1);
                if (actionCode == 4010201 || actionCode == 4010202) {
                    ToastUtil.showToast(activity, "登录已失效,请重新登录", Toast.LENGTH_SHORT);
                    // Closes the loading dialog and any open alert so that only the new failure
                    // dialog remains.
                    LoadingDialogHelper.INSTANCE.dismiss();
                    if (PayAlertDialog.getInstance() != null) {
                        PayAlertDialog.getInstance().dismiss();
                    }
                    // The container is emptied only if the card view or the SMS controller was
                    // ever created.
                    if (bindCardView != null || payDialog != null) {
                        container.removeAllViews();
                    }
                    PayAlertDialog dialog = new PayAlertDialog(activity);
                    dialog.initView();
                    dialog.setTitle("支付失败");
                    // The button always reports result 4010201, whichever of the two codes
                    // arrived, then finishes the activity.
                    dialog.addButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActivityCallback) activity).execCallback(PayHelper.buildResultJson(4010201));
                            activity.finish();
                        }
                    }, new int[0]);
                    // With cancelling and outside touches both disabled, the button is the only
                    // way out of the dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("登录已失效,请重新登录", Gravity.CENTER, new FrameLayout.LayoutParams(AppInfo.dipToPx(activity, 310.0F), FrameLayout.LayoutParams.WRAP_CONTENT));
                    dialog.show();
                    // When the dialog already reports confirmed right after show, the result is
                    // reported, the activity is finished if it is not already finishing, and
                    // DispatcherPay is released.
                    if (dialog.isConfirmed()) {
                        ((ActivityCallback) activity).execCallback(PayHelper.buildResultJson(4010201));
                        if (activity != null && !activity.isFinishing()){
                            activity.finish();
                        }
                        DispatcherPay.release();
                    }
                }
            }
        }

        @Override
		public final void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public final void onResumeControl() {
			super.onResumeControl();

            // The pay center refreshes only while attached. The card view's content refreshes
            // whenever that content exists, even if it is not on screen.
            if (payCenter != null && payCenter.getParent() != null) {
                payCenter.refresh();
            }
            if (bindCardView != null) {
                if (bindCardView.contentView != null) {
                    bindCardView.contentView.refresh();
                }
            }
		}

	}

}
