/*
 * Holds the display settings and flags shared by GuideCheckRunnable and GuideActionRunnable. show
 * starts the check on a new thread, results come back to this object's handler, and notifyResult
 * posts them to the listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

public final class ModifyInfoGuide
{
    public static interface Listener
    {

        public abstract void onResult(JSONObject result);

        public abstract boolean isAllowed();
    }


    /**
     * new Handler() binds to the constructing thread's Looper, so the guide must be built on a
     * thread that has one.
     */
    Handler handler = new Handler();
    Context context;
    public Listener listener = null;
    boolean screenOrientation = false;
    boolean loginBgTransparent = false;
    int flags = 0;

    public ModifyInfoGuide(Context context, boolean screenOrientation, boolean loginBgTransparent, int flags)
    {
        this.context = context;
        this.screenOrientation = screenOrientation;
        this.loginBgTransparent = loginBgTransparent;
        this.flags = flags;
    }

	final void notifyResult(final JSONObject result) {
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					listener.onResult(result);
				}
			});
		}
    }

    public final void show(String userName)
    {
        new Thread(new GuideCheckRunnable(this, userName)).start();
    }

    final boolean canShow()
    {
        // With no listener, screens may always show.
        return listener == null || listener.isAllowed();
    }

}
