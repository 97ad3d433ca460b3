/*
 * Builds an account settings screen as a FrameLayout holding a fixed menu, with at most one page
 * laid over it. Each menu entry opens a page through openPage, which hides the menu and adds a
 * title bar above a body. The back title or handleBackPressed removes that page and shows the menu
 * again. Each page fills itself asynchronously: a task fetches bank cards, the password-free
 * limit, recharge records, feedback or the coin balance, and its callback adds views to the body.
 * Every request uses the user id and access token read from the launching Intent. Unbinding a card
 * or setting a limit re-opens its own page, so fresh data is fetched.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.creditcard.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.FeedbackListTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.HistoryRecordTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.SetRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.UnbindCreditCardTask;
import com.qihoo.gamecenter.sdk.pay.explain.PayPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 帐户设置: 菜单与各页(已绑定的银行卡与解绑、免密支付限额、充值记录、我的反馈、360币余额);
 * 返回键先回到菜单
 */
public final class AccountSettingMainContentView extends FrameLayout {
    /**
     * Used as the Context for every view, toast, dialog and task built here.
     */
    private final Activity activity;
    /**
     * Launching Intent: it supplies qihoo_user_id and access_token to every request, is handed to
     * the record adapter and the feedback task, and is copied as the base of each record query.
     */
    private final Intent intent;
    private final LinearLayout menu;
    /**
     * Page currently shown over the menu, or null while the menu is visible; openPage and
     * handleBackPressed keep this in step with the menu's visibility.
     */
    private LinearLayout page;
    /**
     * Adapter of the record list now on screen; showRecords replaces it each time, which lets
     * loadRecords drop replies meant for an older list.
     */
    private PayRecordAdapter recordAdapter;
    /**
     * Filter of the record page, one of all, success or fail; showRecords sets it before the tabs
     * are built so recordTab can highlight the matching tab.
     */
    private String recordType = "all";

    public AccountSettingMainContentView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        // When the Intent carries no user id, the current user's id is written into it, so qid()
        // and every copy made in loadRecords carry it too.
        if (TextUtils.isEmpty(intent.getStringExtra("qihoo_user_id"))) {
            intent.putExtra("qihoo_user_id", CurrentUser.getUserId());
        }
        setBackgroundColor(0xFFFFFFFF);
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.addView(title("帐户设置", false));
        menu.addView(menuItem("我的银行卡", new Runnable() {
            @Override
            public void run() {
                showCards();
            }
        }));
        menu.addView(menuItem("免密支付限额", new Runnable() {
            @Override
            public void run() {
                showLimit();
            }
        }));
        menu.addView(menuItem(PaymentStrings.getString(PaymentStrings.StringKey.recharge_record), new Runnable() {
            @Override
            public void run() {
                showRecords("all");
            }
        }));
        menu.addView(menuItem("我的反馈", new Runnable() {
            @Override
            public void run() {
                showFeedback();
            }
        }));
        menu.addView(menuItem("360币余额", new Runnable() {
            @Override
            public void run() {
                showBalance();
            }
        }));
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 在某页时回到菜单并返回 true; 已在菜单时返回 false */
    public boolean handleBackPressed() {
        if (page == null) {
            return false;
        }
        // Only the page is removed; the menu was merely hidden, so its views come back as they
        // were built.
        removeView(page);
        page = null;
        menu.setVisibility(VISIBLE);
        return true;
    }

    /**
     * User id and token are read from the Intent on each call rather than cached.
     */
    private String qid() {
        return intent.getStringExtra("qihoo_user_id");
    }

    private String token() {
        return intent.getStringExtra("access_token");
    }

