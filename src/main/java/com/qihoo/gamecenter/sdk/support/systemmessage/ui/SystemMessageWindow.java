/*
 * Builds the system message list: a header with a close button, then a scrolling list of message
 * rows with a "more" button under it. Calling setExpandMsg before load puts the message opened
 * from the banner at the top, already expanded. load marks the list as showing in SystemMessageMgr
 * and fetches the newest page, and destroy clears that mark. Each response appends rows, skips the
 * already expanded message, and remembers the last id for the next page.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 系统消息列表: 从最新一条起分页加载(dir 1: last_id 之前的消息), 点一条展开它的内容并标记已读;
 * 显示期间新消息横幅暂停
 */
public final class SystemMessageWindow extends LinearLayout {
	public interface CloseListener {
		void onWindowCloseClick();
	}

	private final Activity activity;
	private final LinearLayout list;
	private final Button more;
	/**
	 * Id of the message added by setExpandMsg; rows with the same id from the server are skipped,
	 * so that message appears once.
	 */
	private String expandedId;
	/**
	 * Last message id of the latest page, sent as the starting point when "more" is tapped.
	 */
	private String lastId;

	public SystemMessageWindow(Activity activity, final CloseListener closeListener) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setBackgroundColor(0xffffffff);
		int padding = AppInfo.dipToPx(activity, 12);

		LinearLayout header = new LinearLayout(activity);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setPadding(padding, 0, 0, 0);
		header.setBackgroundColor(0xffe9ecef);
		TextView title = new TextView(activity);
		title.setText("系统消息");
		title.setTextSize(18);
		title.setTextColor(0xff212529);
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		View close = SupportUtils.createCloseButton(activity);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// closeListener must not be null; the window only reports the tap and leaves
				// closing to the host.
				closeListener.onWindowCloseClick();
			}
		});
		header.addView(close);
		addView(header);

		ScrollView scroll = new ScrollView(activity);
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(VERTICAL);
		list = new LinearLayout(activity);
		list.setOrientation(VERTICAL);
		body.addView(list);
		more = SupportUtils.createButton(activity, "更多消息");
		more.setVisibility(GONE);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until the response arrives, so repeated taps do not request the
				// same page twice.
				more.setEnabled(false);
				request(lastId);
			}
		});
		body.addView(more);
		scroll.addView(body);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** 打开列表时展开的消息(SystemMessage 的 JSON) */
	public void setExpandMsg(String json) {
		// Null or empty means there is nothing to expand: no row is added and expandedId stays
		// null.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			SystemMessage message = new SystemMessage();
			message.parseJson(new JSONObject(json));
			expandedId = message.msgId;
			addRow(message, true);
			markRead(message);
		} catch (Exception e) {
			LogUtil2.error("SupportModule.", "SystemMessageWindow", e.toString());
		}
	}

	public void load() {
		SystemMessageMgr.getInstance(activity.getApplicationContext()).setListShowing(true);
		// A null starting id asks for the newest messages.
		request(null);
	}

	private void request(String from) {
		new MessageListTask(activity, new HttpAsyncTask.ResponseCallback() {
			@Override
			public void onResponse(int errorNo, String errorMsg, Object content) {
				// Re-enabled before the null check, so a failed request leaves the button usable
				// for a retry.
				more.setEnabled(true);
				MessageListTask.MessageListResult result = (MessageListTask.MessageListResult) content;
				if (result == null) {
					return;
				}
				for (Object item : result.messages) {
					SystemMessage message = (SystemMessage) item;
					// With expandedId null nothing is skipped, because equals(null) is false.
					if (!message.msgId.equals(expandedId)) {
						addRow(message, false);
					}
				}
				lastId = result.getLastMessageId();
				// The button is hidden once the server reports no further pages.
				more.setVisibility(result.hasMore ? VISIBLE : GONE);
			}
		}).execute(new String[] {CurrentUser.getUserId(), from, "1"});
	}

	private void addRow(final SystemMessage message, boolean expanded) {
		int padding = AppInfo.dipToPx(activity, 12);
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(VERTICAL);
		row.setPadding(padding, padding / 2, padding, padding / 2);
		TextView title = new TextView(activity);
		title.setText(message.title);
		title.setTextSize(16);
		// Important messages get a red, bold title.
		title.setTextColor(message.important ? 0xffc92a2a : 0xff212529);
		title.setTypeface(message.important ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		TextView time = new TextView(activity);
		time.setText(message.time);
		time.setTextColor(0xff868e96);
		final TextView content = new TextView(activity);
		content.setText(message.content);
		content.setTextColor(0xff495057);
		content.setVisibility(expanded ? VISIBLE : GONE);
		row.addView(title);
		row.addView(time);
		row.addView(content);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row toggles its own content. Opening it, not closing it, marks it read, so
				// reopening a row sends its id again.
				boolean open = content.getVisibility() != VISIBLE;
				content.setVisibility(open ? VISIBLE : GONE);
				if (open) {
					markRead(message);
				}
			}
		});
		list.addView(row);
	}

	private void markRead(SystemMessage message) {
		// Sends a set with a single id, so there is one upload per opened message.
		Set ids = new HashSet();
		ids.add(message.msgId);
		SystemMessageMgr.getInstance(activity.getApplicationContext()).uploadReadedIds(ids);
	}

	public void destroy() {
		SystemMessageMgr.getInstance(activity.getApplicationContext()).setListShowing(false);
	}
}
