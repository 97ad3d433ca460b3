/*
 * A customer-service screen with a three-button tab bar above three scrolling pages. The pages
 * hold answers loaded from FaqTask, the user's past feedback from FeedbackListTask, and a form
 * that sends contact and question text through FeedbackTask. Both lists start loading from the
 * constructor. A successful submit clears the form, switches to the feedback page and reloads it.
 * Server replies count as successful only when their content object has errno 0. Picked image
 * paths come back from the host activity through onImagePicked.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.creditcard.FeedbackListTask;
import com.qihoo.gamecenter.sdk.support.cservice.feedback.FaqTask;
import com.qihoo.gamecenter.sdk.support.cservice.feedback.FeedbackTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服: 三个页签 0 常见问题, 1 我的反馈, 2 我要提问 (custom_service_default_tab 选择打开的页签)。
 * 提问时可以选一张图片(请求码 8193)
 */
public final class CServiceMainLayout extends LinearLayout {
	/**
	 * Tab titles; their count sets the valid range for the default tab.
	 */
	private static final String[] TABS = {"常见问题", "我的反馈", "我要提问"};
	private final Activity activity;
	private final Intent intent;
	private final int defaultTab;
	/**
	 * Indexed like TABS: page i and button i belong to the same tab.
	 */
	private final View[] pages = new View[3];
	private final Button[] tabs = new Button[3];
	private final LinearLayout faqList;
	private final LinearLayout feedbackList;
	private final EditText contact;
	private final EditText question;
	private final TextView attachment;
	/**
	 * Tab now shown, compared with defaultTab when back is pressed.
	 */
	private int currentTab;

	public CServiceMainLayout(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		setOrientation(VERTICAL);
		LinearLayout tabBar = new LinearLayout(activity);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i] = SupportUtils.createButton(activity, TABS[i]);
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			// Equal weights split the bar into three buttons of equal width.
			tabBar.addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(tabBar);

