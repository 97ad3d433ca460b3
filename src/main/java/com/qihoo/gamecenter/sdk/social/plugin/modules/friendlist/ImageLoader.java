/*
 * Runs as a daemon thread that takes queued items one by one, downloads the bitmap named by each
 * item's key and hands the item to the listener on this thread. The caller must start the thread
 * and set the listener, or results are dropped.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.h.BitmapLoader;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.KeyedItem;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 列表头像的加载线程: 按项的key(图片地址)下载, 完成后交给监听者
 */
public final class ImageLoader extends Thread {
	public interface Listener {
		void onImageLoaded(KeyedItem item);
	}

	private final Context context;
	private final LinkedBlockingQueue queue = new LinkedBlockingQueue();
	private Listener listener;
	private volatile boolean quit = false;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
		setDaemon(true);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setTag(String tag) {
		setName("ImageLoader-" + tag);
	}

	public void enqueue(KeyedItem item) {
		queue.offer(item);
	}

	/**
	 * Drops only pending items; a download already under way still completes.
	 */
	public void cancelAll() {
		queue.clear();
	}

	public void quit() {
		// The interrupt wakes a blocked take, which then ends the loop.
		quit = true;
		interrupt();
	}

	@Override
	public void run() {
		while (!quit) {
			KeyedItem item;
			try {
				item = (KeyedItem) queue.take();
			} catch (InterruptedException e) {
				return;
			}
			String url = item.createKey();
			if (!TextUtils.isEmpty(url)) {
				Bitmap bitmap = BitmapLoader.loadRemoteBitmap(context, url);
				// A failed download, a quit during the download, or no listener drops the item.
				if (bitmap != null && !quit && listener != null) {
					item.bitmap = bitmap;
					listener.onImageLoaded(item);
				}
			}
		}
	}
}
