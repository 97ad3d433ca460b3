/*
 * Holds process-wide support settings in two stores. prefetch requests the user config, saves its
 * flags and intervals in preferences, reports the raw JSON to the callback and then calls load.
 * load requests the quit-window ads, keeps their type, news items and picture URL in static
 * fields, and downloads the window picture to a cache file. isReady is false from the start of
 * each load until a successful ads response arrives.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.tasks.ImageDownloadTask;
import com.qihoo.gamecenter.sdk.support.tasks.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.tasks.UserConfigTask;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

public final class SupportConfig {

	/**
	 * Cleared at the start of every load and set only by a successful ads response; meanwhile the
	 * other static getters may still return values from an earlier load.
	 */
	private static boolean ready = false;
	private static String contentType = "default";
	private static String picPath = "pic";
	private static String newsPath = "news";
	private static String extra = null;
	private static QuitAdsTask.NewsItem[] newsItems = null;
	private static String picUrl = null;

	public static void load(final Context context, final String qid, boolean tip) {
		// Cache file names are prefixed with the MD5 of the package name, giving
		// <cacheDir>/<md5>_pic and <cacheDir>/<md5>_news.
		final String prefix = context.getCacheDir() + "/" + Md5Util.md5(context.getPackageName());
		picPath = prefix + "_pic";
		newsPath = prefix + "_news";
		ready = false;
		new QuitAdsTask(context, new HttpAsyncTask.ResponseCallback() {

			private void downloadPicture(String url, String path) {
				if (!TextUtils.isEmpty(url)) {
					LogUtil2.debug("SupportModule.", "SupportConfig", "quit window picture Path: ", path);
					ImageDownloadTask imageTask = new ImageDownloadTask(context);
					// The download runs asynchronously, so the path returned by the getters may
					// not hold the picture yet.
					imageTask.execute(new String[]{url, path});
				}
			}

			@Override
			public void onResponse(int callbackid, String msg, Object obj) {
				QuitAdsTask.AdsResponse response = (QuitAdsTask.AdsResponse) obj;
				if (null != response && response.isSuccess()) {
					ready = true;
					contentType = response.windowType;
					// Only "pic" and "news" fill the extra fields; any other windowType updates
					// contentType alone.
					if ("pic".equals(contentType)) {
						downloadPicture(response.windowPic, picPath);
						picUrl = response.picDirect;
						extra = response.bbsUrl;
					} else if ("news".equals(contentType)) {
						downloadPicture(response.windowPic, newsPath);
						extra = response.bbsUrl;
						newsItems = response.news;
					}
				} else {
					ready = false;
				}
			}
		}).execute(new String[]{qid, tip + ""});

	}

	public static void prefetch(final Context context, final String qid, final boolean tip, final IDispatcherCallback callback) {
		LogUtil2.debug("SupportModule.", "SupportConfig", "doPrefetch, qid=" + qid);

		do {
			// An empty qid returns without any request, so the callback is never called and load
			// is not triggered.
			if (TextUtils.isEmpty(qid)) {
				break;
			}

			new UserConfigTask(context, new HttpAsyncTask.ResponseCallback() {
				@Override
				public void onResponse(int callbackid, String msg, Object obj) {
					UserConfigTask.UserConfig response = (UserConfigTask.UserConfig) obj;

					// callbackid 0 with a response counts as success; any other outcome reports
					// null to the callback and leaves the stored preferences unchanged.
					if (0 == callbackid && null != response) {
						if (null != callback) {
							callback.onFinished(response.json);
						}

						PrefUtil.putBoolean(context, "has_show_message", response.showMessage);
						PrefUtil.putInt(context, "message_min_interval", response.messageMinInterval);
						PrefUtil.putInt(context, "message_max_interval", response.messageMaxInterval);
						PrefUtil.putBoolean(context, "has_show_memory_clear", response.showMemoryClear);
						PrefUtil.putBoolean(context, "has_show_service", response.showPayService);
						PrefUtil.putBoolean(context, "has_show_bbs", response.showBBS);
						PrefUtil.putString(context, "bbs_url", response.bbsUrl);
					} else {
						if (null != callback) {
							callback.onFinished(null);
						}
					}

					// load runs after both success and failure of the user config request.
					load(context, qid, tip);
				}
			}).execute(new String[]{qid});
		} while (false);
	}

	public static boolean isReady() {
		return ready;
	}

	public static boolean shouldShowMessage(Context context) {
		return PrefUtil.getBoolean(context, "has_show_message");
	}

	public static int getMessageMinInterval(Context context) {
		int tmp = PrefUtil.getInt(context, "message_min_interval");
		// A stored 0 is treated as unset and falls back to 10 * 60 * 1000 = 600000 ms, ten
		// minutes.
		if (tmp == 0) {
			return 10 * 60 * 1000;
		}
		return tmp;
	}

	public static String getContentType() {
		return contentType;
	}

	public static int getMessageMaxInterval(Context context) {
		int tmp = PrefUtil.getInt(context, "message_max_interval");
		// A stored 0 falls back to 15 * 60 * 1000 = 900000 ms, fifteen minutes.
		if (tmp == 0) {
			return 15 * 60 * 1000;
		}
		return tmp;
	}

	public static String getPicPath() {
		return picPath;
	}

	public static String getNewsPath() {
		return newsPath;
	}

	public static boolean shouldShowMemoryClear(Context context) {
		return PrefUtil.getBoolean(context, "has_show_memory_clear");
	}

	public static boolean shouldShowService(Context context) {
		return PrefUtil.getBoolean(context, "has_show_service");
	}

	public static QuitAdsTask.NewsItem[] getNewsItems() {
		return newsItems;
	}

	public static String getPicUrl() {
		return picUrl;
	}

	public static String getBbsUrl(Context context) {
		return PrefUtil.getString(context, "bbs_url");
	}
}
