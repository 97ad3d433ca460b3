/*
 * The account service as LoginLogic uses it: the platform's account service when one is bound
 * (loginService), the account list it holds, and the login itself. A login takes two steps: the
 * first signs in (through the account service, a password or token cookie, or the cached QT), the
 * second fetches the access token for that session; the login JSON is {"errno":0,"data":<token>}.
 * A failed step answers its server reply with the step's inner_errno.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.appstore.service.LoginCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.task.ResultListener;

import org.json.JSONObject;

public final class RemoteService {
    final Context context;
    final Intent intent;
    /**
     * When this is null, login always takes the SDK path and checkService reports false.
     */
    LoginCallback loginService;
    /**
     * Caches the result of the last checkService call. It does not change when loginService
     * changes until checkService runs again.
     */
    boolean connected;

    RemoteService(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    final boolean checkService() {
        connected = loginService != null;
        return connected;
    }

    /**
     * Starts a UserListFetcher at once; the fetcher owns calling back with the account names.
     */
    final void fetchInfo(StringArrayCallback callback) {
        new UserListFetcher(this, callback).start();
    }

    /**
     * Fetches the token through LoginDispatcher.dispatchTermination with this service's context
     * and intent. The raw reply string is passed to callback without parsing.
     */
    final void requestToken(final StringCallback callback, String tokenKey) {
        LoginDispatcher.dispatchTermination(context, intent, new ResultListener() {
            @Override
            public void onResult(String json, Context c) {
                callback.onResult(json);
            }
        });
    }

    /** The reply's content object, or the reply itself when it is not wrapped; null when unreadable. */
    static JSONObject content(String json) {
        // Examples: {"content":{"a":1}} returns the inner object, {"content":"{\"a\":1}"} parses
        // the string, and {"errno":0} returns the reply itself. Malformed JSON, or a content
        // string that does not parse as an object, yields null.
        try {
            JSONObject reply = new JSONObject(json);
            Object content = reply.opt("content");
            if (content instanceof JSONObject) {
                return (JSONObject) content;
            }
            return content instanceof String ? new JSONObject((String) content) : reply;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * forceSdk skips the account service even when config asks for method 1.
     */
    final void login(final JsonCallback callback, final LoginConfig config, final boolean forceSdk) {
        new LoginRequest(0, config, callback) {
            @Override
            public void start() {
                ResultListener signedIn = new ResultListener() {
                    @Override
                    public void onResult(String json, Context c) {
                        JSONObject reply = content(json);
                        // The first step counts only when errno is 0 and CurrentUser holds a
                        // cookie afterwards. A missing errno reads as -1 and fails.
                        if (reply == null || reply.optInt("errno", -1) != 0 || !CurrentUser.hasCookie()) {
                            fail(true, reply);
                            return;
                        }
                        // This is the second step: it fetches the access token, and its reply is
                        // unwrapped by content in the same way.
                        LoginDispatcher.dispatchTermination(context, intent, new ResultListener() {
                            @Override
                            public void onResult(String token, Context c2) {
                                JSONObject data = content(token);
                                // An unreadable reply, or an absent or empty access_token, fails
                                // with qtStep false.
                                if (data == null || TextUtils.isEmpty(data.optString("access_token"))) {
                                    fail(false, data);
                                    return;
                                }
                                // An error while building the result is only reported, and then
                                // the callback receives nothing.
                                try {
                                    finishWithMinDelay(new JSONObject().put("errno", 0).put("data", data));
                                } catch (Exception e) {
                                    ErrorReporter.errorWithThrowable("RemoteService", "login result error!", e);
                                }
                            }
                        });
                    }
                };
                // The account-service path needs all three conditions: not forced to the SDK,
                // method 1, and a bound service. Otherwise goLogin runs the SDK login with the
                // same listener.
                if (!forceSdk && config.getMethod() == 1 && loginService != null) {
                    LoginDispatcher.startTaskWithCallback(context, intent, config, loginService, signedIn);
                } else {
                    LoginDispatcher.goLogin(context, intent, config, signedIn);
                }
            }

            private void fail(boolean qtStep, JSONObject reply) {
                // Starts from failureResult for the step. When the reply carries errno, the
                // server's errno and errmsg override it; for example, {"errno":5,"errmsg":"x"}
                // yields errno 5 and errmsg "x".
                JSONObject result = failureResult(qtStep);
                if (reply != null && reply.has("errno")) {
                    try {
                        result.put("errno", reply.optInt("errno", -1)).put("errmsg", reply.optString("errmsg"));
                    } catch (Exception e) {
                        ErrorReporter.errorWithThrowable("RemoteService", "login failure error!", e);
                    }
                }
                notifyFailure(result);
            }

            @Override
            protected void cleanup() {
            }
        }.start();
    }
}
