/*
 * Builds a scrolling payment screen with the order name, a fixed amount or an amount field, one
 * radio button per allowed channel, an explanation, a per-channel input form and a pay button.
 * Choosing a channel runs select, which stores it in current and rebuilds the form inside panel.
 * pay reads that form, checks the amount against the channel's range and calls
 * PaymentManager.startPay. Bank quick-pay needs two passes: the first pay checks the card number
 * through CheckCardNumTask, whose success stores the card and calls pay again. The paying flag
 * blocks another pay and going back until the callback or handleActivityResult ends the payment.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconUtil;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.creditcard.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.CheckCardNumTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.CreditLevelTask;
import com.qihoo.gamecenter.sdk.pay.explain.PayExplain;
import com.qihoo.gamecenter.sdk.pay.explain.PayHelper;
import com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.res.CardNumberFormatter;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 支付中心: 订单信息、可用的支付方式(已加载的渠道, 其中银行卡与先玩后付还须调用方允许)、
 * 所选方式的说明与输入、支付按钮。订单没有金额时由用户输入金额(元)。
 */
public final class PayCenter extends FrameLayout {
    private final Activity activity;
    private final Intent intent;
    private Intent payIntent;
    /**
     * Allowed channels in display order; the channel radio button with id i + 1 is
     * channels.get(i).
     */
    private final List<PayChannel> channels = new ArrayList<PayChannel>();
    /**
     * The selected channel; it stays null only when no channel is allowed, and then pay does
     * nothing.
     */
    private PayChannel current;
    /**
     * Always created, even when a fixed amount means the field is never added, so
     * setUserInputAmount and payAmount can always read it.
     */
    private final EditText amountInput;
    private final TextView explainView;
    private final FrameLayout panel;
    private final Button payButton;
    /**
     * True from startPay until onResult or handleActivityResult clears it; both pay and canGoBack
     * check it.
     */
    private boolean paying;

    // 各渠道的输入
    private CustEditText cardInput;
    private EditText phoneInput;
    private TextView bankView;
    /**
     * Card returned by the last successful card check, reset by select; together with
     * checkedNumber it lets pay skip a second check for the same number.
     */
    private BoundCard checkedCard;
    /**
     * The card number, without spaces, that checkedCard was checked for.
     */
    private String checkedNumber;
    private TextView infoView;
    private EditText cardPwdInput;
    /**
     * Face value buttons with ids 1 to n, where id i picks current.options[i - 1].
     */
    private RadioGroup faceValues;

