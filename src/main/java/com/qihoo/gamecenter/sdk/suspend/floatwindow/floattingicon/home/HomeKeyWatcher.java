/*
 * Tells a listener when the Home key is pressed. It listens for the system broadcast that closes
 * system dialogs and reads that broadcast's "reason" extra. Call setListener and register, then
 * unregister when done. The registration flag is static, so it is shared by every HomeKeyWatcher
 * instance.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeKeyWatcher {
	/**
	 * Static, so once any instance has registered, register() on every other instance skips
	 * registration until unregister() clears the flag.
	 */
	private static boolean registered = false;
	private Context context;
	private HomeKeyListener listener;
	private SystemDialogReceiver receiver;
	private IntentFilter filter;

	public HomeKeyWatcher(Context context) {
		this.context = context;
	}

	public final void register() {
		// A fresh filter is built on every call, but the receiver is created once and reused.
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		if (this.receiver == null) {
			this.receiver = new SystemDialogReceiver();
		}

		if (!registered) {
			try {
				// If registration throws, the exception is only printed and the flag stays false,
				// so a later register() call tries again.
				context.registerReceiver(receiver, filter);
				registered = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setListener(HomeKeyListener listener) {
		this.listener = listener;
	}

	public final void unregister() {
		if (receiver != null) {
			try {
				if (registered) {
					context.unregisterReceiver(receiver);
				}
				
				// Cleared even when it was already false. If unregisterReceiver throws, this line
				// is skipped and the flag stays true.
				registered = false;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	final class SystemDialogReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String homeKey = "homekey";
		final String recentAppsKey = "recentapps";

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				// Broadcasts are dropped while no listener is set, so a listener set after
				// register() only sees later presses.
				if ((reason != null) && (HomeKeyWatcher.this.listener != null)) {
					if (reason.equals(homeKey)) {
						listener.onHomePressed();
					} else if (reason.equals(recentAppsKey)) {
						// the recent-apps key is ignored
					}
				}
			}
		}
	}

	public static abstract interface HomeKeyListener {
		public abstract void onHomePressed();
	}
}
