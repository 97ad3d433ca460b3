/*
 * Runs a repeating system-message cycle: a singleton polls for recent messages, queues them and
 * shows them one at a time in a floating window while the host app is in front. A background
 * QueryThread checks the top activity every second and broadcasts whether the app is on top. The
 * registered receiver resumes the cycle on top, pauses it in the background and tears it down on
 * destroy. All scheduling goes through one Handler with two codes: 1 starts a query and 2 pops the
 * next queued message. Read message ids are cached per user until the server confirms them.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MarkReadTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.RecentMessageTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageWindowManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.WindowListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class SystemMessageMgr {
    /**
     * Static and created from the first context passed to getPrefs.
     */
    private static SharedPreferences prefs = null;
    /**
     * Built by the first getInstance call; contexts passed later are ignored.
     */
    private static SystemMessageMgr instance = null;
    private QueryThread queryThread;
    /**
     * Popup queue. QueryCallback fills it with at most three messages per merge, handler code 2
     * consumes it from index 0, and stopQuery(true) empties it.
     */
    List messages = new ArrayList();
    boolean hasNewMessages = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * the first getInstance call must come from a thread with a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (1 == message.what) {
                Context context = SystemMessageMgr.this.context;
                // Starts a request only when the network is connected and no request is in flight;
                // otherwise it retries after a fresh random interval. The current user id is the
                // task's only argument.
                if (ConnectionTools.isNetworkConnected(context) && SystemMessageMgr.this.queryTask == null) {
                    SystemMessageMgr.this.queryTask = new RecentMessageTask(context, new QueryCallback(SystemMessageMgr.this, context));
                    SystemMessageMgr.this.queryTask.execute(new String[]{CurrentUser.getUserId()});
                } else {
                    LogUtil2.debug("SupportModule.", "SystemMessageMgr", "doQuerySystemMessage net work not available or already send a query");
                    Message msg = new Message();
                    msg.what = 1;
                    long interval = SystemMessageMgr.this.nextQueryInterval();
                    LogUtil2.debug("SupportModule.", "SystemMessageMgr", "new query sysmsg interval = ", Long.valueOf(interval));
                    SystemMessageMgr.this.postQuery(msg, interval);
                }
            } else if (2 == message.what) {
                Context context = SystemMessageMgr.this.context;
                LogUtil2.debug("SupportModule.", "SystemMessageMgr", "doPopupMessageWindow Entry!");
                SystemMessage msg = null;
                // Takes the head of the queue so messages are shown in queue order.
                if (!SystemMessageMgr.this.messages.isEmpty()) {
                    msg = (SystemMessage) SystemMessageMgr.this.messages.get(0);
                    SystemMessageMgr.this.messages.remove(0);
                }
                if (msg != null) {
                    // Any window still showing is dismissed first. The window manager and float
                    // window are created lazily, and a pending auto-dismiss is cancelled so it
                    // cannot close the new message early.
                    MessageWindowManager wm = SystemMessageMgr.this.floatWindowManager;
                    if (wm.showing) {
                        wm.dismiss();
                    }
                    if (wm.windowManager == null) {
                        wm.windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
                    }
                    if (wm.floatWindow == null) {
                        wm.floatWindow = new MessageFloatWindow(context);
                        wm.floatWindow.setListener(new WindowListener(wm));
                    }
                    wm.handler.removeCallbacks(wm.dismissRunnable);
                    wm.floatWindow.setMsg(msg);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    // 2002 is TYPE_PHONE and format 1 is RGBA_8888. Flags 40 combine
                    // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL, so touches outside the window
                    // reach the app, and gravity 51 is top-left. Width stays at the default
                    // MATCH_PARENT, giving a full-width 50 dp strip at the top.
                    layoutParams.type = 2002;
                    layoutParams.format = 1;
                    layoutParams.flags = 40;
                    layoutParams.height = AppInfo.dipToPx(context, 50.0f);
                    layoutParams.gravity = 51;
                    wm.windowManager.addView(wm.floatWindow, layoutParams);
                    wm.showing = true;
                    // The window closes itself after 6000 ms. Returning here skips query
                    // scheduling; the next popup comes from windowListener when the window reports
                    // it has closed.
                    wm.handler.postDelayed(wm.dismissRunnable, 6000);
                    return;
                }
                Message message2 = new Message();
                message2.what = 1;
                message2.obj = context;
                // With the queue empty, the next query waits only for what remains of a random
                // interval since the last response. Example: a response 40 s ago and a 60 s
                // interval post the query in 20 s; a response 70 s ago posts it at once.
                long now = System.currentTimeMillis();
                long cost = now - SystemMessageMgr.this.lastQueryTime;
                long interval = SystemMessageMgr.this.nextQueryInterval();
                LogUtil2.debug("SupportModule.", "SystemMessageMgr", "pop msg wnd cost = ", Long.valueOf(cost), " config interval = ", Long.valueOf(interval));
                if (cost >= interval) {
                    SystemMessageMgr.this.postQuery(message2, 0);
                    return;
                }
                interval -= cost;
                LogUtil2.debug("SupportModule.", "SystemMessageMgr", "next query sysmsg interval = ", Long.valueOf(interval));
                SystemMessageMgr.this.postQuery(message2, interval);
            }
        }
    };
    private MessageWindowManager floatWindowManager = new MessageWindowManager();
    /**
     * Each closed window schedules the next popup 3000 ms later. If the queue is empty by then,
     * that popup falls through to scheduling a query.
     */
    private MessageWindowManager.WindowCallback windowListener = new MessageWindowManager.WindowCallback() {
        @Override
        public final void onWindowClosed() {
            Message message2 = new Message();
            message2.what = 2;
            SystemMessageMgr.this.postQuery(message2, 3000);
        }
    };
    /**
     * -1 means no response has been handled yet, so startQuery posts the first query without
     * delay.
     */
    long lastQueryTime = -1;
    /**
     * In-memory copy of the read-id set, loaded once by loadReadedIds and replaced by
     * saveReadedIds.
     */
    private Set readedIds = null;
    /**
     * Created and seeded lazily by nextQueryInterval.
     */
    private Random random = null;
    private BroadcastReceiver topReceiver = null;
    /**
     * While true, startQuery does nothing and on-top broadcasts are ignored.
     */
    private boolean listShowing = false;
    /**
     * Marks the cycle as running; set by startQuery and the on-top receiver, reset only by
     * stopQuery.
     */
    private boolean querying = false;
    /**
     * Non-null while a recent-message request is in flight; QueryCallback clears it.
     */
    RecentMessageTask queryTask = null;
    private Context context;

    private SystemMessageMgr(Context context) {
        this.context = context;
        // Closing a popup window therefore schedules the next popup.
        this.floatWindowManager.callback = this.windowListener;
    }

    public static SystemMessageMgr getInstance(Context context) {
        if (instance == null) {
            instance = new SystemMessageMgr(context);
        }
        return instance;
    }

    /**
     * Removing first means a new message replaces any pending one with the same code. Example:
     * posting code 1 with delay 0 cancels a code-1 query due in 50 s.
     */
    final void postQuery(Message message, long delay) {
        this.handler.removeMessages(message.what);
        this.handler.sendMessageDelayed(message, delay);
    }

    /**
     * Splits the list, adds each non-empty id not yet cached, and writes to preferences only if
     * something was added. String.split drops trailing empty strings, so "a,b," yields a and b.
     */
    final void cacheReadedMsgId(String ids) {
        boolean changed = false;
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "cacheReadedMsgId Entry! ids = ", ids);
        if (!TextUtils.isEmpty(ids)) {
            String[] idstrs = ids.split(",");
            if (idstrs != null && idstrs.length > 0) {
                // This is the live in-memory set, so adding to it updates the cache even before
                // the save.
                Set cached = loadReadedIds();
                for (String id : idstrs) {
                    if (!TextUtils.isEmpty(id) && !cached.contains(id)) {
                        cached.add(id);
                        changed = true;
                    }
                }
                if (changed) {
                    saveReadedIds(cached);
                }
            }
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("qihoo_sdk_sysmsg_pre", 0);
        }
        return prefs;
    }

    /**
     * Mirror of cacheReadedMsgId: ids found in the set are removed, and the set is saved only if
     * one was.
     */
    final void removeReadedMsgId(String ids) {
        boolean changed = false;
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "removeReadedMsgId entry! ids = ", ids);
        if (!TextUtils.isEmpty(ids)) {
            String[] idstrs = ids.split(",");
            if (idstrs != null && idstrs.length > 0) {
                Set cached = loadReadedIds();
                for (String id : idstrs) {
                    if (cached.contains(id)) {
                        cached.remove(id);
                        changed = true;
                    }
                }
                if (changed) {
                    saveReadedIds(cached);
                }
            }
        }
    }

    /**
     * Writes each id followed by a comma under a key that includes the current user id. Example:
     * {a, b} is stored as "a,b,". commit writes synchronously on the calling thread.
     */
    private void saveReadedIds(Set ids) {
        if (ids == null) {
            ids = new HashSet();
        }
        StringBuilder builder = new StringBuilder();
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            builder.append((String) iterator.next());
            builder.append(",");
        }
        this.readedIds = ids;
        String key = "readed_message_id_" + CurrentUser.getUserId();
        String job = builder.toString();
        SharedPreferences.Editor editor = getPrefs(this.context).edit();
        editor.putString(key, job);
        editor.commit();
    }

    /**
     * Cancels pending queries and popups, but an in-flight request still completes and its
     * callback can post new handler messages.
     */
    private void stopQuery(boolean clearMsgs) {
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "doStopQuery Entry! clear = ", Boolean.valueOf(clearMsgs));
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        if (clearMsgs) {
            this.messages.clear();
        }
        this.querying = false;
    }

    /**
     * Returns the cached set if present. Otherwise it parses the saved string, skipping empty
     * pieces, and keeps the result, which is an empty set when nothing was saved.
     */
    final Set loadReadedIds() {
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "loadCachedReadedMsgId Entry!");
        Set ids;
        if (this.readedIds != null) {
            ids = this.readedIds;
        } else {
            ids = new HashSet();
            String key = "readed_message_id_" + CurrentUser.getUserId();
            SharedPreferences prefs = getPrefs(this.context);
            String data = prefs.getString(key, "");
            LogUtil2.debug("SupportModule.", "SystemMessageMgr", "loadCachedReadedMsgId load from file ids = ", data);
            if (!TextUtils.isEmpty(data)) {
                String[] idstrs = data.split(",");
                if (idstrs != null && idstrs.length > 0) {
                    String[] stringss = idstrs;
                    int length = idstrs.length;
                    int i = 0;
                    while (i < length) {
                        String id = stringss[i];
                        if (!TextUtils.isEmpty(id)) {
                            ids.add(id);
                        }
                        i++;
                    }
                }
            }
            this.readedIds = ids;
            ids = this.readedIds;
        }
        return ids;
    }

    // Random interval between the two configured bounds
    final long nextQueryInterval() {
        long max = SupportConfig.getMessageMaxInterval(this.context);
        long min = SupportConfig.getMessageMinInterval(this.context);
        if (this.random == null) {
            int seed = 0;
            try {
                String imei = AppInfo.getImei(this.context);
                // Uses the last six characters of the IMEI, or all of it when shorter. A
                // non-numeric or missing value throws inside the try and leaves the seed at 0.
                int trim = Math.min(imei.length(), 6);
                seed = Integer.parseInt(imei.substring(imei.length() - trim, imei.length()));
            } catch (Exception e) {
            }
            this.random = new Random((System.currentTimeMillis() + ((long) System.identityHashCode(this))) + ((long) seed));
        }
        // Example: min 30000 and max 90000 give cha 60000, so the result lies from 30000 to 89999.
        // Equal bounds force cha to 1, so the result is always min. Swapped bounds give the same
        // range because of abs and min.
        long cha = Math.abs(max - min);
        if (cha <= 0) {
            cha = 1;
        }
        return Math.min(max, min) + Math.abs(this.random.nextLong() % cha);
    }

    /**
     * Every call registers the receiver and starts the thread if needed. The first query is posted
     * only when no list is showing, the cycle is not already running, and the configuration allows
     * messages.
     */
    public final void startQuery() {
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "startQuerySysMsg Entry!");
        registerTopReceiver();
        if (this.queryThread == null) {
            this.queryThread = new QueryThread();
        }
        // After a destroy broadcast the thread reference is null, so a fresh thread is built here
        // instead of restarting a stopped one.
        if (!this.queryThread.isAlive()) {
            this.queryThread.start();
        }
        if (this.listShowing) {
            LogUtil2.debug("SupportModule.", "SystemMessageMgr", "startQuerySysMsg list showing return!");
        } else if (this.querying) {
            LogUtil2.debug("SupportModule.", "SystemMessageMgr", "startQuerySysMsg already started return!");
        } else if (SupportConfig.shouldShowMessage(this.context)) {
            long init_delay = 0;
            if (this.lastQueryTime != -1) {
                // Example: a response 20 s ago with a 60 s interval gives a 40 s delay.
                init_delay = System.currentTimeMillis() - this.lastQueryTime;
                long next = nextQueryInterval();
                if (init_delay >= next) {
                    init_delay = 0;
                } else {
                    init_delay = next - init_delay;
                }
            }
            // Clears pending codes 1 and 2 but keeps queued messages, so the query posted next is
            // the only one pending.
            stopQuery(false);
            Message message = new Message();
            message.what = 1;
            postQuery(message, init_delay);
            this.querying = true;
        }
    }

    /**
     * Joins the non-empty ids with a trailing comma, for example "a,b,", and sends them with the
     * user id. ReadedCallback gets the same string so it can update the cache. QueryCallback calls
     * this after every query.
     */
    public final void uploadReadedIds(Set ids) {
        if (this.context != null) {
            if (ids != null && !ids.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                Iterator iterator = ids.iterator();
                while (iterator.hasNext()) {
                    String id = (String) iterator.next();
                    if (!TextUtils.isEmpty(id)) {
                        builder.append(id);
                        builder.append(",");
                    }
                }
                if (builder.length() > 0) {
                    String query = builder.toString();
                    Context context = this.context;
                    new MarkReadTask(context, new ReadedCallback(this, query)).execute(new String[]{CurrentUser.getUserId(), query});
                }
            }
        }
    }

    /**
     * Showing the list stops the cycle and drops the queue. Hiding it calls startQuery, which
     * proceeds because stopQuery reset querying.
     */
    public final void setListShowing(boolean showing) {
        this.listShowing = showing;
        if (showing) {
            stopQuery(true);
        } else {
            startQuery();
        }
    }

    public final boolean isReaded(String id) {
        return loadReadedIds().contains(id);
    }

    public final void clearQueue() {
        stopQuery(true);
    }

    public final void registerTopReceiver() {
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "regiterTaskOnTopReceiver entry!");
        // Registered once; unregisterTopReceiver resets the field so a later call registers again.
        if (this.topReceiver == null) {
            this.topReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        Message message;
                        if ("action_app_on_top".equals(action)) {
                            // Acts only when the cycle is idle and no list is showing. With
                            // messages still queued it resumes popups directly instead of
                            // querying.
                            if (!SystemMessageMgr.this.querying && !SystemMessageMgr.this.listShowing) {
                                if (!SystemMessageMgr.this.messages.isEmpty()) {
                                    SystemMessageMgr.this.querying = true;
                                    message = new Message();
                                    message.what = 2;
                                    SystemMessageMgr.this.postQuery(message, 0);
                                } else {
                                    SystemMessageMgr.this.startQuery();
                                }
                            }
                        } else if ("action_app_on_background".equals(action)) {
                            // The thread broadcasts every second, so this runs repeatedly while
                            // the app stays in the background. Queued messages are kept for when
                            // it returns.
                            SystemMessageMgr.this.stopQuery(false);
                            SystemMessageMgr.this.floatWindowManager.dismiss();
                        } else if ("action_matrix_destroyed".equals(action)) {
                            LogUtil2.debug("SupportModule.", "SystemMessageMgr", "=== Matix destory ===");
                            FloatWindowManager.getInstance(SystemMessageMgr.this.context).syncLoginStatusToFloatWindow(false);
                            // Stops the polling thread and drops the reference so the next
                            // startQuery builds a new one.
                            if (SystemMessageMgr.this.queryThread != null) {
                                try {
                                    SystemMessageMgr.this.queryThread.requestStop();
                                    SystemMessageMgr.this.queryThread = null;
                                } catch (Exception e) {
                                    LogUtil2.error("SupportModule.", "SystemMessageMgr", e.toString());
                                }
                            }
                            SystemMessageMgr.this.stopQuery(true);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_app_on_top");
            filter.addAction("action_app_on_background");
            filter.addAction("action_matrix_destroyed");
            // 这些广播由本应用发出, 不收其他应用的
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(this.topReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.topReceiver, filter);
            }
        }
    }

    /**
     * A second call does nothing because the field is reset to null.
     */
    public final void unregisterTopReceiver() {
        if (this.topReceiver != null) {
            this.context.unregisterReceiver(this.topReceiver);
            this.topReceiver = null;
        }
    }

    /**
     * Checks the foreground task every 1000 ms until requestStop is called. The volatile flag lets
     * a stop requested from the receiver's thread end the loop.
     */
    private final class QueryThread extends Thread {
        private volatile boolean stopped;

        private QueryThread() {
            this.stopped = false;
        }

        public final void requestStop() {
            this.stopped = true;
        }

        @Override
        public final void run() {
            while (!this.stopped && SystemMessageMgr.this.context != null) {
                boolean topOnApp = false;
                if (SystemMessageMgr.this.context != null) {
                    ComponentName componentName = ((ActivityManager.RunningTaskInfo) ((ActivityManager) SystemMessageMgr.this.context.getSystemService("activity")).getRunningTasks(1).get(0)).topActivity;
                    String packageName = componentName.getPackageName();
                    String className = componentName.getClassName();
                    if (SystemMessageMgr.this.context.getPackageName().equals(packageName)) {
                        boolean z;
                        // The app counts as on top only when its own package is in front and the
                        // top activity is neither the container activity nor under the excluded
                        // package prefix.
                        if (!"com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className) && !className.contains("com.zentero.qcoinpay.")) {
                            z = true;
                        } else {
                            z = false;
                        }
                        topOnApp = z;
                    }
                }
                if (topOnApp) {
                    // Sent on every pass, not only when the state changes; the receiver's checks
                    // keep repeated broadcasts from restarting work.
                    Intent intent = new Intent("action_app_on_top");
                    SystemMessageMgr.this.context.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("action_app_on_background");
                    SystemMessageMgr.this.context.sendBroadcast(intent);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil2.error("SupportModule.", "SystemMessageMgr", e.toString());
                }
            }
        }
    }
}
