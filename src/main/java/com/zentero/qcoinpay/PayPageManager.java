/*
 * Keeps every view of the pay screen inside one FrameLayout. It holds a stack of pages, of which
 * only the top one is visible, and above all pages a stack of overlays. showPage hides the current
 * top page and inserts the new page just below the lowest overlay. closePage pops pages back to
 * the first one but never removes it. showOverlay and closeOverlay push and pop full-screen
 * backdrop holders. ChannelView is the first page: it is built from a PayOrder and forwards its
 * close and pay clicks to the PayActionListener.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The pages of the 360-coin pay screen in one root layout: the channel page at the bottom, pages
 * opened over it (only the top one shows), and overlays (loading, dialogs) above all.
 */
final class PayPageManager {
	final Activity context;
	final FrameLayout rootLayout;
	ResultView resultView;
	/** the channel page, the first page */
	View mainView;
	final ChannelPage channelPage = new ChannelPage();
	private final PayActionListener listener;
	private final ArrayList<View> pages = new ArrayList<View>();
	private final ArrayList<FrameLayout> overlays = new ArrayList<FrameLayout>();

	PayPageManager(Activity context, SessionInfo session, PayActionListener listener) {
		this.context = context;
		this.listener = listener;
		rootLayout = new FrameLayout(context);
	}

	/** The order's page: its details and the pay channel. */
	void showChannelPage(PayOrder order) {
		// The pay button reads this id back when it opens the pay window.
		channelPage.channelId = "MOBILE_QCOIN";
		channelPage.channelView = new ChannelView(order);
		mainView = channelPage.channelView;
		showPage(mainView);
	}

	void showPage(View page) {
		if (!pages.isEmpty()) {
			// The previous page is hidden rather than removed, so closePage can show it again with
			// its state intact.
			pages.get(pages.size() - 1).setVisibility(View.GONE);
		}
		pages.add(page);
		// Example: with children [page0, overlayA], index 1 gives [page0, page1, overlayA]. With
		// no overlays, -1 appends the page at the top.
		rootLayout.addView(page, overlays.isEmpty() ? -1 : rootLayout.indexOfChild(overlays.get(0)));
	}

	void closePage() {
		// With a single page nothing happens, so the channel page always stays.
		if (pages.size() > 1) {
			rootLayout.removeView(pages.remove(pages.size() - 1));
			pages.get(pages.size() - 1).setVisibility(View.VISIBLE);
		}
	}

	/** An overlay over the pages; dim darkens what is under it. */
	void showOverlay(View view, boolean dim) {
		FrameLayout holder = new FrameLayout(context);
		// A dimmed overlay gets a darker translucent backdrop; otherwise the backdrop is faint.
		holder.setBackgroundColor(dim ? 0x88000000 : 0x22000000);
		// The clickable holder consumes touches, so pages underneath cannot be tapped while an
		// overlay is shown.
		holder.setClickable(true);
		// A view can have only one parent, so the same dialog view can be shown again after being
		// detached here.
		if (view.getParent() != null) {
			((FrameLayout) view.getParent()).removeView(view);
		}
		// The content is 300dp wide, centred, and wraps its height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dip(300), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		holder.addView(view, params);
		overlays.add(holder);
		rootLayout.addView(holder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	void closeOverlay() {
		if (!overlays.isEmpty()) {
			// The most recent overlay closes first; with no overlays the call does nothing.
			FrameLayout holder = overlays.remove(overlays.size() - 1);
			// Detaches the dialog view so a later showOverlay can add it to a new holder.
			holder.removeAllViews();
			rootLayout.removeView(holder);
		}
	}

	static final class ChannelPage {
		String channelId;
		ChannelView channelView;
	}

	/** Order details, the 360-coin channel with its note, and the pay button. */
	final class ChannelView extends LinearLayout {
		private final LinearLayout details;
		private PopupWindow notePopup;

		ChannelView(final PayOrder order) {
			super(context);
			setOrientation(VERTICAL);
			setBackgroundColor(0xFFFFFFFF);
			int padding = ScreenUtil.dip(12);
			LinearLayout bar = new LinearLayout(context);
			bar.setBackgroundColor(0xFFFF8A00);
			bar.setPadding(padding, padding, padding, padding);
			TextView title = text(ResourceStrings.get(StringIds.app_title));
			title.setTextColor(0xFFFFFFFF);
			bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			TextView close = text("×");
			close.setTextColor(0xFFFFFFFF);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.showExitDialog();
				}
			});
			bar.addView(close);
			addView(bar);
			details = new LinearLayout(context);
			details.setPadding(padding, padding, padding, padding);
			details.addView(text("商品：" + order.productName + "\n金额：" + order.price + "元"));
			details.addView(text("帐号：" + order.userName + "\n360币余额：" + order.balance));
			// Applies the current orientation once at creation; the two detail texts are already
			// added at this point.
			onConfigurationChanged(context.getResources().getConfiguration());
			addView(details);
			final TextView channel = text("支付方式：360币  ⓘ");
			channel.setPadding(padding, 0, padding, padding);
			channel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showNote(channel);
				}
			});
			addView(channel);
			Button pay = new Button(context);
			pay.setText("立即支付");
			pay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled so repeated taps cannot open the pay window twice. The listener
					// receives the view so it can enable it again.
					v.setEnabled(false);
					listener.openPayWindow(channelPage.channelId, order.price, v);
				}
			});
			addView(pay);
		}

		private TextView text(String value) {
			TextView view = new TextView(context);
			view.setText(value);
			view.setTextColor(0xFF333333);
			return view;
		}

		/**
		 * Each tap creates a new popup and replaces the stored reference.
		 */
		private void showNote(View anchor) {
			TextView note = text("1元人民币可兑换1个360币；360币可用于支付本游戏的商品。");
			note.setBackgroundColor(0xFFFFF3E0);
			note.setPadding(ScreenUtil.dip(8), ScreenUtil.dip(8), ScreenUtil.dip(8), ScreenUtil.dip(8));
			// 240dp wide, wrapping its height, and focusable.
			notePopup = new PopupWindow(note, ScreenUtil.dip(240), -2, true);
			notePopup.setOutsideTouchable(true);
			notePopup.showAsDropDown(anchor);
		}

		void dismissPopup() {
			// Does nothing when no note has been opened or it is already closed.
			if (notePopup != null && notePopup.isShowing()) {
				notePopup.dismiss();
			}
		}

		/** Details side by side in landscape, one under the other in portrait. */
		@Override
		public void onConfigurationChanged(Configuration config) {
			super.onConfigurationChanged(config);
			boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
			details.setOrientation(landscape ? HORIZONTAL : VERTICAL);
			for (int i = 0; i < details.getChildCount(); i++) {
				// In landscape each text gets weight 1 with zero width, so the two share the row
				// equally. In portrait each takes the full width, one under the other.
				details.getChildAt(i).setLayoutParams(landscape ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1) : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
