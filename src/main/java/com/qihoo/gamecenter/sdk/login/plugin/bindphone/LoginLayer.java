/*
 * Runs the login screen of the activity it is launched into: run() prepares the intent, the
 * LoginLogic account service and orientation, or hands everything to OfflineLoginLayer when
 * offline login is enabled and no network is connected. It then installs LoginActivityControl,
 * whose lifecycle hooks build the view tree, handle back presses and activity results, and bind or
 * unbind the account service. Pages are switched only through showView, which lazily creates each
 * page once, makes it currentDialog, hides the others and records the view id in currentState.
 * currentState is what back handling, resume and the guardianship button read to decide their
 * behaviour, so every transition must go through showView.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.BitmapCache;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginMessages;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.ServiceHandler;
import com.qihoo.gamecenter.sdk.login.plugin.login.AppStoreVersionChecker;
import com.qihoo.gamecenter.sdk.login.plugin.login.VersionUpdateTask;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewController;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.PhoneRegistedDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithoutSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SetPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.social.plugin.component.ManualLoginProgress;

import java.util.HashMap;
import java.util.Map;

/**
 * Launchable makes run() the entry point, LoginReadyListener lets LoginLogic call onLoginReady,
 * and LoginViewController is how pages call back into showView, getState and hideCurrentDialog.
 */
public class LoginLayer implements ActionDispatcher.Launchable, LoginLogic.LoginReadyListener, LoginViewController {
    /**
     * Created in run() before the control is installed; onCreateControl, the back handler and the
     * guardianship click all assume it is non-null.
     */
    public LoginLogic accountService;
    /**
     * Built in onCreateControl; holds the guardianship bar, contentLayout, the shared manual
     * progress overlay, the auto-login progress page and, while open, the guardianship WebView.
     */
    ResizeRelativeLayout rootLayout;
    LinearLayout guardianshipLayout;
    Button guardianshipButton;
    /**
     * Non-null only while the guardianship page is on screen: showGuardianshipPage sets it, and
     * the back handler removes, destroys and nulls it. The click handler reads null right after
     * opening to tell that the page did not open.
     */
    WebView webView;
    /**
     * Centered in rootLayout; most pages are added here, several wrapped in a ScrollView, and they
     * stay attached once added and are only hidden.
     */
    LinearLayout contentLayout;
    public LoginInputDialog loginInputDialog;
    /**
     * The page most recently brought up by showView; hideCurrentDialog and showCurrentDialog act
     * only on it, and view 0 clears it to null.
     */
    private LoginPage currentDialog = null;
    private AutoLoginProgress autoLoginProgress;
    private SetPasswordDialog setPasswordDialog;
    PhoneRegistedDialog phoneRegistedDialog;
    private UseOtherPhoneNumRegDialog noSimDialog;
    private UseOtherPhoneNumRegDialog noPhoneNumDialog;
    private UseOtherPhoneNumRegDialog registerDialog;
    private RegWaitSmsCodeDialog regWaitSmsCodeDialog;
    private ResetPwdWithSmsCode resetPwdWithSmsDialog;
    private ResetPwdWithoutSmsCode resetPwdWithoutSmsDialog;
    private FindPasswordInputDlg findPasswordInputDialog;
    /**
     * One overlay shared by every page that receives it through setManualLoginProgress; each
     * hideDialog call also hides it, so any page switch clears it.
     */
    ManualLoginProgress manualLoginProgress;
    private FindPasswordDialog findPasswordDialog;
    private OneKeyLoginDlg oneKeyLoginDlg;
    Activity activity;
    Intent intent;
    /**
     * Result of AppIdResolver.resolveSdkVersion on the launch intent, passed unchanged to every
     * page constructor.
     */
    String loginConfig;
    /**
     * From the screen_orientation extra (default true); drives LoginUtils.setOrientation,
     * LoginLogic.setAllowModify and the guardianship bar bottom margin (0 when true, 7 scaled
     * units otherwise).
     */
    boolean screenOrientation;
    ResourceLoader themeHelper;
    /**
     * Set at the start of run(); the COST log lines print milliseconds elapsed since then.
     */
    long startTime;
    /**
     * Last view id applied by showView (0 before any call); it stays unchanged when view 2 is
     * shown with touch type 1 or 2.
     */
    int currentState = 0;

