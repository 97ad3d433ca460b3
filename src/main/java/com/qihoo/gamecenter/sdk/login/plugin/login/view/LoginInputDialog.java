/*
 * Lays out the account-and-password login page and drives every path away from it. The account
 * field sits in a row with a drop-down toggle. showAccountList fills its list from the merged
 * account store and decides between auto login (page 4) and this page (page 2). The links only
 * switch pages (3, 7, 12) or start quick registration, and the two agreement lines open their
 * documents. login checks the fields and the network, primes LoginLogic for a manual type-2 login,
 * and finishes with the name and password on success.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.dropdown.DropDownAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.logic.JsonCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.StringArrayCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginAccountList;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginStatSender;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 帐号登录页(2): 帐号(带本机帐号下拉列表)、密码、登录, 以及找回密码、注册、一键登录的入口
 */
public final class LoginInputDialog extends LoginPage implements DropDownItemView.SelectListener {
    private final EditText accountEdit;
    private final EditText pwdEdit;
    private final ListView accountList;
    private final DropDownAdapter adapter;
    private ResizeRelativeLayout mainLayoutParent;

    public LoginInputDialog(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
        addText(string(StringKey.pay_login_tip), TextSizes.size18);
        LinearLayout accountRow = new LinearLayout(activity);
        addView(accountRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        accountEdit = addField(string(StringKey.pay_login_user_name_hint_tip), false);
        // addField appends to the page, so the field is removed again and placed in the account
        // row. There it takes all the width the toggle button leaves.
        removeView(accountEdit);
        accountRow.addView(accountEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        Button dropDown = new Button(activity);
        dropDown.setText("▼");
        dropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: an open list closes, and an empty adapter keeps it hidden. For
                // example, with 0 items every tap leaves it GONE.
                accountList.setVisibility(isDialogShowing() || adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        accountRow.addView(dropDown);
        // This page is the adapter's SelectListener, so row taps land in onSelect and onDelete
        // below.
        adapter = new DropDownAdapter(activity, "account", this);
        accountList = new ListView(activity);
        accountList.setAdapter(adapter);
        accountList.setVisibility(View.GONE);
        addView(accountList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pwdEdit = addField(string(StringKey.pay_login_user_pwd_hint_tip), true);
        addButton(string(StringKey.pay_login_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        addLink(string(StringKey.pay_login_forget_pwd), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginInputDialog.this.controller.showView(3, null);
            }
        });
        addLink(string(StringKey.reg_quick_register), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuickRegister();
            }
        });
        addLink(string(StringKey.reg_phone_tab), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginInputDialog.this.controller.showView(7, null);
            }
        });
        addLink(string(StringKey.login_onekey_first_title_nogame), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginInputDialog.this.controller.showView(12, null);
            }
        });
        // true opens the product agreement and false opens the user-experience terms; see
        // addAgreement.
        addAgreement(string(StringKey.reg_user_contract), true);
        addAgreement(string(StringKey.reg_user_experience), false);
        // A "login" stat is sent each time this page is constructed, not each time it is shown.
        new LoginStatSender(activity, intent).sendStat("login");
    }

    private void addAgreement(String text, final boolean agreement) {
        TextView view = addText("", TextSizes.size12);
        // The whole text, from 0 to its length, is made clickable. The orientation flag is read
        // from the intent at click time and defaults to true.
        LoginUtils.setClickableSpan(view, new SpannableString(text), new SpanClickListener() {
            @Override
            public void onClick(View widget) {
                boolean landscape = intent.getBooleanExtra("screen_orientation", true);
                if (agreement) {
                    LoginUtils.openProductAgreement(activity, landscape);
                } else {
                    LoginUtils.openUserExperience(activity, landscape);
                }
            }
        }, 0, text.length(), 0, text.length());
    }

    public final void setMainLayoutParent(ResizeRelativeLayout parent) {
        this.mainLayoutParent = parent;
    }

    public final String getUserName() {
        return text(accountEdit);
    }

    public final void onScrollMove() {
        accountList.setVisibility(View.GONE);
    }

    public final boolean isDialogShowing() {
        return accountList.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when the back press closed an open list, so the caller should not act on it
     * further; returns false when nothing was open.
     */
    public final boolean handleBack() {
        if (isDialogShowing()) {
            accountList.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /** 帐号服务可用时先显示注册入口(一键登录页) */
    public final void showRegisterPanel() {
        controller.showView(12, null);
    }

    /** 读取帐号服务与本机的帐号; 能自动登录时进入自动登录页, 否则显示登录页并填入最近的帐号 */
    public final void showAccountList(Map info) {
        final LoginLogic logic = logic();
        logic.fetchInfo(new StringArrayCallback() {
            @Override
            public void onResult(String[] names) {
                // All view work is posted to the UI thread, because the thread this callback runs
                // on is not fixed here.
                final LinkedList accounts = logic.collectAccounts(names);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginAccountList store = logic.createAccountStore(accounts);
                        String[] items = new String[store.mergedAccounts.size()];
                        // Reverses mergedAccounts so the last entry comes first. For example,
                        // entries [a, b, c] give items [c, b, a], and c is preselected and
                        // prefilled.
                        for (int i = 0; i < items.length; i++) {
                            items[i] = ((LoginAccountList.AccountEntry) store.mergedAccounts.get(items.length - 1 - i)).account;
                        }
                        adapter.setItems(items, items.length > 0 ? items[0] : null);
                        Map shown = new HashMap();
                        // Auto login needs three things: the try_auto_login flag (true when
                        // absent), no pending account choice, and either a service or an SDK auto
                        // login. The service check runs first, and the SDK check runs only when
                        // the service check fails.
                        if (intent.getBooleanExtra("try_auto_login", true) && !logic.needsAccountChoice()
                                && (logic.tryAutoLoginByService() || logic.canAutoLoginBySdkSelf())) {
                            shown.put("login_progress_username", logic.getAccount());
                            controller.showView(4, shown);
                        } else {
                            // With no stored accounts, page 2 opens with an empty map, so no name
                            // is prefilled.
                            if (items.length > 0) {
                                shown.put("login_name", items[0]);
                            }
                            controller.showView(2, shown);
                        }
                    }
                });
            }
        });
    }

    /** 填入帐号和密码; 带着密码(注册或重置密码后)时直接登录 */
    @Override
    public final void update(Map info) {
        show();
        accountList.setVisibility(View.GONE);
        // Info without login_name leaves both fields as they were.
        if (info != null && info.containsKey("login_name")) {
            accountEdit.setText(value(info, "login_name"));
            pwdEdit.setText(value(info, "login_pwd"));
            // A non-empty password starts a login at once, while a name-only prefill waits for the
            // user.
            if (!TextUtils.isEmpty(value(info, "login_pwd"))) {
                login();
            }
        }
    }

    private void login() {
        final String name = text(accountEdit);
        final String pwd = pwdEdit.getText().toString();
        // Both fields must be non-empty and the network reachable before any login state changes.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            toast(string(StringKey.pay_username_or_password_null));
            return;
        }
        if (!LoginUtils.checkNetworkAndToast(activity, string(StringKey.network_not_connected))) {
            return;
        }
        LoginLogic logic = logic();
        // Creates a store, passing no accounts, when showAccountList has not built one yet.
        if (logic.getAccountStore() == null) {
            logic.createAccountStore(null);
        }
        // Order matters: the reset runs first so the manual flag, type 2, account, user id and QT
        // setting made next are not wiped.
        logic.resetLoginState();
        logic.setManualLogin(true);
        logic.setLoginType(2);
        logic.setAccount(name);
        logic.setUserId(LoginUtils.md5(pwd).toLowerCase());
        logic.enableQt();
        busy(string(StringKey.login_ongoing));
        logic.login(new JsonCallback() {
            @Override
            public void onResult(JSONObject result) {
                // idle runs before either outcome, so the page is usable again after a failure.
                idle();
                if (result != null && result.optInt("errno", -1) == 0) {
                    // On success it finishes with the typed name and the raw password, whereas
                    // auto login passes "auto".
                    finishWithLogin(name, pwd, result);
                } else {
                    toastError(result, StringKey.pay_login_name_or_pwd_error);
                }
            }
        }, logic.buildLoginRequest(true, null, null), true);
    }

    @Override
    public final void onSelect(String item) {
        // Fills the name, clears any password typed for another account, marks the row selected
        // and closes the list.
        accountEdit.setText(item);
        pwdEdit.setText("");
        adapter.setSelectedItem(item);
        accountList.setVisibility(View.GONE);
    }

    @Override
    public final void onDelete(String item) {
        // The account is removed from both the local and merged lists and saved before its row
        // goes. Without a store, only the row is removed.
        LoginAccountList store = logic().getAccountStore();
        if (store != null) {
            LoginAccountList.removeAccount(store.localAccounts, item);
            LoginAccountList.removeAccount(store.mergedAccounts, item);
            store.persistAccounts();
        }
        adapter.removeItem(item);
    }
}