		faqList = column(activity);
		feedbackList = column(activity);
		pages[0] = scroll(activity, faqList);
		pages[1] = scroll(activity, feedbackList);
		LinearLayout ask = column(activity);
		contact = new EditText(activity);
		contact.setHint("联系方式(手机或QQ)");
		question = new EditText(activity);
		question.setHint("请描述您遇到的问题");
		question.setMinLines(4);
		attachment = text(activity, "", 0xff868e96);
		Button image = SupportUtils.createButton(activity, "添加图片");
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a picker for external images; the result is delivered to the host
				// activity, not to this view.
				CServiceMainLayout.this.activity.startActivityForResult(
						new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 8193);
			}
		});
		Button submit = SupportUtils.createButton(activity, "提交");
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		ask.addView(contact);
		ask.addView(question);
		ask.addView(image);
		ask.addView(attachment);
		ask.addView(submit);
		pages[2] = scroll(activity, ask);
		// Each page has height 0 and weight 1, but only one is visible at a time, so the visible
		// page fills the space below the tab bar.
		for (View page : pages) {
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}

		int tab = intent.getIntExtra("custom_service_default_tab", 0);
		// An out-of-range extra falls back to 0; for example, 5 or -1 opens the first tab.
		defaultTab = tab >= 0 && tab < TABS.length ? tab : 0;
		showTab(defaultTab);
		loadFaq();
		loadFeedbacks();
	}

	private static LinearLayout column(Context context) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		int padding = AppInfo.dipToPx(context, 12);
		column.setPadding(padding, padding, padding, padding);
		return column;
	}

	private static View scroll(Context context, View content) {
		ScrollView scroll = new ScrollView(context);
		scroll.addView(content);
		return scroll;
	}

	private static TextView text(Context context, String value, int color) {
		TextView text = new TextView(context);
		text.setText(value);
		text.setTextColor(color);
		text.setPadding(0, AppInfo.dipToPx(context, 4), 0, 0);
		return text;
	}

	private void showTab(int index) {
		currentTab = index;
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == index ? VISIBLE : GONE);
			// The current tab's button is disabled, which marks it and ignores repeated clicks on
			// it.
			tabs[i].setEnabled(i != index);
		}
	}

	/** 服务器的 content (errno 为 0 时), 否则为 null */
	private static JSONObject content(String result) {
		JSONObject json = JsonUtil.parseObject(result);
		JSONObject content = json == null ? null : json.optJSONObject("content");
		// A null parse result, a missing content object, or a missing errno (read as -1) all give
		// null.
		return content == null || content.optInt("errno", -1) != 0 ? null : content;
	}

	private static JSONArray data(String result) {
		JSONObject content = content(result);
		return content == null ? null : content.optJSONArray("data");
	}

	private void loadFaq() {
		new FaqTask(activity).start(new ResultCallback() {
			@Override
			public void onResult(String result, Context context) {
				JSONArray faq = data(result);
				// A null array from a failed or rejected reply leaves the page empty.
				for (int i = 0; faq != null && i < faq.length(); i++) {
					JSONObject item = faq.optJSONObject(i);
					TextView q = text(activity, item.optString("q"), 0xff212529);
					q.setTypeface(Typeface.DEFAULT_BOLD);
					faqList.addView(q);
					faqList.addView(text(activity, item.optString("a"), 0xff495057));
				}
			}
		});
	}

	private void loadFeedbacks() {
		new FeedbackListTask(activity, intent).start(new ResultCallback() {
			@Override
			public void onResult(String result, Context context) {
				JSONArray feedbacks = data(result);
				// Cleared first so the reload after a submit replaces the list rather than
				// appending to it.
				feedbackList.removeAllViews();
				// An empty list and a failed load both show the placeholder text.
				if (feedbacks == null || feedbacks.length() == 0) {
					feedbackList.addView(text(activity, "还没有反馈", 0xff868e96));
				}
				for (int i = 0; feedbacks != null && i < feedbacks.length(); i++) {
					JSONObject item = feedbacks.optJSONObject(i);
					TextView q = text(activity, item.optString("question"), 0xff212529);
					q.setTypeface(Typeface.DEFAULT_BOLD);
					feedbackList.addView(q);
					String answer = item.optString("answer");
					// An entry without an answer shows a waiting note instead.
					feedbackList.addView(text(activity, TextUtils.isEmpty(answer) ? "等待客服回复" : answer, 0xff495057));
				}
			}
		});
	}

	private void submit() {
		// Trimmed so that input made only of whitespace is rejected before any request.
		String text = question.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showToast(activity, "请描述您遇到的问题", Toast.LENGTH_SHORT);
			return;
		}
		// The contact text is sent trimmed but may be empty; only the question is required.
		new FeedbackTask(activity, intent).start(new ResultCallback() {
			@Override
			public void onResult(String result, Context context) {
				// On failure the typed question stays in place so the user can send it again.
				if (content(result) == null) {
					ToastUtil.showToast(activity, "提交失败，请稍后再试", Toast.LENGTH_SHORT);
					return;
				}
				ToastUtil.showToast(activity, "提交成功", Toast.LENGTH_SHORT);
				question.setText("");
				attachment.setText("");
				showTab(1);
				loadFeedbacks();
			}
		}, contact.getText().toString().trim(), text);
	}

	/**
	 * Only the file's name is displayed; the path is not stored.
	 */
	public void onImagePicked(String path) {
		attachment.setText(new File(path).getName());
	}

	/**
	 * Does the same as onImagePicked, writing into the same attachment label.
	 */
	public void onReplyImagePicked(String path) {
		attachment.setText(new File(path).getName());
	}

	/** 不在默认页签时, 返回键回到默认页签 */
	public boolean handleBackPressed() {
		// Returns false on the default tab so the host can handle the back key itself.
		if (currentTab != defaultTab) {
			showTab(defaultTab);
			return true;
		}
		return false;
	}
}
