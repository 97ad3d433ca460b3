/*
 * Keeps a process-wide cache of the user's bound cards and a flag for whether the last bind-card
 * query succeeded, shared through static fields. The ResultCallback overload of queryBindCards
 * polls a pay-status task, retrying while the status is 11. It may then start a background card
 * reload and reports a result code to the caller. The ResponseCallback overload fetches the card
 * list directly and forwards the raw reply. Both write the cache through setBindCards and
 * setBindSucc, which PayConfig.parseConfig also calls, and getBindCards gives readers a snapshot
 * rather than the live list.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.creditcard.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.BindCardsTask.BindCardsResult;
import com.qihoo.gamecenter.sdk.pay.creditcard.MobilePayStatusTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.MobilePayStatusTask.PayStatusResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 快捷支付配置加载类
 */
public final class CreditConfig {
    /**
     * The live card list; setBindCards and getBindCards also use this object as their lock.
     */
    private static LinkedList bindCards = new LinkedList();
    private static boolean bindSucc;
    private static boolean reloading;
    /**
     * Result codes passed to resultCallback: 0 for status 0 and 1 for any unlisted status. Code 2
     * covers status 22, a fifth status-11 reply, a nonzero errorCode and a failed request. The
     * callback fires without waiting for any reload that finish starts.
     */
    public static void queryBindCards(Context context, final String userName, final String userToken, final String payToken, final ResultCallback resultCallback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            // Counts replies across retries; it survives only because each retried task is given
            // this same callback instance.
            private int retryCount = 0;

            @Override
            public void onResponse(int code, String msg, Object info) {
                PayStatusResult payStatusResult = (PayStatusResult) info;
                // Incremented before the check, so status-11 replies one to four trigger a retry
                // and the fifth ends polling, giving at most five status queries.
                retryCount++;
                if (code == 0 && payStatusResult != null) {
                    boolean bindCards = payStatusResult.isBound;
                    int statusCode = payStatusResult.statusCode;
                    String statusMsg = payStatusResult.statusText;
                    int errorCode = payStatusResult.errorCode;
                    if (errorCode == 0) {
                    	boolean refreshSuccess;
                        switch (statusCode) {
                           
                            case 0:
                            	// True when the user is bound, or when multi-bind refresh is on
                            	// and more than one card is cached; e.g. not bound, refresh flag
                            	// on and two cached cards gives true, so a reload starts.
                            	refreshSuccess=!bindCards && (!PayConfig.isRefreshMultiBind() || !hasMultipleBindCards()) ? false: true;
                                finish(refreshSuccess, 0, statusMsg);
                                return;
                            case 11:
                                // 重新查询，最多查询 5 次
                                if (retryCount < 5) {
                                    // Passing this keeps retryCount across the chain; a new
                                    // callback would restart the count at zero.
                                    new MobilePayStatusTask(context, this).execute(new String[]{userName, payToken});
                                    return;
                                }
                                // Leaves the switch and falls through to the code-2 failure report
                                // below.
                                break;
                            case 22:
                                finish(bindCards, 2, statusMsg);
                                return;
                            default:
                                finish(bindCards, 1, statusMsg);
                                return;
                        }
                    }
                    // Reached when errorCode is nonzero or status 11 has used up its retries.
                    finish(false, 2, statusMsg);
                    return;
                }
                // The request failed or gave no parsed result, so the task's own message is
                // reported.
                finish(false, 2, msg);
            }

            /**
             * 完成操作
             * @param refreshSuccess 是否重新加载绑定卡列表
             * @param result 返回的错误码
             * @param resultErrorMsg 返回的错误信息
             */
            private void finish(boolean refreshSuccess, int result, String resultErrorMsg) {
                // The reload only updates the cache; its outcome is never passed to
                // resultCallback.
                if (refreshSuccess) {
                    new BindCardsTask(context, new ResponseCallback() {
                        @Override
                        public void onResponse(int code, String msg, Object info) {
                            BindCardsResult result = (BindCardsResult) info;
                            // The cache is replaced only on full success; on failure the old cards
                            // stay but bindSucc becomes false.
                            boolean succ = code == 0 && result != null && result.errorCode == 0;
                            if (succ) {
                                CreditConfig.setBindCards(result.cards);
                            }
                            CreditConfig.setBindSucc(succ);
                        }
                    }).execute(new String[]{userName, userToken, "pay_reload"});
                }
                if (resultCallback != null) {
                    resultCallback.onResult(result, resultErrorMsg);
                }
            }
        };
        new MobilePayStatusTask(context, responseCallback).execute(new String[]{userName, payToken});
    }

    /**
     * No status polling here: payToken is sent as the task's third argument, and code, msg and the
     * parsed result are forwarded unchanged.
     */
    public static void queryBindCards(Context context, String userName, String userToken, String payToken, ResponseCallback responseCallback) {
        LogUtil2.debug("PayModule.", "CreditConfig", "@CreditConfig: Get bind cards!");
        BindCardsTask bindCardsTask = new BindCardsTask(context, new ResponseCallback() {
            @Override
            public void onResponse(int code, String msg, Object info) {
                BindCardsResult result = (BindCardsResult) info;
                boolean bindCards = false;
                if (code == 0 && result != null && result.errorCode == 0) {
                    bindCards = true;
                    CreditConfig.setBindCards(result.cards);
                }
                // Written on every reply, so a failed fetch clears the flag while the previous
                // card list remains.
                CreditConfig.setBindSucc(bindCards);
                if (responseCallback != null) {
                    responseCallback.onResponse(code, msg, result);
                }
            }
        });
        bindCardsTask.execute(new String[]{userName, userToken, payToken});
    }

    /**
     * Contents are replaced in place rather than swapping the reference, because the list object
     * is also the lock; a null list empties the cache.
     */
    public static void setBindCards(List list) {
        synchronized (bindCards) {
            bindCards.clear();
            if (list != null) {
                bindCards.addAll(list);
            }
        }
    }

    
    public static void setReloading(boolean b){
    	reloading=b;
    }
    
    public static boolean isReloading(){
    	return reloading;
    }
    
    /**
     * Returns the cache to its start state: not bound and no cards.
     */
    public static void reset() {
    	bindSucc = false;
        bindCards.clear();
    }

    public static void setBindSucc(boolean b) {
        bindSucc = b;
    }

    
    public static boolean isBindSucc() {
        return bindSucc;
    }

    /**
     * Copies under the lock, so later setBindCards calls do not change the list the caller holds.
     */
    public static ArrayList getBindCards() {
        ArrayList arrayList = new ArrayList();
        synchronized (bindCards) {
            for (Object card : bindCards) {
                arrayList.add(card);
            }
        }
        return arrayList;
    }

    /**
     * Read by the status-0 branch of the polling callback to decide whether to reload cards.
     */
    public static boolean hasMultipleBindCards() {
        return bindCards.size() > 1;
    }

    /**
     * Receives the result code (0, 1 or 2) and message from the status-polling overload.
     */
    public interface ResultCallback {
        public void onResult(int errorCode, String errorMsg);
    }
}
