/*
 * Loads the floating menu config for the running game and turns it into menu items on a
 * FloatingIconController. start records the context and controller, resets the shared retry
 * counter and the per-icon download retries, then posts loadConfig to a single background
 * HandlerThread. loadConfig waits for a network connection, replaces any running FloatConfigTask
 * and sends the request. The task's callback either schedules a delayed retry through the handler
 * or passes the entries to showFloatingIcons, which builds visible menu items and downloads
 * uncached icons on a small thread pool with per-URL retries.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.suspend.config2.ConfigCallback;
import com.qihoo.gamecenter.sdk.suspend.config2.FloatConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.config2.FloatConfigTask;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconController;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.local.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.localapp.LocalApps;
import com.qihoo.gamecenter.sdk.suspend.localapp.LocalSdkInfo;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.AppInfo;
import com.qihoo.gamecenter.sdk.suspend.remote.FloatConfigStore;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.util.RequestUtil;
import com.qihoo.gamecenter.sdk.suspend.util.StatSender;
import com.qihoo.gamecenter.sdk.suspend.util.device.DeviceInfo;
import com.qihoo.gamecenter.sdk.suspend.net.HttpUtils;
import com.qihoo.gamecenter.sdk.suspend.net.NetworkUtil;
import com.qihoo.gamecenter.sdk.suspend.util.net.stat.StatCallback;
import com.qihoo.gamecenter.sdk.suspend.util.net.stat.StatTask;
import com.qihoo.gamecenter.sdk.suspend.util.server.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class FloatWindowManager {

    public static int mode = 1;
    //重新加载配置的消息标识
    private final int startState = 1;
    /**
     * The most recent config request; loadConfig replaces it and marks a running predecessor
     * cancelled.
     */
    private FloatConfigTask configTask = null;
    private FloatingIconController iconController;
    private Context context;
    /**
     * One budget shared by the no-network waits in loadConfig and the error retries in the config
     * callback; start resets it to 1.
     */
    private int retryCount;
    // 等待网络与重新加载配置都在这个线程上, 不占主线程
    private static final HandlerThread configThread = new HandlerThread("FloatInitConf");
    static {
        // Started once when the class loads; the thread is shared by every manager instance.
        configThread.start();
    }
    Handler handler = new Handler(configThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Retry path: waits 15 s (5 * 3 * 1000 ms), then polls every 2 s until the previous
            // request finishes before loading again; these sleeps block the config thread, so
            // other queued messages wait behind them.
            if (msg.what == startState) {
                try {
                    Thread.sleep(5 * 3 * 1000);
                    while (configTask.isRunning()) {
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Uses the AppInfo carried in the message and the context stored by start.
                    loadConfig((AppInfo) msg.obj, context);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private ScheduledExecutorService executor;
    /**
     * Download retry count per icon URL, cleared on each start; a concurrent map, as downloads run
     * on pool threads.
     */
    private final Map<String, Integer> downloadRetries = new ConcurrentHashMap<String, Integer>();
    StatCallback downloadCallback = new StatCallback() {
        @Override
        public void onStat(String dir, String url, int type) {
            // type非0或dir为空时重新下载, 每个图标最多重试3次
            Integer retries = downloadRetries.get(url);
            // A nonzero type or an empty dir counts as a failure. Example: the first failure
            // stores 1 and retries, later ones raise it to 2 and 3, and at 3 retrying stops, so a
            // URL is tried at most four times.
            if ((type != 0 || TextUtils.isEmpty(dir)) && (retries == null || retries < 3)) {
                downloadRetries.put(url, retries == null ? 1 : retries + 1);
                downloadIcon(url, context);
            }
        }
    };

    public static void reset() {
    }

    /**
     * Ignores the call unless context, an appInfo with a package name and a controller are all
     * present; loading then happens on the config thread, not in the caller.
     */
    public final void start(final Context context, final AppInfo appInfo, FloatingIconController iController) {
        if (context == null || appInfo == null || TextUtils.isEmpty(appInfo.packageName) || iController == null) {
            return;
        }
        this.iconController = iController;
        this.context = context;
        // Resetting here gives each start the full retry budget; loadConfig and its callback spend
        // it.
        this.retryCount = 1;
        downloadRetries.clear();
        QRemoteService.getInstance();
        String pkgname = appInfo.packageName;
        QRemoteService.setCurrentPackage(pkgname);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadConfig(appInfo, context);
            }
        });
    }

    /**
     * Starts a download for each non-empty URL; called only with settings icons that are not
     * cached yet.
     */
    private void preloadIcons(ArrayList iconUrls) {
        int len = iconUrls.size();
        for (int i = 0; i < len; i++) {
            if (TextUtils.isEmpty((CharSequence) iconUrls.get(i))) continue;
            downloadIcon((String) iconUrls.get(i), context);
        }
    }

    public final void downloadIcon(String url, Context context) {
        // The two-thread pool is created on first use and then reused; submit runs each task as
        // soon as a thread is free, with no delay.
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(2);
        }
        executor.submit(new StatTask(context, url, downloadCallback));
    }

    public final void loadConfig(final AppInfo appInfo, final Context context) {
        // Checks every 15 s. Example from start (retryCount 1): the checks after each wait compare
        // 1, 2, then 3 against 3, so it gives up after the third wait, about 45 s, without sending
        // a request; error retries spent earlier leave fewer waits.
        while (!ConnectionTools.isNetworkConnected(context)) {
            Logger.logDebug("FloatInitConf", "has  no network.");
            try {
                // 15秒后，检查是否有网络
                Thread.sleep(5 * 3 * 1000);
            } catch (Exception e) {
                Logger.logException("FloatInitConf", e);
            }
            if (retryCount++ >= 3) {
                return;
            }
        }
        // A finished or absent task is simply replaced; a running one is first marked cancelled,
        // so its late response is ignored and only the new request reports.
        if (configTask == null || !configTask.isRunning()) {
            configTask = new FloatConfigTask(context, new ConfigCallback() {
                @Override
                public final void onConfigLoaded(int errorCode, ArrayList list) {
                    if (TextUtils.isEmpty(appInfo.packageName)) {
                        Logger.logDebug("FloatInitConf", "getCurrRunAppName returned null.");
                    } else {
                        if (errorCode != 0) {
                            // Example from start with the network up: the first error sees 1 and
                            // retries, the second sees 2 and retries, the third sees 3 and falls
                            // through to showFloatingIcons, which returns early on a null or empty
                            // list.
                            if (retryCount++ < 3) {
                                Message msg = new Message();
                                msg.what = startState;
                                msg.obj = appInfo;
                                // The retry goes through the handler, so the delay and polling in
                                // handleMessage run on the config thread.
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                        showFloatingIcons(list, appInfo, context);
                    }
                }
            });
        } else if (configTask.isRunning()) {
            configTask.cancelled = true;
            configTask = new FloatConfigTask(context, new ConfigCallback() {
                @Override
                public final void onConfigLoaded(int errorCode, ArrayList list) {
                    if (TextUtils.isEmpty(appInfo.packageName)) {
                        Logger.logDebug("FloatInitConf", "getCurrRunAppName returned null.");
                    } else {
                        if (errorCode != 0) {
                            if (retryCount++ < 3) {
                                Message msg = new Message();
                                msg.what = startState;
                                msg.obj = appInfo;
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                        showFloatingIcons(list, appInfo, context);
                    }
                }
            });
        }
        FloatConfigTask currentTask = configTask;
        String pkgName = appInfo.packageName;
        // Without a package name no request is sent, so the callback never runs and nothing is
        // shown.
        if (!TextUtils.isEmpty(pkgName)) {
            currentTask.packageName = pkgName;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pname", pkgName);
            QRemoteService.getInstance();
            params.put("vf", QRemoteService.getFloatVersion(pkgName) + "");
            params.put("vapp", RequestUtil.getVersionCode(currentTask.context, pkgName) + "");
            params.put("sk", Integer.toString(DeviceInfo.sdkVersionCode));
            params.put("m1", DeviceInfo.getM1(currentTask.context));
            params.put("m2", DeviceInfo.getM2(currentTask.context));
            params.put("nt", NetworkUtil.getNetworkType(currentTask.context) + "");
            params.put("gameunion", FloatPrefs.getGameUnion(currentTask.context) + "");
            params.put("gameunionv", currentTask.context.getSharedPreferences("float_sdk_share_preference", 0).getString("com.qihoo.gameunion_verson_code", ""));
            LocalSdkInfo localSdk = LocalApps.getSdkInfo(currentTask.context, pkgName);
            if (null != localSdk) {
                // sdkkey and sdkid are sent only when LocalApps has info for this package.
                params.put("sdkkey", localSdk.getSdkKey());
                params.put("sdkid", localSdk.getSdkId());
            }
            // The task itself is the response callback; keeping the returned RequestTask lets
            // isRunning report whether this request is still pending.
            currentTask.task = HttpUtils.requestAsync(currentTask.context, ServerUrls.floatConfigUrl, params, currentTask);
        }
    }

    /**
     * 根据配置列表生成浮标菜单项并预加载图标
     */
    public final void showFloatingIcons(ArrayList floatList, AppInfo appInfo, Context context) {
        // Each guard returns before setConfigList is called, so a failed or empty load leaves the
        // stored config list untouched.
        if (iconController == null) {
            return;
        }

        if (null == floatList || floatList.size() <= 0) {
            return;
        }

        if (null == appInfo || TextUtils.isEmpty(appInfo.packageName)) {
            return;
        }

        ArrayList iconUrls = new ArrayList();

        List iconDatas = new ArrayList();
        List configDatas = new ArrayList();

        int size = floatList.size();
        FloatConfigEntity fcd;
        FloatingIconListener.MenuData iconData;
        boolean gameunion = FloatPrefs.getGameUnion(context);
        for (int i = 0; i < size; i++) {
            fcd = (FloatConfigEntity) floatList.get(i);
            fcd.packageName = appInfo.packageName;
            // Settings entries are left out of both the stored config list and the menu.
            if ("float_setting".equals(fcd.key)) {
                continue;
            }
            iconData = new FloatingIconListener.MenuData();
            iconData.id = fcd.requestCode;

            // Every other entry, shown or hidden, is registered and kept in the config list.
            FloatConfigStore.getInstance();
            FloatConfigStore.addActivityName(fcd.activityName);
            configDatas.add(fcd);
            // Settings icons missing from the cache are only collected here and fetched after the
            // menu is shown.
            if (TextUtils.isEmpty(ImageCache.getInstance().getCachedPath(fcd.settingIcon))
                    && !TextUtils.isEmpty(fcd.settingIcon)) {
                iconUrls.add(fcd.settingIcon);
            }

            String key = fcd.key;
            // Per-item visibility is a boolean under the entry's key in the shared prefs file that
            // FloatPrefs.setBooleanValue writes, defaulting to true.
            boolean isShow = context.getSharedPreferences("float_sdk_share_preference", 0).getBoolean(key, true);
            // Equivalent to !gameunion || isShow: without the game-union flag every entry is
            // shown; with it, only entries whose preference is true.
            if (!gameunion || gameunion && isShow) {
                iconData.iconUrl = fcd.menuIcon;
                iconData.objParam = fcd;
                iconData.title = fcd.menuName;
                if (TextUtils.isEmpty(ImageCache.getInstance().getCachedPath(fcd.menuIcon))
                        && !TextUtils.isEmpty(fcd.menuIcon)) {
                    // Menu icons are downloaded right away, ahead of the settings icons.
                    downloadIcon(fcd.menuIcon, context);
                }
                iconDatas.add(iconData);
                // Uses the context stored by start rather than the parameter.
                StatSender.sendStat("360FloatSdk_show_" + fcd.key, fcd.packageName, this.context);
            }
        }
        FloatConfigStore.getInstance().setConfigList(configDatas);
        if (iconController != null) {
            iconController.showMenuItems(iconDatas, appInfo);
        }
        if (iconUrls.size() > 0) {
            preloadIcons(iconUrls);
        }
    }
}
