/*
 * Loads a remote bitmap through BitmapLoader on whatever thread runs it, then posts the bitmap to
 * a Handler.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

public final class BitmapLoadTask implements Runnable {

    final Context context;
    final String url;
    final Handler handler;
    final int what;

    public BitmapLoadTask(Context context, String url, Handler handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
        // Always 0, so the receiving handler sees message code 0, with the bitmap, possibly null,
        // as the message object.
        what = 0;
    }

    public final void run() {
        Bitmap bmp = BitmapLoader.loadRemoteBitmap(this.context, this.url);
        handler.obtainMessage(this.what, bmp).sendToTarget();
    }
}