    private TextView text(String value) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(0xFF333333);
        // Padding is 10 dp converted to pixels for the screen's density, and is applied on all
        // four sides.
        int padding = AppInfo.dipToPx(activity, 10);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private View title(String value, boolean back) {
        // With back set, the title gets an arrow prefix, and tapping it acts like the back key;
        // the menu's own title passes false and is not clickable.
        TextView view = text((back ? "〈 " : "") + value);
        view.setBackgroundColor(0xFFFF8A00);
        view.setTextColor(0xFFFFFFFF);
        if (back) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPressed();
                }
            });
        }
        return view;
    }

    private View menuItem(String value, final Runnable action) {
        TextView view = text(value + "  〉");
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        return view;
    }

    private Button button(String value, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(value);
        button.setOnClickListener(listener);
        return button;
    }

    /** 换到一页: 标题栏加滚动的内容区, 返回内容区 */
    private LinearLayout openPage(String name) {
        // Any page already shown is removed first, so at most one page sits above the menu; this
        // is what lets a page refresh by calling its own show method again.
        if (page != null) {
            removeView(page);
        }
        menu.setVisibility(GONE);
        page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(title(name, true));
        ScrollView scroll = new ScrollView(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(body);
        // Height 0 with weight 1 makes the scroll area take all the height left under the title
        // bar.
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Callers add their rows to this body, not to page; showRecords instead swaps out the
        // scroll area for its own views.
        return body;
    }

    private void toast(String message) {
        // Empty or null messages are skipped, so a failure that carries no error text shows
        // nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    private void showCards() {
        final LinearLayout body = openPage("我的银行卡");
        // The loading dialog is one shared instance, so showing it here replaces any dialog it was
        // already showing.
        LoadingDialogHelper.INSTANCE.show(activity, PaymentStrings.getString(PaymentStrings.StringKey.loading));
        CreditConfig.queryBindCards(activity, qid(), token(), "user_query", new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                LoadingDialogHelper.INSTANCE.dismiss();
                // Success is judged by CreditConfig's own state rather than errorNo; after a
                // failure the card list is still read and drawn.
                if (!CreditConfig.isBindSucc()) {
                    toast(errorMsg);
                }
                ArrayList cards = CreditConfig.getBindCards();
                // An empty list adds a placeholder line, and the loop below then adds nothing.
                if (cards.isEmpty()) {
                    body.addView(text("暂无绑定的银行卡"));
                }
                for (Object item : cards) {
                    final BoundCard card = (BoundCard) item;
                    LinearLayout row = new LinearLayout(activity);
                    // The text has width 0 and weight 1, so it takes the free space and pushes the
                    // unbind button to the row's right edge.
                    row.addView(text(card.getBankName() + " " + card.getCardTypeName() + " 尾号" + card.getCardLastNo()),
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    row.addView(button("解绑", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbind(card);
                        }
                    }));
                    body.addView(row);
                }
            }
        });
    }

    private void unbind(BoundCard card) {
        LoadingDialogHelper.INSTANCE.show(activity, PaymentStrings.getString(PaymentStrings.StringKey.loading));
        new UnbindCreditCardTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                LoadingDialogHelper.INSTANCE.dismiss();
                UnbindCreditCardTask.UnbindCreditCardResult result = (UnbindCreditCardTask.UnbindCreditCardResult) content;
                // Unbinding counts as done only when errorNo is 0, a result object came back and
                // its errorCode is also 0.
                if (errorNo == 0 && result != null && result.errorCode == 0) {
                    toast("解绑成功");
                    // Re-opening the page discards the old rows and fetches the list again, so the
                    // unbound card drops out.
                    showCards();
                } else {
                    toast(errorMsg);
                }
            }
        }).execute(new String[] {qid(), token(), card.getBindId(), card.getSubBankCode()});
    }

    private void showLimit() {
        final LinearLayout body = openPage("免密支付限额");
        new QueryRiskLimitTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                QueryRiskLimitTask.QueryRiskLimitResult result = (QueryRiskLimitTask.QueryRiskLimitResult) content;
                // On any failure only a toast is shown, and the page stays empty under its title.
                if (errorNo != 0 || result == null || !result.isSuccess()) {
                    toast(errorMsg);
                    return;
                }
                body.addView(text("单笔免验证码限额：" + PayFloatFixAmount.formatYuan(result.pinAmount) + "元"));
                // When validAmounts is null, only the current-limit line is shown. Otherwise each
                // allowed amount gets its own button that captures that value.
                if (result.validAmounts != null) {
                    for (final long amount : result.validAmounts) {
                        body.addView(button("设为" + PayFloatFixAmount.formatYuan(amount) + "元", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setLimit(amount);
                            }
                        }));
                    }
                }
            }
        }).execute(new String[] {qid(), token()});
    }

    private void setLimit(final long amount) {
        new SetRiskLimitTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                SetRiskLimitTask.SetRiskLimitResult result = (SetRiskLimitTask.SetRiskLimitResult) content;
                if (errorNo == 0 && result != null && result.errorCode == 0) {
                    // The new limit is stored in PayPrefs only after the server accepts it;
                    // showLimit then queries again, so the page shows the server's value.
                    PayPrefs.setResetVerifyLimit(activity, amount);
                    showLimit();
                } else {
                    toast(errorMsg);
                }
            }
        }).execute(new String[] {qid(), token(), String.valueOf(amount)});
    }

    /** type: all 全部, success 成功, fail 未成功 */
    private void showRecords(String type) {
        // recordType must be set before the tabs are built, because recordTab compares against it
        // to pick the highlighted colour.
        recordType = type;
        openPage(PaymentStrings.getString(PaymentStrings.StringKey.my_pay_record_text));
        // 记录页用列表, 不用滚动区
        page.removeViewAt(1);
        LinearLayout tabs = new LinearLayout(activity);
        tabs.addView(recordTab(PaymentStrings.StringKey.pay_all_record, "all"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(recordTab(PaymentStrings.StringKey.pay_success_record, "success"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(recordTab(PaymentStrings.StringKey.pay_fail_record, "fail"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        page.addView(tabs);
        final ListView list = new ListView(activity);
        // A new adapter on every call means switching tabs starts from an empty list, and
        // callbacks aimed at the previous adapter can be told apart.
        recordAdapter = new PayRecordAdapter(activity, intent);
        list.setAdapter(recordAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At most one item stays expanded: a previously clicked item, if it is a different
                // one, is collapsed first, and clicking an expanded item collapses it.
                View last = recordAdapter.getLastClickedView();
                if (last != null && last != view) {
                    PayRecordAdapter.collapseItem(last);
                }
                if (PayRecordAdapter.isItemExpanded(view)) {
                    PayRecordAdapter.collapseItem(view);
                } else {
                    // Before drawing the expanded view, expanding records the position and the
                    // current time on the adapter.
                    recordAdapter.setSelectedPosition(position);
                    recordAdapter.setExpandTime(System.currentTimeMillis());
                    recordAdapter.showExpandView(view, position);
                }
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(button("加载更多", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current item count is the offset, so the next page is appended after what is
                // shown; with 20 rows loaded, the request starts at 20.
                loadRecords(recordAdapter.getCount());
            }
        }));
        loadRecords(0);
    }

    private View recordTab(PaymentStrings.StringKey name, final String type) {
        TextView tab = text(PaymentStrings.getString(name));
        tab.setBackgroundColor(type.equals(recordType) ? 0xFFFFF3E0 : 0xFFF5F5F5);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecords(type);
            }
        });
        return tab;
    }

    /** 从第 loaded 条之后取一页, 接在已有记录后 */
    private void loadRecords(final int loaded) {
        // The Intent is copied, so the Type extra for this query never lands in the shared Intent
        // that the other pages use.
        Intent query = new Intent(intent);
        query.putExtra("Type", recordType);
        // The adapter is captured now. If showRecords has since built a new one, the reply is
        // ignored, so records for an old tab never reach the new list.
        final PayRecordAdapter adapter = recordAdapter;
        new HistoryRecordTask(activity, loaded, query).start(new CancelableCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, JSONObject content) {
                if (adapter != recordAdapter) {
                    return;
                }
                // A missing content object or records array counts as failure; the server's
                // error_msg is preferred over the callback message when content exists.
                JSONArray items = content == null ? null : content.optJSONArray("records");
                if (errorCode != 0 || items == null) {
                    toast(content != null ? content.optString("error_msg", errorMsg) : errorMsg);
                    return;
                }
                ArrayList records = new ArrayList();
                // The list is rebuilt from the first loaded items already in the adapter, followed
                // by the new page, and handed over whole; with loaded 20 and 10 new items, the
                // adapter ends with 30.
                for (int i = 0; i < loaded; i++) {
                    records.add(adapter.getItem(i));
                }
                for (int i = 0; i < items.length(); i++) {
                    records.add(PayRecord.parse(items.optJSONObject(i)));
                }
                // The no-records toast fires only when the earlier items and this page are both
                // empty; an empty later page leaves the list as it was.
                if (records.isEmpty()) {
                    toast(PaymentStrings.getString(PaymentStrings.StringKey.no_recharge_record));
                }
                adapter.setRecords(records);
            }
        });
    }

    private void showFeedback() {
        final LinearLayout body = openPage("我的反馈");
        new FeedbackListTask(activity, intent).start(new CancelableCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, JSONObject content) {
                // Feedback uses its own keys: the list comes under data and the error text under
                // errmsg.
                JSONArray items = content == null ? null : content.optJSONArray("data");
                if (errorCode != 0 || items == null) {
                    toast(content != null ? content.optString("errmsg", errorMsg) : errorMsg);
                    return;
                }
                if (items.length() == 0) {
                    body.addView(text("暂无反馈"));
                }
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // Each entry shows its question, with the reply below it, or a waiting note
                    // when answer is empty.
                    String answer = item.optString("answer");
                    body.addView(text(item.optString("question") + "\n"
                            + (TextUtils.isEmpty(answer) ? "等待客服回复" : "客服回复：" + answer)));
                }
            }
        });
    }

    private void showBalance() {
        final LinearLayout body = openPage("360币余额");
        new BalanceTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                BalanceTask.BalanceResult result = (BalanceTask.BalanceResult) content;
                // As with unbinding, the balance is shown only when errorNo is 0, a result came
                // back and its errorCode is 0; any other case gives a toast and an empty page.
                if (errorNo == 0 && result != null && result.errorCode == 0) {
                    body.addView(text("360币余额：" + PayFloatFixAmount.formatYuan(result.balance)));
                } else {
                    toast(errorMsg);
                }
            }
        }).execute(new String[] {qid(), token()});
    }
}
