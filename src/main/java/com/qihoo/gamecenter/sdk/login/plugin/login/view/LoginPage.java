/*
 * Base for every login page. It builds a vertical form with density-scaled padding and width, and
 * gives subclasses helpers that append text, fields, buttons and links in the order they are
 * called. It also gives them server helpers. A page calls busy, then request or sendSmsCode; the
 * background reply calls idle and then hands the parsed JSONObject, or null, to a Reply. The
 * controller switches pages and passes each page a Map through update. finishWithLogin ends the
 * flow: it records the login, tells a LoginLayer controller, returns the result to the activity
 * and finishes it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.LoginLayer;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.plugin.logic.StringCallback;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.ResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.component.ManualLoginProgress;

import org.json.JSONObject;

import java.util.Map;

/**
 * 登录界面的一页: 320dp 宽的竖排表单, 由 LoginViewController 切换显示
 */
public abstract class LoginPage extends LinearLayout {
    /**
     * The activity hosts every view. finishWithLogin casts it to ActivityCallback, so it must
     * implement that interface. insdkVersion goes to SmsCodeFetcher, and intent is forwarded to
     * request tasks and copied into the quick-register intent.
     */
    protected final Activity activity;
    protected final String insdkVersion;
    protected final Intent intent;
    protected final LoginViewController controller;
    /**
     * Optional and set through setManualLoginProgress; while it is null, busy and idle change
     * nothing on screen.
     */
    protected ManualLoginProgress progress;

    /** 服务器的回复, 无法读取时为 null */
    protected interface Reply {
        void onReply(JSONObject json);
    }

