/*
 * Keeps process-wide static state for the float service: the binder the service publishes, plus
 * per-package cookie and float version maps whose accessors synchronize on the class.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * 浮标一侧的服务状态: 浮标服务的 IQRemoteService, 各游戏登录用户的 cookie 与浮标版本
 */
public final class QRemoteService {
	private static QRemoteService instance;
	private static IQRemoteService service;
	private static final Map<String, String> cookies = new HashMap<String, String>();
	private static final Map<String, Integer> floatVersions = new HashMap<String, Integer>();

	private QRemoteService() {
	}

	public static synchronized QRemoteService getInstance() {
		if (instance == null) {
			instance = new QRemoteService();
		}
		return instance;
	}

	/** 浮标服务创建时交给这里的接口 */
	public static void setService(IQRemoteService remote) {
		service = remote;
	}

	public static void setCurrentPackage(String packageName) {
		RemoteManager.getInstance().setCurrentPackageName(packageName);
	}

	/** 请求前确认浮标服务在运行 */
	public static void prepare() throws RemoteException {
		// Throws when the service has not published its binder, has cleared it, or its binder has
		// died.
		if (service == null || !service.asBinder().isBinderAlive()) {
			throw new RemoteException("float service not running");
		}
	}

	public static synchronized String getCookie(String packageName) {
		return cookies.get(packageName);
	}

	/** 游戏登录(cookie 非空)或退出 */
	public static synchronized void setCookie(String packageName, String cookie) {
		// A null cookie is stored as an entry, and getCookie then returns null for it, just as for
		// a package never seen.
		cookies.put(packageName, cookie);
	}

	public static synchronized int getFloatVersion(String packageName) {
		Integer version = floatVersions.get(packageName);
		// A package that was never reported reads as version 0.
		return version == null ? 0 : version;
	}

	public static synchronized void setFloatVersion(String packageName, int version) {
		floatVersions.put(packageName, version);
	}
}
