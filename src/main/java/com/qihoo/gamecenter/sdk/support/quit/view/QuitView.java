/*
 * Builds the quit dialog as a centered 300dp rounded card inside a frame. When the configured type
 * is pic, the middle shows the cached ad picture. When it is news, the middle shows a cached news
 * image and a list of clickable headlines. When neither gives any content, it shows a plain
 * question. Every choice goes through close, which reports a JSON result to the host activity if
 * it implements ActivityCallback and then finishes the activity. The forum button opens the forum
 * through BbsHelper.openBbs and closes only from its completion Runnable.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.bbs.BbsHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.tasks.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONObject;

/**
 * 退出对话框: 按退出广告的类型显示图片(点击打开广告地址)或新闻列表, 没有广告时显示提示;
 * "进入论坛"(有论坛地址时)、"退出游戏"、"继续游戏"。选择结果 {which, label} 交给宿主回调:
 * 0 返回键或关闭, 1 继续游戏, 2 退出游戏, 3 进入论坛
 */
public final class QuitView extends FrameLayout {

	public QuitView(final Activity activity, Intent intent) {
		super(activity);
		int padding = AppInfo.dipToPx(activity, 12);
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xffffffff);
		background.setCornerRadius(AppInfo.dipToPx(activity, 8));
		box.setBackgroundDrawable(background);
		LayoutParams boxParams = new LayoutParams(AppInfo.dipToPx(activity, 300), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(box, boxParams);

		View closeButton = SupportUtils.createCloseButton(activity);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button reports choice 0.
				close(activity, 0, "返回键/X关闭");
			}
		});
		LinearLayout top = new LinearLayout(activity);
		// Right gravity pushes the close button into the card's top-right corner.
		top.setGravity(Gravity.RIGHT);
		top.addView(closeButton);
		box.addView(top);

		String type = SupportConfig.getContentType();
		Bitmap picture = null;
		if ("pic".equals(type)) {
			// decodeFile returns null for a missing or unreadable file, which then counts as no
			// picture.
			picture = BitmapFactory.decodeFile(SupportConfig.getPicPath());
		} else if ("news".equals(type)) {
			picture = BitmapFactory.decodeFile(SupportConfig.getNewsPath());
		}
		if (picture != null) {
			ImageView image = new ImageView(activity);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(picture);
			box.addView(image);
			// The image is clickable only for the pic type with a non-empty click URL; a news
			// image is for display only.
			if ("pic".equals(type) && !TextUtils.isEmpty(SupportConfig.getPicUrl())) {
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BbsHelper.openUrlWithLoading(activity, SupportConfig.getPicUrl(), null);
					}
				});
			}
		}
		// News items are read only for the news type; any other type leaves news null.
		QuitAdsTask.NewsItem[] news = "news".equals(type) ? SupportConfig.getNewsItems() : null;
		for (int i = 0; news != null && i < news.length; i++) {
			final QuitAdsTask.NewsItem item = news[i];
			TextView title = new TextView(activity);
			title.setText(item.title);
			// Each headline uses the color from its own item.
			title.setTextColor(item.color);
			title.setTextSize(15);
			title.setPadding(0, padding / 2, 0, padding / 2);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A headline click opens the item's url with a loading dialog but leaves the
					// quit dialog open.
					BbsHelper.openUrlWithLoading(activity, item.url, null);
				}
			});
			box.addView(title);
		}
		// The question appears only with no picture and a null news array. A news type with an
		// empty, non-null array and no image shows neither the question nor any headlines.
		if (picture == null && news == null) {
			TextView tip = new TextView(activity);
			tip.setText("确定要退出游戏吗？");
			tip.setTextColor(0xff333333);
			tip.setTextSize(16);
			tip.setGravity(Gravity.CENTER);
			tip.setPadding(0, padding, 0, padding * 2);
			box.addView(tip);
		}

		LinearLayout buttons = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		// The shared params give each button equal width, with a quarter of the padding at the
		// sides and half of it above.
		params.setMargins(padding / 4, padding / 2, padding / 4, 0);
		// The forum button appears only when a forum URL is configured, so the row holds two or
		// three buttons, with the forum button first.
		if (!TextUtils.isEmpty(SupportConfig.getBbsUrl(activity))) {
			Button bbs = SupportUtils.createButton(activity, "进入论坛");
			bbs.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BbsHelper.openBbs(activity, new Runnable() {
						@Override
						public void run() {
							// Choice 3 is reported only when openBbs runs this Runnable.
							close(activity, 3, "进入论坛");
						}
					});
				}
			});
			buttons.addView(bbs, params);
		}
		Button quit = SupportUtils.createButton(activity, "退出游戏");
		quit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close(activity, 2, "退出游戏");
			}
		});
		buttons.addView(quit, params);
		Button stay = SupportUtils.createButton(activity, "继续游戏");
		stay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close(activity, 1, "继续游戏");
			}
		});
		buttons.addView(stay, params);
		box.addView(buttons);
	}

	/** 把选择结果交给宿主并关闭 */
	public void close(Activity activity, int which, String reason) {
		try {
			// Builds {which, label}; for example, the quit button gives
			// {"which":2,"label":"退出游戏"}.
			JSONObject result = new JSONObject().put("which", which).put("label", reason);
			// A host without ActivityCallback gets no result but is still finished.
			if (activity instanceof ActivityCallback) {
				((ActivityCallback) activity).execCallback(result.toString());
			}
		} catch (Exception e) {
			LogUtil2.error("SupportModule.", "QuitView", e.toString());
		}
		// Runs even when building or delivering the result throws, since the catch only logs.
		activity.finish();
	}
}
