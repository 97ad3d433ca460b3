/*
 * Builds a white dialog view in code. A header row holds an icon from ImageCache, a title that
 * takes the free width and a close mark, followed by the message and a row of buttons. The
 * constructor fixes the icon and the button texts; the caller sets the title, the message and the
 * three click listeners afterwards through the setters. When the cancel text is empty the cancel
 * button is hidden, and confirm fills the button row alone.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dialog overlay: close mark, icon and title, message, and the confirm (and cancel) buttons. */
final class ConfirmDialog extends LinearLayout {
	private final TextView titleView;
	private final TextView messageView;
	private final TextView closeView;
	private final Button confirmButton;
	private final Button cancelButton;

	ConfirmDialog(Activity activity, String iconFile, String okText, String cancelText) {
		super(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		// 12dp of padding on all sides; half of it separates the title from the icon.
		int padding = ScreenUtil.dip(12);
		setPadding(padding, padding, padding, padding);
		LinearLayout head = new LinearLayout(activity);
		head.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(activity);
		// If the image cannot be loaded the bitmap is null and the icon stays empty.
		icon.setImageBitmap(ImageCache.getInstance(activity).getBitmap(iconFile));
		head.addView(icon, new LayoutParams(ScreenUtil.dip(24), ScreenUtil.dip(24)));
		titleView = new TextView(activity);
		titleView.setTextColor(0xFF333333);
		titleView.setPadding(padding / 2, 0, 0, 0);
		// Zero width with weight 1 gives the title all the remaining width, which pushes the close
		// mark to the right edge.
		head.addView(titleView, new LayoutParams(0, -2, 1));
		closeView = new TextView(activity);
		closeView.setText("×");
		closeView.setTextSize(20);
		head.addView(closeView);
		addView(head);
		messageView = new TextView(activity);
		messageView.setTextColor(0xFF666666);
		messageView.setPadding(0, padding, 0, padding);
		addView(messageView);
		LinearLayout buttons = new LinearLayout(activity);
		cancelButton = new Button(activity);
		cancelButton.setText(cancelText);
		// GONE rather than INVISIBLE, so the hidden button takes no space and confirm gets the
		// whole row.
		cancelButton.setVisibility(TextUtils.isEmpty(cancelText) ? GONE : VISIBLE);
		// Both buttons use weight 1, so when both show they split the row equally.
		buttons.addView(cancelButton, new LayoutParams(0, -2, 1));
		confirmButton = new Button(activity);
		confirmButton.setText(okText);
		buttons.addView(confirmButton, new LayoutParams(0, -2, 1));
		addView(buttons);
	}

	void setMessage(String message) {
		messageView.setText(message);
	}

	void setTitle(String title) {
		titleView.setText(title);
	}

	void setConfirmListener(OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}

	void setCancelListener(OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	void setCloseListener(OnClickListener listener) {
		closeView.setOnClickListener(listener);
	}
}