    // 在根布局上显示家长监护页面
    private void showGuardianshipPage() {
        // With no network only a debug line is logged and webView stays null, which the click
        // handler relies on to release the login lock it just took.
        if (!LoginUtils.checkNetworkAndToast(activity, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected))) {
            LogUtil2.debug("LoginModule.", "LoginLayer", "net work inavailable return");
        } else {
            // A new WebView is built on every successful call and is released only by the back
            // handler.
            webView = new WebView(activity);
            webView.getSettings().setPluginsEnabled(false);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.setVerticalScrollBarEnabled(false);
            // WebView.removeJavascriptInterface exists only from API 11 (Honeycomb), hence the
            // version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            // Returning true consumes the long click, so the WebView's own long-press handling
            // never runs.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            WebViewUtil.loadUrl(webView,
                    "http://images.example/images/v2/wan/gamezone/day/2011/10/13/wcn/index.htm");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0F;
            // Added last to rootLayout so it draws above the pages already there; it stays until a
            // back press removes it.
            rootLayout.addView(webView, params);
        }
    }

    /**
     * Null-tolerant because pages are created lazily and may not exist yet; it always hides the
     * shared manual progress overlay too, even when the page is null.
     */
    private void hideDialog(LoginPage dialog) {
        if (dialog != null) {
            dialog.hide();
        }
        if (manualLoginProgress != null) {
            manualLoginProgress.hide();
        }
    }

    /**
     * The ServiceHandler reports whether binding succeeded. On failure bind_target is removed and
     * the screen stays as it is. With a remote service the register panel opens and bind_target
     * becomes 1. If binding succeeded but no remote service is available, the account list opens.
     * Both branches use touch types that leave currentState unchanged.
     */
    private void tryToConnectAccountService() {
        accountService.bindService(new ServiceHandler() {
            @Override
            public void finished(boolean result) {
                LogUtil2.debug("LoginModule.", "LoginLayer", "连接账号服务结果" + result);
                if (!result) {
                    intent.removeExtra("bind_target");
                } else if (accountService.getRemoteService() != null) {
                    showView(2, 2, null);
                    intent.putExtra("bind_target", 1);
                } else {
                    LogUtil2.debug("LoginModule.", "LoginLayer", "无法绑定助手服务，将使用SDK登录注册。");
                    showView(2, 1, null);
                }
            }
        });
        // Logged as soon as bindService returns, so the figure covers the time since run() and
        // need not include the callback.
        LogUtil2.debug("LoginModule.", "LoginLayer", "end tryToConnectAccountService COST=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Creates the login input page only once; view ids 2 and 4 both call it because they use the
     * page.
     */
    private void ensureLoginInputDialog() {
        if (loginInputDialog == null) {
            loginInputDialog = new LoginInputDialog(activity, loginConfig, intent, this);
            // Gives the page the root layout as its main parent and the shared progress overlay.
            loginInputDialog.setMainLayoutParent(rootLayout);
            loginInputDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView scrollView = new ScrollView(activity);
            FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.addView(loginInputDialog);
            // ACTION_MOVE events are forwarded to the page, and returning false leaves the event
            // unconsumed so the ScrollView still scrolls.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        loginInputDialog.onScrollMove();
                    }
                    return false;
                }
            });
            contentLayout.addView(scrollView);
        }
    }

    @Override
    public final void onLoginReady() {
        showView(0, -1, null);
    }

    /**
     * viewId picks the page; touchType is read only for view 2; info is handed to the page's
     * update, except for views 3 and 12, which call showPage and ignore it. An id with no case,
     * such as 1, changes nothing on screen but is still stored in currentState. For example,
     * showView(1, -1, null) sets state 1, which makes back finish the activity and lets resume
     * reconnect the service.
     */
    public final void showView(int viewId, int touchType, Map info) {
        // Cleared only by the two view-2 shortcuts below, so those calls leave currentState at its
        // previous value.
        boolean bNeedSetState = true;
        switch (viewId) {
            // Blank state shown while the service connects: every page is hidden and currentDialog
            // is cleared.
            case 0: // 0x00
                hideDialog(loginInputDialog);
                currentDialog = null;
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);
                guardianshipButton.setVisibility(View.GONE);
                break;

            case 2: {

                // Touch type 2 only switches the login page to its register panel. Other pages,
                // currentDialog and the guardianship button are left as they were.
                if (touchType == 2) {
                    ensureLoginInputDialog();
                    loginInputDialog.showRegisterPanel();
                    bNeedSetState = false;
                } else if (touchType == 1) {
                    ensureLoginInputDialog();
                    loginInputDialog.showAccountList(null);
                    bNeedSetState = false;
                } else {
                    ensureLoginInputDialog();
                    hideDialog(autoLoginProgress);
                    hideDialog(findPasswordDialog);
                    hideDialog(setPasswordDialog);
                    hideDialog(phoneRegistedDialog);
                    hideDialog(noSimDialog);
                    hideDialog(noPhoneNumDialog);
                    hideDialog(registerDialog);
                    hideDialog(regWaitSmsCodeDialog);
                    hideDialog(findPasswordInputDialog);
                    hideDialog(resetPwdWithSmsDialog);
                    hideDialog(resetPwdWithoutSmsDialog);
                    hideDialog(oneKeyLoginDlg);
                    currentDialog = loginInputDialog;
                    loginInputDialog.update(info);
                    guardianshipButton.setVisibility(View.VISIBLE);
                }
            }
            break;

            case 3: {
                // The find-password page is added directly to contentLayout without a ScrollView.
                if (findPasswordDialog == null) {
                    findPasswordDialog = new FindPasswordDialog(activity, loginConfig, intent, this);
                    contentLayout.addView(findPasswordDialog);
                }

                // The page is shown before the others are hidden; hideDialog also hides the shared
                // overlay here.
                currentDialog = findPasswordDialog;
                findPasswordDialog.showPage();

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);
                guardianshipButton.setVisibility(View.GONE);
                break;
            }

            case 4: {
                // The auto-login progress page goes on rootLayout rather than contentLayout and is
                // the only page not given the shared overlay.
                if (autoLoginProgress == null) {
                    autoLoginProgress = new AutoLoginProgress(activity, intent, loginConfig, this);
                    rootLayout.addView(autoLoginProgress);
                }

                // The login page must exist here because its user name fills info when the caller
                // passed none.
                ensureLoginInputDialog();

                // With null info the map carries only login_progress_username; a caller-supplied
                // map is passed on as is.
                if (info == null) {

                    info = new HashMap();
                    info.put("login_progress_username", loginInputDialog.getUserName());
                }
                currentDialog = autoLoginProgress;
                autoLoginProgress.update(info);

                // The login page was created or kept above but is hidden now; the guardianship
                // button stays visible during auto-login so the click handler's state-4 branch can
                // run.
                hideDialog(loginInputDialog);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);
                guardianshipButton.setVisibility(View.VISIBLE);
                break;

            }

            case 5: { // 设置密码
                // Created once, wrapped in a ScrollView inside contentLayout; later calls only
                // refresh it with info.
                if (setPasswordDialog == null) {
                    setPasswordDialog = new SetPasswordDialog(activity, loginConfig, intent, this);

                    setPasswordDialog.setManualLoginProgress(manualLoginProgress);
                    ScrollView scrollView = new ScrollView(activity);
                    FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    scrollView.setLayoutParams(scrollViewParams);
                    scrollView.addView(setPasswordDialog);
                    contentLayout.addView(scrollView);
                }
                currentDialog = setPasswordDialog;
                setPasswordDialog.update(info);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);

                guardianshipButton.setVisibility(View.GONE);
                break;
            }

            case 6: {
                // Same lazy ScrollView setup as the other pages; the back handler later asks this
                // page to step back through goBack.
                if (phoneRegistedDialog == null) {
                    phoneRegistedDialog = new PhoneRegistedDialog(activity, loginConfig, intent, this);
                    phoneRegistedDialog.setManualLoginProgress(manualLoginProgress);
                    ScrollView onekeyRegisterScrollView = new ScrollView(activity);
                    FrameLayout.LayoutParams onekeyRegisterScrollViewP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    onekeyRegisterScrollView.setLayoutParams(onekeyRegisterScrollViewP);

                    onekeyRegisterScrollView.addView(phoneRegistedDialog);
                    contentLayout.addView(onekeyRegisterScrollView);
                }
                currentDialog = phoneRegistedDialog;
                phoneRegistedDialog.update(info);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);

                guardianshipButton.setVisibility(View.GONE);
                break;
            }

            // The registration view has three variants of one page class, chosen by the dlgtype
            // entry. "nosim" and "nophonenum" each get their own instance; anything else,
            // including null info or a missing key, uses the "360register" instance. For example,
            // info {dlgtype=nosim} shows noSimDialog and hides noPhoneNumDialog and
            // registerDialog.
            case 7: {
                boolean bNeedFreshDialog = false;

                if (info != null) {
                    // The entry is cast to String, so it must be a String or absent.
                    String sType = (String) info.get("dlgtype");
                    if ("nosim".equals(sType)) {
                        if (noSimDialog == null) {
                            noSimDialog = new UseOtherPhoneNumRegDialog(activity, loginConfig, intent, this, "nosim");
                            noSimDialog.setManualLoginProgress(manualLoginProgress);
                            ScrollView noSimScrollView = new ScrollView(activity);
                            FrameLayout.LayoutParams noSimScrollViewP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            noSimScrollView.setLayoutParams(noSimScrollViewP);

                            noSimScrollView.addView(noSimDialog);
                            contentLayout.addView(noSimScrollView);
                        }

                        currentDialog = noSimDialog;
                        noSimDialog.update(info);

                        hideDialog(noPhoneNumDialog);
                        hideDialog(registerDialog);

                        // Marks that a variant was shown so the default register page below is
                        // skipped.
                        bNeedFreshDialog = true;
                    } else if ("nophonenum".equals(sType)) {
                        if (noPhoneNumDialog == null) {
                            noPhoneNumDialog = new UseOtherPhoneNumRegDialog(activity, loginConfig, intent, this, "nophonenum");
                            noPhoneNumDialog.setManualLoginProgress(manualLoginProgress);
                            ScrollView noPhoneNumScrollView = new ScrollView(activity);
                            FrameLayout.LayoutParams noPhoneNumScrollViewP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            noPhoneNumScrollView.setLayoutParams(noPhoneNumScrollViewP);

                            noPhoneNumScrollView.addView(noPhoneNumDialog);
                            contentLayout.addView(noPhoneNumScrollView);
                        }

                        currentDialog = noPhoneNumDialog;
                        noPhoneNumDialog.update(info);

                        hideDialog(noSimDialog);
                        hideDialog(registerDialog);

                        bNeedFreshDialog = true;
                    }
                }


                // Reached when info is null or dlgtype is neither of the two known values.
                if (!bNeedFreshDialog) {// continue to default process

                    if (registerDialog == null) {
                        registerDialog = new UseOtherPhoneNumRegDialog(activity, loginConfig, intent, this, "360register");
                        registerDialog.setManualLoginProgress(manualLoginProgress);
                        ScrollView registerScrollView = new ScrollView(activity);
                        FrameLayout.LayoutParams registerScrollViewP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        registerScrollView.setLayoutParams(registerScrollViewP);

                        registerScrollView.addView(registerDialog);
                        contentLayout.addView(registerScrollView);
                    }

                    currentDialog = registerDialog;
                    // info may be null on this path and is passed to update as is.
                    registerDialog.update((Map) info);

                    hideDialog(noSimDialog);
                    hideDialog(noPhoneNumDialog);
                }

                // Hides the pages outside the registration group; the three variants were already
                // settled above.
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);

                guardianshipButton.setVisibility(View.GONE);

                break;
            }

            case 8:
                // The SMS-wait page is added to contentLayout without a ScrollView.
                if (regWaitSmsCodeDialog == null) {
                    regWaitSmsCodeDialog = new RegWaitSmsCodeDialog(activity, loginConfig, intent, this);
                    regWaitSmsCodeDialog.setManualLoginProgress(manualLoginProgress);
                    contentLayout.addView(regWaitSmsCodeDialog);
                }
                currentDialog = regWaitSmsCodeDialog;
                regWaitSmsCodeDialog.update(info);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 9:// 找回密码页面
                // Created once and wrapped in a ScrollView, like the set-password page.
                if (findPasswordInputDialog == null) {
                    findPasswordInputDialog = new FindPasswordInputDlg(activity, loginConfig, intent, this);
                    findPasswordInputDialog.setManualLoginProgress(manualLoginProgress);
                    ScrollView findPwdInputScrollView = new ScrollView(activity);
                    FrameLayout.LayoutParams findPwdInputScrollViewP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    findPwdInputScrollView.setLayoutParams(findPwdInputScrollViewP);
                    findPwdInputScrollView.addView(findPasswordInputDialog);
                    contentLayout.addView(findPwdInputScrollView);
                }
                currentDialog = findPasswordInputDialog;
                findPasswordInputDialog.update(info);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 10:// 重置密码页面
                // Reset-password page for the flow that uses an SMS code, added without a
                // ScrollView.
                if (resetPwdWithSmsDialog == null) {
                    resetPwdWithSmsDialog = new ResetPwdWithSmsCode(activity,
                            loginConfig, intent, this);
                    resetPwdWithSmsDialog.setManualLoginProgress(manualLoginProgress);
                    contentLayout.addView(resetPwdWithSmsDialog);
                }
                currentDialog = resetPwdWithSmsDialog;
                resetPwdWithSmsDialog.update(info);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithoutSmsDialog);
                hideDialog(oneKeyLoginDlg);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 11:// 重置密码页面
                // Reset-password page for the flow without an SMS code; it is kept separate from
                // view 10 and each hides the other.
                if (resetPwdWithoutSmsDialog == null) {
                    resetPwdWithoutSmsDialog = new ResetPwdWithoutSmsCode(activity, loginConfig, intent, this);
                    resetPwdWithoutSmsDialog.setManualLoginProgress(manualLoginProgress);
                    contentLayout.addView(resetPwdWithoutSmsDialog);
                }
                currentDialog = resetPwdWithoutSmsDialog;
                resetPwdWithoutSmsDialog.update(info);

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(oneKeyLoginDlg);

                guardianshipButton.setVisibility(View.GONE);
                break;

            case 12:
                // The one-key login page is shown through showPage, so info is not used for view
                // 12.
                if (oneKeyLoginDlg == null) {
                    oneKeyLoginDlg = new OneKeyLoginDlg(activity, loginConfig, intent, this);
                    oneKeyLoginDlg.setManualLoginProgress(manualLoginProgress);
                    contentLayout.addView(oneKeyLoginDlg);
                }

                currentDialog = oneKeyLoginDlg;
                oneKeyLoginDlg.showPage();

                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(registerDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsDialog);
                hideDialog(resetPwdWithoutSmsDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
        }
        // The stored view id is what getState returns and what the back and resume handlers switch
        // on.
        if (bNeedSetState) {
            currentState = viewId;
        }
    }

    @Override
    public final void showView(int viewId, Map info) {
        showView(viewId, -1, info);
    }

    public void onAccountChanged(Activity activity, String currentUserName) {
    }

    @Override
    public final int getState() {
        return currentState;
    }

    @Override
    public final void hideCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.hide();
        }
    }

    /**
     * Re-shows whatever page was current; both handled activity results call it before acting on
     * the returned data.
     */
    public final void showCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.show();
        }
    }

    /**
     * Routes the activity's lifecycle, back and result hooks into this layer; run() installs it
     * through ActivityCallback.setActivityControl.
     */
    private final class LoginActivityControl extends com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl {
        /**
         * True from onCreateControl until the first onResumeControl, so the resume right after
         * creation does not bind the service a second time.
         */
        private boolean created;

        public LoginActivityControl(com.qihoo.gamecenter.sdk.common.ActivityControl control) {
            super(control);
        }

        /**
         * Reports the cancel result through the activity's callback before finishing, so the
         * caller gets an answer even when the user backs out.
         */
        private void finishWithResult() {
            ((ActivityCallback) activity).execCallback(LoginMessages.CancelMessage.cancelResult);
            activity.finish();
        }

        @Override
        public final void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);

            LogUtil2.debug("LoginModule.", "LoginLayer", "requestCode=" + requestCode + " resultCode=" + resultCode);

            switch (requestCode) {
                case 102:
                    showCurrentDialog();
                    if (data != null) {
                        if (resultCode == 102) {
                            // The returned data is cloned and the launch intent's extras are
                            // copied over it, so keys in both take the launch intent's value.
                            // function_code 260 is then set on top before this same activity class
                            // is started again for request 103.
                            Intent registerIntent = (Intent) data.clone();
                            registerIntent.putExtras(intent.getExtras());
                            registerIntent.setClass(activity, activity.getClass());
                            registerIntent.putExtra("function_code", 260);
                            activity.startActivityForResult(registerIntent, 103);
                        } else if (resultCode == 101) {
                            String uname = data.getStringExtra("login_name");
                            String pwd = data.getStringExtra("login_pwd");
                            String loginType = data.getStringExtra("login_type");

                            // login_name, login_pwd and login_type are copied into a map for the
                            // login page's update; extras missing from the data become null
                            // values.
                            Map info = new HashMap();
                            info.put("login_name", uname);
                            info.put("login_pwd", pwd);
                            info.put("login_type", loginType);
                            showView(2, -1, info);
                            // Restores soft-input mode to hidden with resize after returning from
                            // the other activity.
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }
                    break;
                case 103:
                    showCurrentDialog();
                    // Unlike request 102, the result code is not checked here; any returned data
                    // is used to prefill the login page.
                    if (data != null) {
                        String uname = data.getStringExtra("login_name");
                        String pwd = data.getStringExtra("login_pwd");
                        String loginType = data.getStringExtra("login_type");

                        Map info = new HashMap();
                        info.put("login_name", uname);
                        info.put("login_pwd", pwd);
                        info.put("login_type", loginType);
                        showView(2, -1, info);
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onBackPressedControl() {
            // Set only where the activity's default back behaviour should run.
            boolean onBackPressedActivity = false;
            LogUtil2.debug("LoginModule.", "LoginLayer", "mWebView is " + webView);
            // An open guardianship page takes priority: back closes it and the page state is
            // ignored. The login lock taken by the guardianship click is released here.
            if (webView != null) {
                rootLayout.removeView(webView);
                if (accountService.isLoginStateLocked()) {
                    accountService.unlockLoginState();
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } else {
                switch (currentState) {
                    // State 1 has no page, so back cancels and finishes.
                    case 1: {
                        finishWithResult();
                        break;
                    }
                    // States 2 and 12 both defer to the login page. If handleBack returns false
                    // the activity finishes with cancel. If the page was never created, the
                    // activity's default back runs.
                    case 2:
                    case 12: {
                        if (loginInputDialog != null) {
                            if (!loginInputDialog.handleBack()) {
                                finishWithResult();
                            }
                            break;
                        }
                        onBackPressedActivity = true;
                        break;
                    }
                    // From find-password, back returns to the full login page.
                    case 3: // 找回密码页时
                        showView(2, -1, null);
                        break;

                    // Back is ignored during auto-login.
                    case 4: {
                        break;
                    }
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    // All these states return to the full login page on back.
                    case 11: {
                        showView(2, -1, null);
                        break;
                    }
                    case 6:
                        // The phone-registered page handles back itself; nothing happens if it
                        // does not exist.
                        if (phoneRegistedDialog != null) {
                            phoneRegistedDialog.goBack();
                        }
                        break;
                    default:
                        // State 0 and unknown states fall through to the activity's own back
                        // handling.
                        onBackPressedActivity = true;
                        break;
                }
                if (onBackPressedActivity) {
                    super.onBackPressedControl();
                }
            }
        }

        @Override
        public final void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            LogUtil2.debug("LoginModule.", "LoginLayer", "onCreateControl COST=" + (System.currentTimeMillis() - startTime));

            {
                // ui_bg_invalid defaults to false, so the picture path from ui_background_pictrue
                // is applied unless the caller sets it. The key names are used as they stand.
                boolean customBgValid = !intent.getBooleanExtra("ui_bg_invalid", false);
                if (customBgValid) {
                    BitmapCache.setCurrentPath(intent.getStringExtra("ui_background_pictrue"));
                }
            }

            rootLayout = new ResizeRelativeLayout(activity);
            // The root gets a fixed id taken from the LayoutId ordinal, which the BELOW rule below
            // refers to.
            rootLayout.setId(LayoutId.MAIN_LAYOUT_ID.ordinal());
            LayoutParams layoutParamsFP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(layoutParamsFP);

            guardianshipLayout = new LinearLayout(activity);
            LayoutParams layoutParamsFW = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParamsFW.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParamsFW.addRule(RelativeLayout.BELOW, LayoutId.MAIN_LAYOUT_ID.ordinal());
            guardianshipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // The bar sits flush at the bottom when screenOrientation is true; otherwise it gets a
            // scaled bottom margin of 7.
            if (screenOrientation) {
                layoutParamsFW.setMargins(0, 0, 0, 0);
            } else {
                int bottomMargin = LoginUtils.scaleByDensity(activity, 7.0F);
                layoutParamsFW.setMargins(0, 0, 0, bottomMargin);
            }
            guardianshipLayout.setLayoutParams(layoutParamsFW);

            guardianshipButton = new Button(activity);
            guardianshipButton.setText(PaymentStrings.getString(PaymentStrings.StringKey.pay_login_parent_guardianship_tip));
            guardianshipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size13Point3);

            // Padding is 10 scaled units horizontally and 5 vertically.
            int bottom_distance = LoginUtils.scaleByDensity(activity, 5.0F);
            int padding = LoginUtils.scaleByDensity(activity, 10.0F);
            guardianshipButton.setPadding(padding, bottom_distance, padding, bottom_distance);

            guardianshipButton.setTextColor(0xffB2AE8D);
            guardianshipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // During auto-login (state 4) the page opens only when the login logic is
                    // idle, and under the login lock. If the page failed to open because there is
                    // no network, webView is still null and the lock is released at once.
                    // Otherwise it is released on back. In other states the page opens only when
                    // the login page reports no dialog of its own is showing.
                    if (currentState == 4) {
                        if (accountService.isLoginIdle()) {
                            accountService.lockLoginState();
                            showGuardianshipPage();
                            if (webView == null) {
                                accountService.unlockLoginState();
                            }
                        }
                    } else if (!loginInputDialog.isDialogShowing()) {
                        showGuardianshipPage();
                    }
                }
            });

            // Background states for the button come from the theme resource loader.
            themeHelper.setViewBackgroundStates(guardianshipButton, 0xC0000015, 0xC0000016, 0xC0000016);
            guardianshipLayout.addView(guardianshipButton);
            rootLayout.addView(guardianshipLayout);

            // 内容显示区域
            LayoutParams layoutParamsWW = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Content area is centered in the root; pages added to it size to their content.
            layoutParamsWW.addRule(RelativeLayout.CENTER_IN_PARENT);

            contentLayout = new LinearLayout(activity);
            contentLayout.setLayoutParams(layoutParamsWW);
            rootLayout.addView(contentLayout);
            // Set before the overlay is added; the overlay, added last, draws above the pages in
            // rootLayout.
            activity.setContentView(rootLayout);

            if (manualLoginProgress == null) {
                manualLoginProgress = new ManualLoginProgress(activity, loginConfig);
                // Created hidden and only once; every page shares this instance.
                manualLoginProgress.hide();
                rootLayout.addView(manualLoginProgress);

            }

            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Starts blank in state 0; the bind callback then chooses the first real page.
            showView(0, -1, null);

            // Binding starts only after the layouts exist, because its callback calls showView.
            tryToConnectAccountService();

            // Tells the next onResumeControl that this pass already bound the service.
            created = true;
        }

        @Override
        public final void onDestroyControl() {
            super.onDestroyControl();
            LogUtil2.debug("LoginModule.", "LoginLayer", "onDestroyControl");

            // Unbinding pairs with the bind started in onCreateControl or onResumeControl.
            accountService.unbindService();

            // Drops the bind_target value the bind callback may have written into the launch
            // intent.
            intent.removeExtra("bind_target");
        }

        @Override
        public final void onPauseControl() {
            LogUtil2.debug("LoginModule.", "LoginLayer", "onPauseControl");
            super.onPauseControl();
        }

        @Override
        public final void onResumeControl() {
            super.onResumeControl();
            LogUtil2.debug("LoginModule.", "LoginLayer", "onResumeControl");
            // A reconnect happens only when the screen is in state 1 and this is not the resume
            // that follows creation.
            if (currentState == 1 && !created) {
                tryToConnectAccountService();
            }

            // Cleared after the first resume so later resumes in state 1 can reconnect.
            if (created) {
                created = false;
            }

        }
    }

    @Override
    public void run(com.qihoo.gamecenter.sdk.common.ActivityControl control, Intent intent) {

        LogUtil2.debug("LoginModule.", "LoginLayer", "run() called");
        // Every launch asks for a token response by marking the intent before any branching.
        intent.putExtra("response_type", "token");
        CurrentUser.setLoginEnabled(intent.getBooleanExtra("support_offline", false));

        // support_offline (default false) enables offline login. When it is enabled and no network
        // is connected, OfflineLoginLayer takes over and none of the setup below runs for this
        // instance.
        boolean needCompatibility = CurrentUser.isLoginEnabled()
                && !LoginUtils.isNetworkConnected((Activity) control);
        if (needCompatibility) {
            new OfflineLoginLayer().run(control, intent);
            return;
        } else {
            CurrentUser.setExitEnabled(false);
        }

        {
            // Start of the timing printed by the COST log lines.
            startTime = System.currentTimeMillis();

            this.intent = intent;
            loginConfig = AppIdResolver.resolveSdkVersion(this.intent);
            activity = (Activity) control;
            themeHelper = ResourceLoader.getInstance(activity);

            // Lazily creates the shared version checker on first launch and reuses it afterwards.
            if (AppStoreVersionChecker.instance == null) {
                AppStoreVersionChecker.instance = new AppStoreVersionChecker(activity);
            }
            AppStoreVersionChecker checker = AppStoreVersionChecker.instance;
            // The check runs only when no update is in progress and the checker has a context. It
            // then needs no active network, an unavailable one, or Wi-Fi, together with an expired
            // minimum version; on mobile data it never starts.
            if (!checker.updating && checker.context != null) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) checker.context.getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                // 无网络或 WIFI 下才在后台线程执行检查
                if ((activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        && checker.isMinVerExpired()) {
                    // The update task runs on its own thread so the launch does not wait for it.
                    new Thread(new VersionUpdateTask(checker)).start();
                }
            }
            LogUtil2.debug("LoginModule.", "LoginLayer", "保存数据");

            // 设置横竖屏
            screenOrientation = this.intent.getBooleanExtra("screen_orientation", true);
            LoginUtils.setOrientation(screenOrientation, activity);
            // Window features must be requested before content is added; setContentView runs later
            // in onCreateControl, so this must stay in run().
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LogUtil2.debug("LoginModule.", "LoginLayer", "设置横竖屏");

            // The state listener makes LoginLogic call onLoginReady here; setAllowModify follows
            // the orientation flag and skip is disabled for this screen.
            accountService = new LoginLogic(activity, this.intent);
            accountService.setAllowModify(screenOrientation);
            accountService.disableSkip();
            accountService.setStateListener(this);
            LogUtil2.debug("LoginModule.", "LoginLayer", "账号代理");

            // Installing the control is what makes the activity call onCreateControl and the other
            // hooks. A failure is reported and not rethrown, and the layout is then never built by
            // this layer.
            try {
                ((ActivityCallback) activity)
                        .setActivityControl(new LoginActivityControl((com.qihoo.gamecenter.sdk.common.ActivityControl) activity));
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("LoginLayer", "set control in run error!", e);
            }

            LogUtil2.debug("LoginModule.", "LoginLayer", "转移控制权");

            // Only shows the no-network notice if needed; the result is ignored and launch goes on
            // either way.
            LoginUtils.checkNetworkAndToast(activity, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected));

            LogUtil2.debug("LoginModule.", "LoginLayer", "网络检查提示");
        }
    }
}
