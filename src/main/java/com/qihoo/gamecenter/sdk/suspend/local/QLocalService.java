/*
 * Runs the floating icon as an Android service and tracks which games are logged in. On creation
 * it sets up the image and store caches and RemoteManager, then publishes its binder through
 * QRemoteService. Login changes arrive as start intents or as updateLoginedState calls on that
 * binder, and both end in updateLogin on the main thread. A non-empty qid stores the cookie and
 * starts the float window through one shared FloatingIconController; an empty qid clears the
 * cookie and removes the icon.
 */
package com.qihoo.gamecenter.sdk.suspend.local;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconController;
import com.qihoo.gamecenter.sdk.suspend.local.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.local.cache.QstoreCache;
import com.qihoo.gamecenter.sdk.suspend.remote.AppInfo;
import com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteManager;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;

/**
 * 浮标服务: 游戏登录后(fQid, fQt 为用户与 cookie, loginPkgname 为游戏包名)加载浮标配置并显示浮标,
 * 退出登录(fQid 为空)时移除浮标; 其他应用通过 IQRemoteService 同步登录状态
 */
public final class QLocalService extends Service {
	/**
	 * Returned by getRunnableServiceVers and recorded as the float version of each package that
	 * logs in through a start intent.
	 */
	static final int SERVICE_VERSION = 1;
	private final FloatWindowManager floatWindowManager = new FloatWindowManager();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FloatingIconController iconController;

	private final IQRemoteService.Stub binder = new IQRemoteService.Stub() {
		@Override
		public int getRunnableServiceVers() {
			return SERVICE_VERSION;
		}

		@Override
		public boolean isPrimary(String packageName) {
			// Returns false for a null name, or when no current package has been set.
			return packageName != null && packageName.equals(RemoteManager.getInstance().getCurrentPackageName());
		}

		@Override
		public void updateLoginedState(final String packageName, final String qid, final String cookie) {
			// 其他应用的调用来自 binder 线程, 浮标在主线程更新
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateLogin(packageName, qid, cookie);
				}
			});
		}

		@Override
		public void updateQlocalVersion(String packageName, int version) {
			// Only stores the version; no icon state changes.
			QRemoteService.setFloatVersion(packageName, version);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		ImageCache.init(this);
		QstoreCache.init(this);
		RemoteManager.getInstance().init(this);
		QRemoteService.setService(binder);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without a package name are ignored.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("loginPkgname"))) {
			String packageName = intent.getStringExtra("loginPkgname");
			QRemoteService.setFloatVersion(packageName, SERVICE_VERSION);
			updateLogin(packageName, intent.getStringExtra("fQid"), intent.getStringExtra("fQt"));
		}
		// Not sticky: after the system kills the service, it does not restart it with a null
		// intent.
		return START_NOT_STICKY;
	}

	final void updateLogin(String packageName, String qid, String cookie) {
		Logger.logDebug("QLocalService", "login state of " + packageName + ": " + qid);
		if (TextUtils.isEmpty(qid)) {
			// Stores a null cookie for the package, so getCookie returns null just as it does for
			// an unknown package.
			QRemoteService.setCookie(packageName, null);
			if (iconController != null) {
				// The controller is kept so that a later login reuses it.
				iconController.dismiss();
			}
			return;
		}
		QRemoteService.setCookie(packageName, cookie);
		if (iconController == null) {
			// Created once and shared by every package that logs in here.
			iconController = new FloatingIconController(this, new FloatingIconCallback(this));
		}
		AppInfo appInfo = new AppInfo();
		appInfo.packageName = packageName;
		floatWindowManager.start(this, appInfo, iconController);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (iconController != null) {
			iconController.dismiss();
		}
		// Clears the binder so that QRemoteService.prepare throws once the service is gone.
		QRemoteService.setService(null);
		super.onDestroy();
	}
}