    public PayCenter(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        // Called before the first getDrawable and setStateBackground below; its return value is
        // unused.
        DrawableLoader.getInstance(activity);
        int padding = AppInfo.dipToPx(activity, 12);
        ScrollView scroll = new ScrollView(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFFFFFFFF);
        scroll.addView(layout);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView logo = new ImageView(activity);
        logo.setImageDrawable(DrawableLoader.getDrawable(1073741894));
        layout.addView(logo, new LinearLayout.LayoutParams(AppInfo.dipToPx(activity, 119), AppInfo.dipToPx(activity, 20)));
        layout.addView(label(String.format(PaymentStrings.getString(PaymentStrings.StringKey.payment_product_name),
                intent.getStringExtra("product_name"))));
        amountInput = new EditText(activity);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHint("请输入支付金额(元)");
        // A positive amount extra is shown as a label; otherwise the user types whole yuan into
        // the field.
        long fixed = fixedAmount();
        if (fixed > 0) {
            layout.addView(label(String.format(PaymentStrings.getString(PaymentStrings.StringKey.payment_amount_with_money),
                    PayFloatFixAmount.formatYuan(fixed))));
        } else {
            layout.addView(amountInput);
        }

        RadioGroup channelGroup = new RadioGroup(activity);
        for (Object item : PayTypeUtils.loadTypes(activity)) {
            PayChannel channel = (PayChannel) item;
            if (allowed(channel.bankCode)) {
                RadioButton button = new RadioButton(activity);
                // Ids start at 1 and follow channels, so the change listener maps checkedId to
                // channels.get(checkedId - 1).
                button.setId(channels.size() + 1);
                button.setText(channel.name);
                channelGroup.addView(button);
                channels.add(channel);
            }
        }
        layout.addView(channelGroup);
        explainView = new TextView(activity);
        explainView.setTextColor(0xFF999999);
        layout.addView(explainView);
        panel = new FrameLayout(activity);
        layout.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        payButton = new Button(activity);
        DrawableLoader.setStateBackground(payButton, -1073741746, -1073741744, -1073741745);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        layout.addView(payButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppInfo.dipToPx(activity, 40)));
        TextView service = label("联系客服");
        service.setTextColor(0xFF3D7DD9);
        service.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PayHelper.startCustomerService(PayCenter.this.activity, PayCenter.this.intent, "0");
            }
        });
        layout.addView(service);

        // Set after all buttons are added and before check(1), so checking the first button runs
        // select and builds its form.
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                select(channels.get(checkedId - 1));
            }
        });
        // With no allowed channels nothing is checked, and current stays null.
        if (!channels.isEmpty()) {
            channelGroup.check(1);
        }
    }

    private long fixedAmount() {
        return AppInfo.parseAmount(intent.getStringExtra("amount"));
    }

    /** 银行卡与先玩后付须在调用方的 pay_type_definition 中(为空时全部允许), 先玩后付还须支付已开通 */
    private boolean allowed(String code) {
        boolean definable = "BANK_QUICKPAY".equalsIgnoreCase(code) || "CREDIT_MO9".equalsIgnoreCase(code);
        String[] definition = intent.getStringArrayExtra("pay_type_definition");
        // Example: with pay_type_definition {"BANK_QUICKPAY"}, CREDIT_MO9 is left out, while a
        // code such as zfb passes this test whatever the list holds.
        if (definable && definition != null && definition.length > 0 && !Arrays.asList(definition).contains(code)) {
            return false;
        }
        // Any code that reaches this line is kept, unless it is CREDIT_MO9 and payment is not
        // enabled.
        return !"CREDIT_MO9".equalsIgnoreCase(code) || PayConfig.isPayEnabled();
    }

    /**
     * Shared style for plain text rows: dark grey with 4 dp of padding above and below.
     */
    private TextView label(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setPadding(0, AppInfo.dipToPx(activity, 4), 0, AppInfo.dipToPx(activity, 4));
        return view;
    }

    private EditText input(String hint, int type) {
        EditText view = new EditText(activity);
        view.setHint(hint);
        view.setInputType(type);
        return view;
    }

    /** 订单无金额时预填用户已选的金额(分) */
    public void setUserInputAmount(long amount) {
        // Only whole yuan are written, so 1050 fen becomes "10", because payAmount multiplies the
        // typed number by 100. A positive order amount leaves the field alone.
        if (fixedAmount() <= 0 && amount > 0) {
            amountInput.setText(String.valueOf(amount / 100));
        }
    }

    /**
     * Rebuilding the current channel's form clears what was typed, drops the checked card and, for
     * 360bi, queries the balance again.
     */
    public void refresh() {
        if (current != null) {
            select(current);
        }
    }

    /** 正在支付时不能返回; 可以返回时先告诉宿主支付已取消 */
    public boolean canGoBack() {
        if (paying) {
            return false;
        }
        ((ActivityCallback) activity).execCallback(PayHelper.buildResultJson(-1));
        // The cancel result -1 is sent to the host every time this returns true.
        return true;
    }

    /** 360币支付页(请求码 2)返回: 100 为已支付并看过结果 */
    public void handleActivityResult(int requestCode, int resultCode) {
        if (requestCode != 2) {
            return;
        }
        // The loading dialog and the paying flag are cleared for request code 2 only; other
        // request codes are ignored.
        LoadingDialogHelper.INSTANCE.dismiss();
        paying = false;
        if (resultCode == 100) {
            showResult(PaymentManager.PayStatus.SUCCESS, null);
        } else {
            // Any result code other than 100 counts as cancelled and leaves the user on the pay
            // center.
            ToastUtil.showToast(activity, PaymentStrings.getString(PaymentStrings.StringKey.pay_cancel), Toast.LENGTH_SHORT);
        }
    }

    private void select(PayChannel channel) {
        current = channel;
        explainView.setText(PayExplain.getExplainText(activity, intent, channel));
        // The empty check covers both null and ""; for CREDIT_MO9 the text is replaced further
        // down in any case.
        payButton.setText(TextUtils.isEmpty(channel.actionText) ? "立即支付" : channel.actionText);
        // The old form is dropped; input fields from an earlier channel stay set but point at
        // detached views.
        panel.removeAllViews();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        panel.addView(form);
        String code = channel.bankCode;
        if ("BANK_QUICKPAY".equals(code)) {
            cardInput = new CustEditText(activity);
            cardInput.setHint("银行卡号");
            CardNumberFormatter.getInstance().applyCardNumberFormat(cardInput, 19);
            form.addView(cardInput);
            bankView = label("");
            form.addView(bankView);
            phoneInput = input("银行预留手机号", InputType.TYPE_CLASS_PHONE);
            form.addView(phoneInput);
            // A new number field means the earlier card check no longer applies.
            checkedCard = null;
        } else if ("CREDIT_MO9".equals(code)) {
            phoneInput = input("手机号", InputType.TYPE_CLASS_PHONE);
            form.addView(phoneInput);
            infoView = label("");
            form.addView(infoView);
            TextView query = label("查询信用额度");
            query.setTextColor(0xFF3D7DD9);
            query.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryCredit();
                }
            });
            form.addView(query);
            payButton.setText("立即支付");
        } else if ("360bi".equals(code)) {
            infoView = label("");
            form.addView(infoView);
            // The balance is fetched as soon as 360bi is chosen, with no extra click.
            queryBalance();
        } else if (!"zfb".equals(code)) {
            faceValues = new RadioGroup(activity);
            faceValues.setOrientation(LinearLayout.HORIZONTAL);
            // Null options give an empty face value group.
            String[] options = channel.options == null ? new String[0] : channel.options;
            for (int i = 0; i < options.length; i++) {
                RadioButton button = new RadioButton(activity);
                button.setId(i + 1);
                button.setText(PayFloatFixAmount.formatYuan(AppInfo.parseAmount(options[i])) + "元");
                faceValues.addView(button);
            }
            form.addView(label(PaymentStrings.getString(PaymentStrings.StringKey.card_money_choice)));
            form.addView(faceValues);
            cardInput = new CustEditText(activity);
            cardInput.setHint("卡号");
            cardInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            form.addView(cardInput);
            cardPwdInput = input("密码", InputType.TYPE_CLASS_NUMBER);
            form.addView(cardPwdInput);
        }
    }

    private void queryBalance() {
        new BalanceTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                BalanceTask.BalanceResult result = (BalanceTask.BalanceResult) content;
                // A failure leaves the balance line blank and shows no message.
                if (errorNo == 0 && result != null && result.errorCode == 0) {
                    infoView.setText("360币余额：" + PayFloatFixAmount.formatYuan(result.balance));
                }
            }
        }).execute(new String[] {intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token")});
    }

    private void queryCredit() {
        // The phone number is read when the query link is clicked and sent with the user id and
        // access token from the intent.
        new CreditLevelTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                CreditLevelTask.CreditInfo info = (CreditLevelTask.CreditInfo) content;
                // On failure, a parsed result shows its errorMsg as a toast; a failure without a
                // result shows nothing.
                if (errorNo == 0 && info != null && info.isSuccess()) {
                    infoView.setText("信用等级：" + info.creditLevel + "  可用额度：" + info.creditBalance + "元  还款：" + info.repaymentUrl);
                } else if (info != null) {
                    ToastUtil.showToast(activity, info.errorMsg, Toast.LENGTH_SHORT);
                }
            }
        }).execute(new String[] {intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"),
                phoneInput.getText().toString().trim()});
    }

    /** 本次支付的金额(分): 订单金额, 否则用户输入的元数; 不在渠道的金额范围内为 0 */
    private long payAmount() {
        long amount = fixedAmount();
        if (amount <= 0) {
            // Typed yuan become fen, so "50" gives 5000.
            amount = AppInfo.parseAmount(amountInput.getText().toString()) * 100;
        }
        // Example: with maxMoney 3000, the 5000 above becomes 0 and pay shows the wrong-amount
        // toast. The bounds are compared in the same unit as amount.
        return amount >= current.minMoney && amount <= current.maxMoney ? amount : 0;
    }

    private void pay() {
        // A second tap while a payment is running is ignored.
        if (current == null || paying) {
            return;
        }
        long amount = payAmount();
        if (amount <= 0) {
            ToastUtil.showToast(activity, PaymentStrings.getString(PaymentStrings.StringKey.wrong_custom_amount), Toast.LENGTH_SHORT);
            return;
        }
        // A fresh copy is made each time, so pay_amount and bank_code never end up in the
        // launching intent.
        payIntent = new Intent(intent);
        payIntent.putExtra("pay_amount", String.valueOf(amount));
        payIntent.putExtra("bank_code", current.bankCode);
        String code = current.bankCode;
        Object extra = null;
        if ("BANK_QUICKPAY".equals(code)) {
            // The field shows grouped digits, so spaces are stripped before the number is compared
            // and sent.
            final String number = cardInput.getText().toString().replace(" ", "");
            // On the first pass, or when the number changed since the last check, the number is
            // verified first; checkCard calls pay again on success, and that call takes the branch
            // below.
            if (checkedCard == null || !number.equals(checkedNumber)) {
                checkCard(number);
                return;
            }
            // Uses the checked card's data, with the number and phone as they are typed now.
            extra = PaymentManager.cardPayArgs(checkedCard, number, phoneInput.getText().toString().trim(),
                    String.valueOf(amount), "1");
        } else if ("CREDIT_MO9".equals(code)) {
            // The credit channel needs only the phone number as its extra.
            extra = phoneInput.getText().toString().trim();
        } else if (faceValues != null && cardPwdInput != null && !"zfb".equals(code) && !"360bi".equals(code)) {
            int checked = faceValues.getCheckedRadioButtonId();
            // An unchecked face value sends an empty string.
            extra = new String[] {cardInput.getText().toString().trim(), cardPwdInput.getText().toString().trim(),
                    checked > 0 ? current.options[checked - 1] : ""};
        }
        // Set only after every check has passed, so an early return never leaves the screen
        // locked.
        paying = true;
        PaymentManager.INSTANCE.startPay(activity, payIntent, current, extra, new PaymentManager.PayCallback() {
            @Override
            public void onStart() {
                LoadingDialogHelper.INSTANCE.show(activity, PaymentStrings.getString(PaymentStrings.StringKey.pay_on_going));
            }

            @Override
            public void onProgress(boolean loading, String message) {
                if (!loading) {
                    LoadingDialogHelper.INSTANCE.dismiss();
                    // Unlike the bound card sheet, this shows a progress message as a toast when
                    // loading stops.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onResult(PaymentManager.PayStatus status, String payres, String errmsg) {
                LoadingDialogHelper.INSTANCE.dismiss();
                paying = false;
                // A local error keeps the user on the pay center to correct the input; paying has
                // already been cleared.
                if (status == PaymentManager.PayStatus.LOCERROR) {
                    ToastUtil.showToast(activity, errmsg, Toast.LENGTH_SHORT);
                    return;
                }
                showResult(status, errmsg);
            }
        });
    }

    /** 先查卡号: 显示发卡行, 记下卡的信息, 再付款 */
    private void checkCard(final String number) {
        // The loading dialog stays up until the check answers, including when it fails.
        LoadingDialogHelper.INSTANCE.show(activity, PaymentStrings.getString(PaymentStrings.StringKey.loading));
        new CheckCardNumTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                LoadingDialogHelper.INSTANCE.dismiss();
                CheckCardNumTask.CheckCardNumResult result = (CheckCardNumTask.CheckCardNumResult) content;
                if (errorNo != 0 || result == null || !result.isSuccess() || result.card == null) {
                    // Shows the server's message from a parsed result if there is one, otherwise
                    // the task's errorMsg.
                    ToastUtil.showToast(activity, result != null ? result.errorMsg : errorMsg, Toast.LENGTH_SHORT);
                    return;
                }
                checkedCard = result.card;
                // number is the value captured when the check started; if the field changed in the
                // meantime, the next pay sees a mismatch and checks again.
                checkedNumber = number;
                bankView.setText(checkedCard.getBankName() + " " + checkedCard.getCardTypeName());
                bankView.setCompoundDrawablesWithIntrinsicBounds(
                        BankIconUtil.getBankIcon(activity, checkedCard.getBankType()), null, null, null);
                // On the second pass, checkedCard and checkedNumber now match, so pay goes on to
                // startPay.
                pay();
            }
        }).execute(new String[] {intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"), number});
    }

    /**
     * The result page is built from payIntent, which carries the pay_amount and bank_code of the
     * latest pay call, also when the result comes from handleActivityResult.
     */
    private void showResult(PaymentManager.PayStatus status, String message) {
        // 未成功时换其它支付方式即留在支付中心另选
        PayResultView.showPayResult(activity, payIntent, current.bankCode, status, message, null);
    }
}
