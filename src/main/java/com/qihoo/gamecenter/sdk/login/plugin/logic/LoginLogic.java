/*
 * Drives the plugin's login flow: it picks a login method from stored accounts, sends the request
 * through a remote service or a local token path, and post-processes the server's JSON result.
 * tryAutoLoginByService and canAutoLoginBySdkSelf set loginType, account and cachedQt, and
 * buildLoginRequest copies these into the LoginConfig that login() sends. Results enter through
 * onLoginReturn, which waits while the SyncGate is blocked; onLoginResult then shows guide or
 * welcome UI, hands the JSON to the caller's callback and records statistics. A static current
 * listener is shared by all instances, and replacing it marks the old one completed so late
 * results for it are dropped. onLoginSuccess stores account, cookie and token data and trims or
 * extends the result JSON.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.appstore.service.LoginCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountUtils;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginAccountList;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewState;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WelcomeView;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginResultDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.task.ModifyInfoGuide;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.h.AccountSession;
import com.qihoo.gamecenter.sdk.login.plugin.h.SyncGate;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 
 * 维护主要的登录流程
 * 
 */
public final class LoginLogic {

    // 正在登陆的监听器
    private static JsonCallback currentListener;

    //登陆开始的时间
    private long loginStartTime;

    // Intent-Activity's information
    private Context context;
    /**
     * Launch intent whose extras steer the UI after login: autologin_noui and hide_wellcom decide
     * the welcome view, and hide_guide and guide_flg decide the post-login guide.
     */
    private Intent intent;

    // 账户存储
    private LoginAccountList accountStore = null;

    // 远程服务模块
    private RemoteService remoteService = null;
    /**
     * Created on the first bindService call and reused by later binds and by unbindService.
     */
    private AccountSvcConnector serviceBinder = null;
    
    // logic's state
    // 登录类型
    private int loginType = 0;

    // 登陆参数
    LoginParams loginExtra = null;

    // 是否保存QT
    private boolean qtEnabled = false;

    // 是否为手动登录
    private boolean manualLogin = false;

    // 当前登录的用户名
    private String account = null;
    /**
     * Copied into the request by buildLoginRequest through setLoginMode; cleared by
     * resetLoginState.
     */
    private String userId = null;

    // 缓存的qt
    private String cachedQt = null;

    /**
     * Both flags are passed unchanged to ModifyInfoGuide; allowSkip starts true and only
     * disableSkip sets it false, and resetLoginState leaves both flags as they are.
     */
    private boolean allowModify = false;
    private boolean allowSkip = true;

    // 登录就绪监听器
    private LoginReadyListener stateListener = null;

    // 登录阻塞开关
    SyncGate loginState = new SyncGate();
    // 登录空闲标志, 开始处理登录结果时置为false
    private boolean loginIdle = true;

    /**
     * The RemoteService wrapper is built at once, but it holds no service interface until
     * bindService reports a connection.
     */
    public LoginLogic(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.remoteService = new RemoteService(context, intent);
    }

    /**
     * 登录请求返回, 登录被阻塞时等待解除阻塞后再处理结果
     */
    private void onLoginReturn(final String userName, final JSONObject result, final JsonCallback callback) {
        // Entry point for every login reply, whether it comes from the remote service or from the
        // local token dispatcher.
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "onLoginReturn res = ", result);
        