    /**
     * The layout params are FrameLayout params: 320dp wide after density scaling, wrap-content
     * high. Padding is 16dp on all sides.
     */
    public LoginPage(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity);
        this.activity = activity;
        this.insdkVersion = insdkVersion;
        this.intent = intent;
        this.controller = controller;
        // The loader is obtained before setViewBackground uses it below. The returned instance is
        // not kept.
        ResourceLoader.getInstance(activity);
        setOrientation(VERTICAL);
        int padding = LoginUtils.scaleByDensity(activity, 16.0F);
        setPadding(padding, padding, padding, padding);
        ResourceLoader.setViewBackground(this, 0xC0000030);
        setLayoutParams(new FrameLayout.LayoutParams(LoginUtils.scaleByDensity(activity, 320.0F),
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * By default, showPage and update only make the page visible. Subclasses override update to
     * read their Map.
     */
    public void showPage() {
        show();
    }

    public void update(Map info) {
        show();
    }

    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.progress = progress;
    }

    protected static String string(PaymentStrings.StringKey key) {
        return PaymentStrings.getString(key);
    }

    /**
     * Returns "" for a null map, a missing key or a null value, and otherwise uses String.valueOf.
     * For example, an Integer 5 becomes "5".
     */
    protected static String value(Map info, String key) {
        Object value = info == null ? null : info.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Trimmed text. Password fields are read raw elsewhere, so spaces there count toward length
     * limits.
     */
    protected static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    /**
     * Appends a full-width view after everything added so far. The size is in dip, and an 8dp
     * bottom padding separates it from the next row.
     */
    protected final TextView addText(String text, float size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setPadding(0, 0, 0, LoginUtils.scaleByDensity(activity, 8.0F));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Single-line field; the password flag switches the input type to hidden text.
     */
    protected final EditText addField(String hint, boolean password) {
        EditText edit = new EditText(activity);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size15);
        edit.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /**
     * Full-width button with an 8dp top margin; its background uses three state colors.
     */
    protected final Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size16);
        ResourceLoader.setViewBackgroundStates(button, 0xC000000E, 0xC000000F, 0xC000000E);
        button.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = LoginUtils.scaleByDensity(activity, 8.0F);
        addView(button, params);
        return button;
    }

    /**
     * Built on addText, so it keeps the 8dp bottom padding, then it is recolored, centered and
     * made clickable.
     */
    protected final TextView addLink(String text, View.OnClickListener listener) {
        TextView link = addText(text, TextSizes.size14);
        link.setTextColor(Color.parseColor("#168fff"));
        link.setGravity(Gravity.CENTER);
        link.setOnClickListener(listener);
        return link;
    }

    /**
     * The keyboard is hidden even when no progress indicator is set.
     */
    protected final void busy(String tips) {
        LoginUtils.hideKeyboard(activity);
        if (progress != null) {
            progress.show(tips);
        }
    }

    protected final void idle() {
        if (progress != null) {
            progress.hide();
        }
    }

    protected final void toast(String message) {
        ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    /**
     * Prefers the server's errmsg. optString gives "" for a missing key, so {"errno":1} or a null
     * json shows the fallback string.
     */
    protected final void toastError(JSONObject json, PaymentStrings.StringKey fallback) {
        String message = json == null ? "" : json.optString("errmsg");
        toast(TextUtils.isEmpty(message) ? string(fallback) : message);
    }

    /**
     * LoginLogic is looked up from the controller on each call.
     */
    protected final LoginLogic logic() {
        return LoginUtils.getLoginModel(controller);
    }

    /** 在后台请求帐号服务的地址, 结果在界面线程交给 reply */
    protected final void request(final String url, final Reply reply) {
        new AsyncRequestTask(activity, intent) {
            @Override
            protected String doRequest() {
                // A null url skips the fetch. The null result then makes parse return null, so the
                // reply sees a failed request.
                return url == null ? null : ServerAgentWrap.fetchByUrl(context, url);
            }
        }.start(new ResultListener() {
            @Override
            public void onResult(String json, Context context) {
                // idle runs before the reply, so a reply that starts another request can show
                // progress again.
                idle();
                reply.onReply(parse(json));
            }
        });
    }

    /** 发送短信验证码; 能读短信时回复中带有自动读到的 smscode */
    protected final void sendSmsCode(String account, boolean isNewAccount, final Reply reply) {
        // True when this process or its caller holds READ_SMS. It is passed on so the fetcher can
        // read the code itself, which then comes back as smscode.
        boolean readSms = activity.checkCallingOrSelfPermission(Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
        // Remembered so a later page, such as the phone registration page, can prefill the number.
        LoginViewState.lastAccount = account;
        busy(string(PaymentStrings.StringKey.loading_tip));
        new SmsCodeFetcher(activity, insdkVersion).requestSmsCode(account, readSms, isNewAccount, new StringCallback() {
            @Override
            public void onResult(String result) {
                idle();
                reply.onReply(parse(result));
            }
        });
    }

    /**
     * Any failure, including null or non-JSON text, returns null. Callers treat null as a failed
     * reply.
     */
    protected static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** 打开快速注册界面(259), 注册结果由 LoginLayer 按请求码 102 接收 */
    protected final void startQuickRegister() {
        // Targets the same activity class and copies all extras from this page's intent.
        Intent register = new Intent(activity, activity.getClass());
        register.putExtras(intent);
        // Set after putExtras so it replaces any function_code copied from the original intent.
        register.putExtra("function_code", 259);
        activity.startActivityForResult(register, 102);
    }

    /** 登录成功: 保存帐号, 告诉登录层(它可自行交出结果并关闭界面), 结果交给调用方, 关闭界面 */
    protected final void finishWithLogin(String account, String password, JSONObject result) {
        // The login is saved first, before the layer or the caller is told about it.
        logic().onLoginSuccess(result, account, password, false);
        if (controller instanceof LoginLayer) {
            ((LoginLayer) controller).onAccountChanged(activity, result.toString());
        }
        // Skipped when the activity is already finishing, for example if the layer has closed it.
        // This way the result is delivered at most once here.
        if (!activity.isFinishing()) {
            ((ActivityCallback) activity).execCallback(result.toString());
            activity.finish();
        }
    }
}