        // The Handler binds to the calling thread's Looper, so a deferred result is posted back to
        // the thread that received the reply, not handled on the polling thread.
        final Handler handler = new Handler();
        // While lockLoginState is in effect the result is held back. A background thread checks
        // the gate every 200 ms and resumes only after unlockLoginState; if the gate is never
        // unblocked the thread keeps polling.
        if (loginState.isBlocked()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean alive = false;
                    while (!alive) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                        alive = !loginState.isBlocked();
                    }
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // loginIdle goes false only at the moment the result is actually
                            // processed, so isLoginIdle stays true for the whole time a result is
                            // held back by the gate.
                            setLoginIdle(false);
                            onLoginResult(userName, result, callback);
                        }
                    });
                }
            });
            thread.start();
        } else {
            setLoginIdle(false);
            onLoginResult(userName, result, callback);                    
        }
    }

    /**
     * 保存SDK的用户在本地的用户管理文件中
     */
    private void saveUserNameAndPwd(String userName, String pwd, boolean isManualLogin, boolean isPwdChanged) {
        // Only the password's presence is logged; any non-empty password is masked as asterisks.
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "saveUserNameAndPwd Entry!");
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "userName = " + userName);
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "pwd = " + (TextUtils.isEmpty(pwd) ? pwd : "******"));
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "isManualLogin = " + isManualLogin);
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "isPwdChanged = " + isPwdChanged);
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "logintype = " + loginType);

        String convertedPwd = "none";
        
        // A stored password counts as remembered only if it is non-empty, is neither "none" nor
        // "auto", and is exactly 32 characters long.
        LoginAccountList.AccountEntry entry = accountStore.findAccount(userName);
        boolean isPwdRemberByAccount = false;
        if (entry != null) {
            isPwdRemberByAccount = !TextUtils.isEmpty(entry.password)
                    && !entry.password.equals("none")
                    && (!entry.password.equals("auto")
                    && 32 == entry.password.length());
        }

        if (2 == loginType || isPwdRemberByAccount) {
            convertedPwd = "auto";
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "convertedPwd = " + convertedPwd);
        } else {
            convertedPwd = "auto";
        }

        // Both branches store the marker "auto" in place of the real password, so the plain pwd
        // argument is never written to the account store.
        accountStore.saveAccount(userName, convertedPwd);
    }
    
    /**
     * 显示登陆完毕的欢迎消息
     * @param userName 用户名
     * @param result 登陆结果
     */
    private void showWelcome(String userName, JSONObject result) {
        // Nothing is shown for a null result or for any errno other than 0; a result without errno
        // counts as -1 and is skipped.
        if (result != null) {
            try {
                int errno = result.optInt("errno", -1);
                if (errno != 0) {
                    LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "login error return!");
                    return;
                }
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Plugin.LoginLogic", "check show wellcome error!", e);
                return;
            }
            // The welcome view appears only for a manual login or a UI-less auto login, and never
            // when hide_wellcom is set.
            if ((manualLogin || intent.getBooleanExtra("autologin_noui", false))
                    && !intent.getBooleanExtra("hide_wellcom", false)) {
                LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "show Wellcome UI!");
                
                String wellcome = PaymentStrings.getString(PaymentStrings.StringKey.user360);
                if (null != userName) {
                    WelcomeView welcom = WelcomeView.getInstance(context);
                    welcom.show(userName, wellcome);
                }
            }
        }
    }

    /**
     * Social Plugin分支保存用户身份标示码
     * @param result result
     * @param userName userName
     */
    private void saveCookieData(JSONObject result, String userName) {
        // Fills CurrentUser from the login reply. In social mode the path data.user_login_res.data
        // gives phone and nick, and its accessinfo.user_me gives id and name. Any missing object
        // throws and is only logged, so fields set before the failing step stay set.
        if (result != null) {
            if (TextSizes.socialEnabled) {
                try {
                    JSONObject valueObj = result.getJSONObject("data");
                    //访问令牌
                    String accessToken = valueObj.optString("access_token", "");
                    JSONObject userObj = valueObj.getJSONObject("user_login_res").getJSONObject("data");
                    //联系手机号
                    String phone = userObj.optString("phone", "");
                    //自定义昵称
                    String nick = userObj.optString("nick", "");
                    JSONObject infoObj = userObj.getJSONObject("accessinfo").getJSONObject("user_me");
                    //用户ID
                    String userid = infoObj.optString("id", "");
                    //用户名
                    String username = infoObj.optString("name", "");
                    
                    // The userName argument, not the name field from the reply, becomes the
                    // primary account and decides the login type through
                    // AccountUtils.checkAccountType.
                    CurrentUser.setPrimaryAccount(userName);
                    CurrentUser.setLoginType(AccountUtils.checkAccountType(userName));
                    CurrentUser.setSecondaryExtra(accessToken);
                    CurrentUser.setExtraInfo(phone);
                    CurrentUser.setUserNickname(nick);
                    
                    // The user id from the reply is kept in the session that login() clears at the
                    // start of each attempt.
                    AccountSession.saveSession(context, userid);
                    CurrentUser.setUserName(username);
                } catch (Exception e) {
                    ErrorReporter.errorWithThrowable("Plugin.LoginLogic", "saveCookieUtilsDataInSocial Error!", e);
                }
            } else if (!TextSizes.socialEnabled) {
                // Outside social mode only the account name and its type are recorded; the reply
                // body is not read.
                CurrentUser.setPrimaryAccount(userName);
                CurrentUser.setLoginType(AccountUtils.checkAccountType(userName));
            }
        }
    }

    /**
     * 设置当前登录的监听器
     */
    private static synchronized void setCurrentListener(JsonCallback newListener) {

        // 更换了监听器,旧的监听器已经过时,设置一个标志位
        if (LoginLogic.currentListener != newListener) {
            // Setting completed on the replaced listener makes isListenerValid reject it, so a
            // reply that arrives late for an earlier attempt is ignored.
            if (currentListener != null) {
                currentListener.completed = true;
            }
        }
        // Setting null, as resetLoginState does, also makes every pending result invalid.
        LoginLogic.currentListener = newListener;
    }
    
    /**
     * 
     * 保存Token 包括账户 QT 账户信息
     */
    private void saveTokenAccountAndQT(JSONObject result, String userName) {
        // Writes a row to the token database only when access token, serialized result, account
        // name and the current cookie (qt) are all non-empty.
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "saveTokenAccountAndQT Entry! account: " + userName + " res: " + result);
        UserTokenDbHelper db = UserTokenDbHelper.getInstance(context);
        // The database helper may be unavailable; then nothing is stored and CurrentUser is left
        // unchanged.
        if (db == null) {
            return;
        }
        
        // The qt is read from CurrentUser, so saveCookieData and the service login must have
        // filled the cookie before this call, or the row is skipped.
        String qt = CurrentUser.getCookie();
        String accessToken = null;
        String data = null;
        try {
            JSONObject dataJson = result.getJSONObject("data");
            accessToken = dataJson.getString("access_token");
            data = result.toString();
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Plugin.LoginLogic", "saveTokenAccountAndQT Exception!", e);
        }
        // Example: a reply without data.access_token throws in the try block, accessToken stays
        // null, and neither the database nor CurrentUser's secondary extra is updated.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(data)
                && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(qt)) {
            db.addUserInfo(userName, accessToken, qt, data);
            
            CurrentUser.setSecondaryExtra(accessToken);
        }
    }

    /**
     * Records the account as the current user, which makes needsAccountChoice return false
     * afterwards, resets the login view state and sets the bind-executed preference flag.
     */
    private void markBindExecuted(String account) {
        PluginPrefs.saveCurrentUser(context, account);
        LoginViewState.reset();
        
        PluginPrefs.saveBoolean(context, "gamecenter_sdk_plugin_key_excute_bind", true);
    }

    /**
     * Synchronized so that the polling thread's Handler post and callers of isLoginIdle see the
     * same value.
     */
    synchronized void setLoginIdle(boolean loginIdle) {
        this.loginIdle = loginIdle;
    }

    /**
     * A result is accepted only if its callback is the very instance last passed to
     * setCurrentListener and that instance is not completed.
     */
    private static boolean isListenerValid(JsonCallback listener) {
        if (currentListener == null || currentListener.completed) {
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "current login listener is invalid");
            return false;
        }

        // A different callback means login() has since started a newer attempt with its own
        // listener.
        if (currentListener != listener) {
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "current login is a new one");
            return false;
        }
        
        return true;
    }

    //缓存QT
    private void saveQtIfNeeded(String userName) {
        // Acts only after enableQt; a login that leaves the cookie empty records nothing.
        if (qtEnabled) {
            if (loginExtra != null) {
                LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "Token param have data");
            }
            String qt = CurrentUser.getCookie();
            // Only the account name is handed to LoginUtils.saveLoginAccount; the qt itself only
            // serves as the condition.
            if (!TextUtils.isEmpty(qt)) {
                LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "save qt: ******");

                LoginUtils.saveLoginAccount(context, userName);
            }
        }
    }

    /**
     * Login parameters set through setLoginParams; buildLoginRequest copies qid as the app id and
     * extraData as the channel id, while source is not read in this class.
     */
    public static final class LoginParams {
        private String source = null;
        String qid = null;
        String extraData = null;

        public LoginParams(String gameId, String channelId, String extraData) {
            this.source = gameId;
            this.qid = channelId;
            this.extraData = extraData;
        }
    }

    /**
     * Returns the shared static listener, which may be null or already marked completed.
     */
    public static JsonCallback getCurrentListener() {
        return LoginLogic.currentListener;
    }

    public final int getLoginType() {
        return loginType;
    }

    /**
     * 构造一个登录请求
     * 
     * @return LoginRequest对象
     */
    public final LoginConfig buildLoginRequest(boolean isUiEnble, String timestamp, String sign) {
        // The config is marked finished before any fields are set on it.
        LoginConfig loginRequest = new LoginConfig();
        loginRequest.markFinished();
        // Timestamp and sign are set as a pair, and only when a timestamp is given; an empty
        // timestamp drops the sign too.
        if (!TextUtils.isEmpty(timestamp)) {
        	loginRequest.setExtra(timestamp);
        	loginRequest.setToken(sign);
        }
        loginRequest.setLoginMode(userId);
        loginRequest.setUiVisible(isUiEnble);
        loginRequest.setUserName(account);
        loginRequest.setMethod(loginType);
        
        // Without setLoginParams the app id and channel id stay at the LoginConfig defaults.
        if (loginExtra != null) {
        	loginRequest.setAppId(loginExtra.qid);
        	loginRequest.setChannelId(loginExtra.extraData);
        }
        
        // cachedQt is filled only by canAutoLoginBySdkSelf's token-database lookup; login() reads
        // it back through getPackageName when the method is 4.
        if (!TextUtils.isEmpty(cachedQt)) {
            loginRequest.setPackageName(cachedQt);
        }
        
        return loginRequest;
    }

    /**
     * 创建账号存储器
     * 
     * @param accounts 账号信息
     * @return 所谓的账号储存器
     */
    public final LoginAccountList createAccountStore(LinkedList accounts) {
        // Each call replaces the store that saveUserNameAndPwd, needsAccountChoice and both
        // auto-login checks read; those methods need this call to have happened first.
        accountStore = new LoginAccountList(context, accounts);
        return accountStore;
    }

    /**
     * 收集插件端的用户信息
     * 
     * @param accountsFromService 远程服务传递过来的用户信息
     * @return 用户的集合
     */
    public final LinkedList collectAccounts(String[] accountsFromService) {

        // A null array gives an empty list. The array is walked from its last index to its first,
        // so non-phone accounts come out in reverse order.
        LinkedList accounts = new LinkedList();
        if (accountsFromService != null) {

            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "remote users: ");
            for (String user : accountsFromService) {
                LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", user);
            }
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "remote users end");

            String firstPhone = null;
            if (accountsFromService != null && accountsFromService.length > 0) {

                // Empty entries and accounts accepted by the logic package's isQihooAccount are
                // skipped. Each phone number overwrites firstPhone, so only the phone nearest
                // index 0 survives and the other phones are dropped.
                for (int i = accountsFromService.length - 1; i >= 0; i--) {
                    if (!TextUtils.isEmpty(accountsFromService[i])) {
                        // 跳过被过滤的账号,手机账号最后加入
                        if (!com.qihoo.gamecenter.sdk.login.plugin.logic.LoginUtils.isQihooAccount(accountsFromService[i])) {
                            if (LoginUtils.isPhoneNumber(accountsFromService[i])) {
                                firstPhone = accountsFromService[i];
                            }else {
                                accounts.add(accountsFromService[i]);
                            }
                        }
                    }
                }
            }

            // Example: ["a", p1, "b", p2] with p1 and p2 phone numbers gives ["b", "a", p1], with
            // the single kept phone added last.
            if (!TextUtils.isEmpty(firstPhone)) {
                accounts.add(firstPhone);
                LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "add phone account " + firstPhone);
            }
        }
        return accounts;
    }

    /**
     * 设置登录类型
     * 
     * @param loginType
     *            登陆类型
     */
    public final void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * 绑定远程服务
     * 
     * @param listener
     *            设置监听器
     */
    public final void bindService(ActionListener listener) {
        // The same connector is reused on later calls, so binding again only reconnects it.
        if (serviceBinder == null) {
            serviceBinder = new AccountSvcConnector(context);
        }
        
        // The listener is invoked from the connector callbacks; it may be null, and then binding
        // still sets the service interface.
        serviceBinder.connect(new AccountSvcConnector.ConnectionListener() {

            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnected(ComponentName name, IBinder service) {
                // Only a real name and binder set loginService. With null arguments the listener
                // still gets onBindFinished, but the RemoteService keeps its previous interface.
                if (name != null && service != null) {
                    remoteService.loginService = LoginCallback.Stub.asInterface(service);
                    if (listener != null) {
                        remoteService.checkService();
                        listener.onBindFinished();
                    }
                } else {
                    // Callers cannot tell a failed bind from a successful one through
                    // onBindFinished alone; isServiceConnected or getRemoteService must be
                    // checked.
                    if (listener != null) {
                        listener.onBindFinished();
                    }
                }
            }
        });
    }

    //登陆开始
    public final void login(final JsonCallback callback, final LoginConfig config, boolean forceSdk) {
        // The session is cleared before anything else, so saveCookieData has to fill it again from
        // this attempt's reply.
        QHStatDo.event("360sdk_login_start", null);
        AccountSession.clearSession();
        
        LoginUtils.startFloatService(context);

        // The start time is measured against in onLoginSuccess and onLoginResult; the latter
        // stores the cost under last_login_time_cost.
        this.loginStartTime = System.currentTimeMillis();
        
        //更新当前的监听器
        this.setCurrentListener(callback);
        
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "login method = ", config.getMethod());
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "login account = ", config.getUserName());
        if (config.getMethod() == 4) {
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "login qt = ",
                    TextUtils.isEmpty(config.getPackageName()) ? config.getPackageName() : "******");
        }
        
        // When the app store service reports a version below 70, every method except 1 is sent
        // through the SDK path. Example: version 65 with method 2 sets forceSdk true, while method
        // 1 keeps the caller's value.
        if (!forceSdk && AccountSvcConnector.appStoreVersion < 70) {
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "detect appstore not support encrypt! appver = " + AccountSvcConnector.appStoreVersion);
            if (config.getMethod() != 1) {
                LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "force use sdk!");
                forceSdk = true;
            }
        }
        
        // Copied into a final local so the anonymous callback below can capture the adjusted
        // forceSdk.
        final boolean normalLogin = forceSdk;
        final JsonCallback loginReturnListener = new JsonCallback() {

            @Override
            public void onResult(JSONObject rawJson) {
                onLoginReturn(config.getUserName(), rawJson, callback);
            }
        };
        
        // In social mode a non-manual login first tries the local token dispatcher with the
        // account captured here; a manual login goes to the remote service directly.
        if (TextSizes.socialEnabled && !manualLogin) {
            LoginResultDispatcher delegate = new LoginResultDispatcher();
            final String account = this.account;
            final LoginResultDispatcher.ResultCallback delegatedCall = new LoginResultDispatcher.ResultCallback() {
                
                @Override
                public void onResult(boolean loginSucess, JSONObject rawJson) {
                    // A successful local token login ends the attempt. If it fails, or
                    // onLoginReturn throws while handling it, the same config is sent to the
                    // remote service.
                    if (loginSucess) {
                        try {
                            onLoginReturn(config.getUserName(), rawJson, callback);
                            return;
                        } catch (Exception e) {
                            ErrorReporter.errorWithThrowable("Plugin.LoginLogic", "local token login fine error!", e);
                        }
                    }
                    
                    remoteService.login(loginReturnListener, config, normalLogin);
                }
            };

            delegate.login(context, account, delegatedCall);
        } else {
            // Every reply, from either path, goes through onLoginReturn with the config's user
            // name.
            remoteService.login(loginReturnListener, config, forceSdk);
        }
    }

    /**
     * 设置登录参数
     * 
     * @param extra
     *            登陆参数
     */
    public final void setLoginParams(LoginParams extra) {
        loginExtra = extra;
    }

    /**
     * 设置插件逻辑监听器
     * 
     * @param stateListener 监听器
     */
    public final void setStateListener(LoginReadyListener stateListener) {
        this.stateListener = stateListener;
    }

    public final void requestToken(final StringCallback callback, final String tokenKey) {
        remoteService.requestToken(callback, tokenKey);
    }
    
    public final void fetchInfo(final StringArrayCallback callback) {
        remoteService.fetchInfo(callback);
    }

    public final void setAccount(String account) {
        this.account = account;
    }
    
    /**
     * 插件登陆的核心方法
     * 执行登陆的后续工作
     * @param userName
     *            发生请求的用户名
     * @param result
     *            服务器端返回的异步回调数据
     * @param callback
     *            发送请求时传入的回调对象
     */
    public final void onLoginResult(final String userName, JSONObject result, final JsonCallback callback) {

        // 检查监听器是否已经过时
        if (!isListenerValid(callback)) {
            // A stale or replaced callback returns here, before any preference, CurrentUser or
            // statistics update.
            return;
        }
        // The user is saved as current even when errno reports a failure.
        PluginPrefs.saveCurrentUser(context, userName);
        saveCookieData(result, userName);
        
        // guideFlag stays 0 when hide_guide is set, so the guide is skipped whatever guide_flg
        // holds.
        boolean isGuideIgnore = intent.getBooleanExtra("hide_guide", false);
        int guideFlag = 0;
        if (isGuideIgnore) {
        } else if (!intent.hasExtra("guide_flg")) {
            // With neither hide_guide nor guide_flg present, the guide flag defaults to 7.
            guideFlag = 7;
        } else {
            guideFlag = intent.getIntExtra("guide_flg", 0);
            
            // Flag 2 is removed when binding was refused globally or for the current user id, the
            // latter stored as a preference keyed by that id.
            if (LoginUtils.hasFlag(guideFlag, 2)) {
                boolean isPhoneGuideIgnore = PluginPrefs.readBoolean(context, "gamecenter_sdk_plugin_key_refuse_bind");
                boolean isPhoneGuidIgnore4CurrentUid = PluginPrefs.readBoolean(context, CurrentUser.getUserId());
                if (isPhoneGuideIgnore || isPhoneGuidIgnore4CurrentUid) {
                    guideFlag = LoginUtils.clearFlag(guideFlag, 2);
                }
            }
            // Flag 4 is removed once a headshot was either allowed or refused for the current user
            // id.
            if (LoginUtils.hasFlag(guideFlag, 4)) {
                boolean headshotshowed = ProfileUtils.isHeadshotAllowed(context, CurrentUser.getUserId());
                boolean headshotignored = ProfileUtils.isHeadshotRefused(context, CurrentUser.getUserId());
                if (headshotshowed || headshotignored) {
                    guideFlag = LoginUtils.clearFlag(guideFlag, 4);
                }
            }
        }

        // result must not be null here; errno is read directly, and a reply without errno counts
        // as -1, which is a failure.
        int errno = result.optInt("errno", -1);
        // 登陆成功,需要弹出对应的窗口
        if (!isGuideIgnore && errno == 0 && guideFlag != 0) {
            // The guide is shown only after a successful login with some flag left; otherwise the
            // welcome and the caller's callback run at once in the else branch.
            ModifyInfoGuide modifyInfoGuide = new ModifyInfoGuide(context, allowModify, allowSkip, guideFlag);
            modifyInfoGuide.listener = new ModifyInfoGuide.Listener() {
                
                // Shared by isAllowed and onResult so the welcome view appears at most once per
                // guide, whichever callback runs first.
                boolean completed = false;
                
                @Override
                public void onResult(JSONObject data) {
                    // Each guide callback checks again that this attempt's listener is still
                    // current, because a new login may have started while the guide was open.
                    if (isListenerValid(callback)) {
                        if (TextSizes.socialEnabled) {
                            try {
                                LogUtil2.debug("LoginModule.", "Plugin.LoginLogic","onModifyFine Entry! res = " + data);
                                
                                JSONObject realData = result.getJSONObject("data");
                                JSONObject userLaginResult = realData.getJSONObject("user_login_res");
                                int isModifyNick = 0;
                                int isBindPhone = 0;
                                int isModifyHead = 0;
                                if (data != null) {
                                    isModifyNick = data.optInt("modify_nick", 0);
                                    isBindPhone = data.optInt("bind_phone", 0);
                                    isModifyHead = data.optInt("modify_head", 0);
                                    // The reply JSON is edited in place before being passed to the
                                    // callback. Only the first set flag applies, in the order
                                    // nick, phone, avatar, so a result that reports both a nick
                                    // change and a phone binding updates only the nick.
                                    if (1 == isModifyNick) {
                                        String nick = data.optString("nick", null);
                                        if (!TextUtils.isEmpty(nick)) {
                                            userLaginResult.getJSONObject("data").put("no_self_display_nick", nick);
                                            userLaginResult.getJSONObject("data").put("nick", nick);
                                        }
                                    } else if (1 == isBindPhone){
                                        String phone = data.optString("phone", null);
                                        if (!TextUtils.isEmpty(phone)) {
                                            // CurrentUser keeps only the part of the phone
                                            // number's MD5 string from index 16 on, not the number
                                            // itself.
                                            CurrentUser.setExtraInfo(Md5Util.md5(phone).substring(16));
                                            
                                        }
                                    } else if (1 == isModifyHead){
                                        String headImage = data.optString("avatar", null);
                                        if (!TextUtils.isEmpty(headImage)) {
                                            userLaginResult.getJSONObject("data").getJSONObject("accessinfo").getJSONObject("user_me").put("avatar", headImage);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                ErrorReporter.errorWithThrowable("Plugin.LoginLogic", "modify fine error!", e);
                            }
                        }
                        // onResult may follow isAllowed; completed stops the welcome view from
                        // showing a second time.
                        if (!completed) {
                            showWelcome(userName, result);
                            completed = true;
                        }
                        callback.onResult(result);
                    }
                }
                
                @Override
                public boolean isAllowed() {
                    // isAllowed also reports login readiness to stateListener, but only while this
                    // attempt's listener is still current.
                    if (!isListenerValid(callback)) {
                        return false;
                    }
                    if (!completed) {
                        showWelcome(userName, result);
                        completed = true;
                    }
                    if (stateListener != null) {
                        stateListener.onLoginReady();
                    }
                    return true;
                }
            };
            modifyInfoGuide.show(userName);
        } else {
            // This branch also handles failed logins; showWelcome ignores them, and the callback
            // gets the raw reply.
            showWelcome(userName, result);
            callback.onResult(result);
        }
        
        // From here on only statistics are produced: the caller's callback has already been
        // invoked, and errorMsg is used only for the event parameters.
        int errorNo = -1;
        String errorMsg = "";
        try {
            errorNo = result.optInt("errno", -1);
            errorMsg = result.optString("errmsg", "");

            LogUtil2.debug("LoginModule.", "LoginUtils",
                    "getLoginErrMsg Entry err = ", errorNo,
                    " org msg = ", errorMsg);
            // 将错误码转换为提示信息
            if (errorNo == 5006) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_name_can_not_be_empty);
            } else if (errorNo == 5007) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_name_or_pwd_error);
            } else if (errorNo == 5008) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_account_invalid);
            } else if (errorNo == 5009) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_name_or_pwd_error);

            } else if (errorNo == 5010) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_security_code_hint_tip);
            } else if (errorNo == 5011) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_security_code_error);
            } else if (errorNo == 5012) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_fail);
            } else if (errorNo == 5025) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_too_times);
            } else if (errorNo == 5099) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_fail);
            } else if (errorNo == 99101) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_fail);
            } else if (errorNo == 99102) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_fail);
            } else if (errorNo == 4010206) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_name_or_pwd_error);
            } else if (errorNo == 4010207) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_expiry);
            } else if (errorNo == 1020400) {
                // For 1020400 a non-empty server message is kept as it is, and only an empty one
                // is replaced by the local string.
                if (!TextUtils.isEmpty(errorMsg)) {
                    // 直接使用返回的原始信息
                } else {
                    errorMsg = PaymentStrings
                            .getString(PaymentStrings.StringKey.serverret_autch_wronge_toomuch_times);
                }
            } else if (errorNo == -1) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_fail);
            } else if (errorNo == 221) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.serverret_account_disabled);
            } else if (errorNo == 222) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.serverret_account_invalid);
            } else if (errorNo == 1030) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.serverret_phonenum_empty);
            } else if (errorNo == 1034) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.serverret_phone_length);
            } else if (errorNo == 105000 || errorNo == 105001) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.serverret_login_failed);
            } else if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = PaymentStrings
                        .getString(PaymentStrings.StringKey.pay_login_name_or_pwd_error);
            }
        } catch (Exception e) {
            LogUtil2.error("Plugin.LoginLogic", "statOnLoginReturn Error!", e);
        }
        
        // login_is_auto is the inverse of manualLogin; account type 1 is reported as mail, 2 as
        // phone and every other value as user_name.
        HashMap params = new HashMap<String, String>();
        params.put("login_is_auto", this.manualLogin ? "false" : "true");
        int accountType = AccountUtils.checkAccountType(userName);
        params.put("login_account_type", 
                1 == accountType ? "mail" : (2 == accountType ? "phone" : "user_name"));
        // Error fields are added only for failures, so a successful login event carries only the
        // two login attributes.
        if (errorNo != 0) {
            params.put("login_error_msg", errorMsg);
            params.put("login_error_no", errorNo + "");
        }
        QHStatDo.event(errorNo == 0 ? "360sdk_login_success" : "360sdk_login_failed", params);
        // Measured from the last login() call on this instance, so the value spans the guide UI
        // when it is shown.
        long costTime = System.currentTimeMillis() - loginStartTime;
        LogUtil2.debug("LoginModule.", "Plugin.LoginStatUtils", "saveLoginTimeCost4Stat cost = ", costTime);
        PluginPrefs.saveLong(context, "last_login_time_cost", costTime);
    }

    /**
     * 登陆成功后,调到这里.
     */
    public final void onLoginSuccess(JSONObject result, String userName, String password, boolean isPwdAuto) {
        // The two branches save the same data in the same order: CurrentUser, the account store
        // marker, the bind flag and current user, the optional qt, and the token row. They differ
        // only in how the result JSON is changed afterwards.
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "onLoginSuccess Entry!");
        if (TextSizes.socialEnabled) {
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "onLoginSucess4Social Entry");
            saveCookieData(result, userName);
            
            //refresh the userLoginInfo 
            saveUserNameAndPwd(userName, password, manualLogin, isPwdAuto);
            markBindExecuted(userName);
            saveQtIfNeeded(userName);
            // The token row stores result.toString() before the trimming below, so the database
            // keeps the untrimmed reply.
            saveTokenAccountAndQT(result, userName);
            if (result != null) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    JSONObject loginResult = data.getJSONObject("user_login_res");
                    JSONObject loginData = loginResult.getJSONObject("data");
                    // Strips qid and token fields from the nested login data and its accessinfo in
                    // place, so the caller receiving this result object no longer sees them; a
                    // missing object stops the trimming at that point and is only logged.
                    LoginUtils.removeJsonKey(loginData, "qid");
                    JSONObject accessinfo = loginData.getJSONObject("accessinfo");
                    LoginUtils.removeJsonKey(accessinfo, "token_info");
                    LoginUtils.removeJsonKey(accessinfo, "qid");
                    LoginUtils.removeJsonKey(accessinfo, "accessToken");
                } catch (Exception e) {
                    ErrorReporter.errorWithThrowable("Plugin.LoginLogic", "trimLoginResult4Social error!", e);
                }
            }
            long cost = System.currentTimeMillis() - loginStartTime;
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "login cost = " + cost);
        } else {
            saveCookieData(result, userName);
            
            //refresh the userLoginInfo 
            saveUserNameAndPwd(userName, password, manualLogin, isPwdAuto);
            markBindExecuted(userName);
            saveQtIfNeeded(userName);
            
            //本地存储Token
            saveTokenAccountAndQT(result, userName);
            //用户信息剔除
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "trimLoginResult");
            // Outside social mode the top-level user object is removed; a failure is silently
            // ignored.
            if (result != null) {
                try {
                    if (result.has("user")) {
                        result.remove("user");
                    }
                } catch (Exception e) {
                }
            }
            // 增加QT,qid
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "addQT Entry!");
            // Adds qt, qid and the account into data after the token row was written, so these
            // fields exist only in the in-memory result.
            if (result != null) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    data.put("qt", CurrentUser.getCookie());
                    data.put("qid", CurrentUser.getUserId());
                    data.put("account", account);
                } catch (Exception e) {
                    ErrorReporter.errorWithThrowable("Plugin.LoginLogic", "add qt id error!", e);
                }
            }
            long cost = System.currentTimeMillis() - loginStartTime;
            LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "login cost = " + cost);
        }
    }

    /** 设置是否要手动登陆(用户主动触发的登陆) */
    public final void setManualLogin(boolean isManual) {
        this.manualLogin = isManual;
    }

    /** 开启QT保存 */
    public final void enableQt() {
        this.qtEnabled = true;
    }
    
    public final void setUserId(String userId) {
    	this.userId = userId;
    }
    
    public final void setAllowModify(boolean allowModify) {
        this.allowModify = allowModify;
    }
    
    public final boolean isManualLogin() {
        return manualLogin;
    }
    
    public final String getAccount() {
        return account;
    }
    
    public final LoginAccountList getAccountStore() {
        return accountStore;
    }
    
    public final void disableSkip() {
        this.allowSkip = false;
    }
    
    public final boolean isServiceConnected() {
        return remoteService.connected;
    }

    /**
     * 锁住登录状态
     */
    public final synchronized void lockLoginState() {
        // Blocking the gate makes onLoginReturn hold replies back until unlockLoginState.
        this.loginState.block();
    }

    public final synchronized void unlockLoginState() {
        this.loginState.unblock();
    }

    /**
     * These accessors are synchronized on the instance, like setLoginIdle, so they read state
     * written from the polling thread's posted runnable consistently.
     */
    public final synchronized boolean isLoginStateLocked() {
        return this.loginState.isBlocked();
    }

    /**
     * True before any result is processed and again after resetLoginState; false from the moment
     * onLoginReturn starts handling a result.
     */
    public final synchronized boolean isLoginIdle() {
        return this.loginIdle;
    }

    public final void unbindService() {
        // Disconnects only when the remote service check succeeds; otherwise the connector is left
        // as it is.
        if (remoteService.checkService()) {
            if (serviceBinder != null) {
                serviceBinder.disconnect();
            }
        }
    }

    /**
     * 初始化登陆相关
     */
    public final void resetLoginState() {
        // Returns the per-attempt state to its defaults. allowModify, allowSkip, accountStore and
        // the service binding are kept.
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "resetLoginState Entry!");
        // Clearing the shared listener marks the previous one completed, so any reply still in
        // flight is dropped by isListenerValid.
        setCurrentListener(null);

        // custom
        loginType = 0;
        loginExtra = null;
        qtEnabled = false;

        // data
        manualLogin = false;
        account = null;
        userId = null;
        cachedQt = null;

        // service state
        setLoginIdle(true);
        // Releases the login gate so a later login is not held by a block left from this attempt.
        this.loginState.release();
    }

    /**
     * 是否需要展示账号列表让用户自己选择: 本地有账号,并且没有自动登陆所用的帐号
     * 
     * @return true:需要帐号界面 false:自动登陆
     */
    public final boolean needsAccountChoice() {
        // An account list is needed only when local accounts exist but no current user was saved;
        // an empty or missing store gives false, meaning no list is shown.
        if (accountStore != null && accountStore.localAccounts != null
                && accountStore.localAccounts.size() > 0) {
            final String userName = PluginPrefs.readCurrentUser(context);
            if (TextUtils.isEmpty(userName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 自动登陆，通过服务
     * 
     * @return true: 才可能自动登陆 false:需要拉起登录界面
     */
    public final boolean tryAutoLoginByService() {
        // Requires a live service, a last account that the store still contains, and a password
        // that is neither empty nor "none", such as the "auto" marker written by
        // saveUserNameAndPwd.
        if (remoteService.checkService()) {
            LoginAccountList.AccountEntry lastUser = accountStore
                    .getLastAccount();
            if (lastUser != null) {
                if (accountStore.exist(lastUser.account)) {
                    if (!TextUtils.isEmpty(lastUser.password)
                            && !lastUser.password.equals("none")) {
                        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "should auto login detect can login by service!");
                        // Overwrites loginType unconditionally, unlike canAutoLoginBySdkSelf,
                        // which changes only the default 0.
                        loginType = 1;
                        account = lastUser.account;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 自动登陆，SDK自己处理
     * 
     * @return true: 才可能自动登陆 false:需要拉起登录界面
     */
    public final boolean canAutoLoginBySdkSelf() {
        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "canAutoLoginBySdkSelf Entry!");
        boolean result = false;
        // Needs createAccountStore to have run, since accountStore is read without a null check.
        LoginAccountList.AccountEntry last = accountStore.getLastAccount();
        if (last != null) {
            String user = last.account;
            if (!TextUtils.isEmpty(user)) {
                String pwd = last.password;
                // A 32-character stored password selects method 2; otherwise a qt cached in the
                // token database selects method 4.
                if (!TextUtils.isEmpty(pwd) && pwd.length() == 32) {
                    result = true;
                    LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "detect can auto login by username and pwd!");
                    // An earlier non-zero loginType, for example 1 from tryAutoLoginByService, is
                    // kept, and only the account fields are updated.
                    if (loginType == 0) {
                        loginType = 2;
                    }
                    
                } else {
                    // The qt found here is kept in cachedQt, which buildLoginRequest places into
                    // the request.
                    String qt = UserTokenDbHelper.getInstance(context).getQtByAccount(user);
                    if (!TextUtils.isEmpty(qt)) {
                        cachedQt = qt;
                        if (loginType == 0) {
                            loginType = 4;
                        }
                        LogUtil2.debug("LoginModule.", "Plugin.LoginLogic", "detect can auto login by cached qt!");
                        result = true;
                    }
                }
                
                // On success the login is marked automatic, which affects the welcome view and the
                // login_is_auto statistic.
                if (result) {
                    account = user;
                    manualLogin = false;
                }
            }
            
            
        }

        return result;
    }

    /**
     * 获取远程服务调用的接口
     * 
     * @return 远程服务调用接口实例
     */
    public final LoginCallback getRemoteService() {
        // Null until bindService receives a non-null binder.
        return this.remoteService.loginService;
    }

    // 登录就绪监听
    public interface LoginReadyListener {

        /**
         * Called from the guide's isAllowed once the guide accepts the finished login, after the
         * welcome view is shown.
         */
        void onLoginReady();
    }
}
