/*
 * Shows an activity window over the app when the server reports one, and caps how often it appears
 * per day using a record in shared preferences. requestPlanning runs PlanningTask. Its callback
 * registers PlanningReceiver, checks the stored display record, and then either adds planningView
 * to the WindowManager or posts a delayed message that starts the system message query. The
 * message is posted when the request returns a nonzero code, no data, no activity, or the daily
 * cap is reached. Both view buttons remove the view and unregister the receiver. Only the OK
 * button also posts the message.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.bbs.BbsHelper;
import com.qihoo.gamecenter.sdk.support.planning.task.PlanningTask;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class PlanningManager {

	private static PlanningManager instance = null;
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Package-private so PlanningReceiver can toggle its visibility.
	 */
	PlanningView planningView;
	private PlanningHandler handler;
	private BroadcastReceiver receiver;
	/**
	 * Set after addView and cleared when a button removes the view, so the same view is never
	 * added twice.
	 */
	private boolean viewAdded = false;
	/**
	 * The qid from the latest requestPlanning, compared with the stored display record.
	 */
	private String qid;
	/**
	 * Taken from the latest response and opened by the info button.
	 */
	private String directUrl;

	private PlanningManager(Context context) {
		this.context = context;
		handler = new PlanningHandler(this);
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// A system window type, so the view is attached directly to the WindowManager and not
		// inside an activity.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.format = PixelFormat.TRANSPARENT;
		planningView = new PlanningView(this.context);
		planningView.setOnPlanningClickListener(new PlanningView.OnPlanningClickListener() {
			@Override
			public void onOkClicked() {
				LogUtil2.debug("SupportModule.", "PlanningManager", " --> hidePlanningView()");
				// removeView is only called while the view is attached; a second click after
				// removal does nothing here.
				if (null != planningView && null != planningView.getParent()) {
					windowManager.removeView(planningView);
					viewAdded = false;
				}
				unregisterReceiver();
				QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
				// The system message query runs 100 ms after the activity window is dismissed.
				handler.sendEmptyMessageDelayed(
                        PlanningHandler.MSG_REQUEST_SYSTEMMESSAGE_CODE, 100);
			}

			@Override
			public void onInfoClicked() {
				LogUtil2.debug("SupportModule.", "PlanningManager", " --> hidePlanningView()");
				if (null != planningView && null != planningView.getParent()) {
					windowManager.removeView(planningView);
					viewAdded = false;
				}
				unregisterReceiver();
				BbsHelper.startWapBbs(PlanningManager.this.context, new Intent(),
						directUrl, "huodong");
				QHStatDo.event("360sdk_huodong_info_btn_style2", null);
			}
		});
	}

	/**
	 * The first Context passed creates the single instance; contexts passed later are ignored.
	 */
	public static PlanningManager getInstance(Context context) {
		if (null == instance) {
			instance = new PlanningManager(context);
		}
		return instance;
	}

	/**
	 * Starts a new one-day window: the qid, app key and current time are each committed in a
	 * separate edit. The count is not touched here, so callers pair this with saveDisplayCount(1).
	 */
	private void saveDisplayRecord() {
		SharedPreferences preferences = this.context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);
		preferences.edit().putString("huodong_display_qid", qid).commit();
		preferences.edit()
				.putString("huodong_display_appkey", AppInfo.getAppKey(this.context))
				.commit();
		preferences.edit()
				.putLong("huodong_display_time", System.currentTimeMillis())
				.commit();
	}

	private void saveDisplayCount(int count) {
		SharedPreferences preferences = this.context.getSharedPreferences(
				"huodong_dispay_perday", Context.MODE_PRIVATE);
		preferences.edit().putInt("huodong_dispay_count", count).commit();
	}

	/**
	 * 取消注册
	 */
	void unregisterReceiver() {
		// receiver is cleared only after a successful unregister; if unregister throws, the
		// exception is logged and the field is kept.
		try {
			if (null != receiver) {
				this.context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			LogUtil2.error("SupportModule.", "PlanningManager", e.toString());
		}

	}

	public void requestPlanning(String qid) {
		this.qid = qid;
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(qid)) {
			intent.putExtra("qid", qid);
		}
		// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so the extra is true only in
		// landscape.
		intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == 2);
		PlanningTask planningTask = new PlanningTask(context, intent);
		planningTask.start(new CancelableCallback() {
			@Override
			public void onResult(int code, String msg,
					JSONObject content) {
				LogUtil2.debug("SupportModule.", "PlanningManager", 
						" --> PlanningTask.callBack(Context ctx) -- > localErrCode = ",
						code, "> localErrMsg =", msg);
				LogUtil2.debug("SupportModule.", "PlanningManager", 
						" --> PlanningTask.callBack(Context ctx) -- > remoteContent = ",
						content);
				// Stays true in every branch except same qid, same app key, within a day and count
				// already at the cap.
				Boolean result = true;
				if (code == 0
						&& content != null) {
					JSONObject data = content.optJSONObject("data");
					if (data != null) {
						boolean canShowPlanningView = data.optBoolean("has_hd");
						if (canShowPlanningView) {
							JSONObject hdData = data.optJSONObject("hd");
							String title = hdData.optString("title");
							String description = hdData.optString("description");
							directUrl = hdData.optString("direct_url");
							// A missing value reads as 0, so for the same qid and app key only the
							// first display in each day window gets through.
							int dispay_perday = hdData
									.optInt("display_perday");
							context.getSharedPreferences(
									"huodong_dispay_perday",
									Context.MODE_PRIVATE).edit()
									.putInt("huodong_dispay_perday", dispay_perday)
									.commit();
							// Registered at most once; later requests reuse the existing receiver
							// until it is unregistered.
							if (null == receiver) {
								receiver = new PlanningReceiver(
										PlanningManager.this);
								IntentFilter intentfilter = new IntentFilter();
								intentfilter.addAction("action_app_on_top");
								intentfilter
										.addAction("action_app_on_background");
								intentfilter
										.addAction("action_matrix_destroyed");
								// 这些广播由本应用发出, 不收其他应用的
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
									context.registerReceiver(receiver,
											intentfilter, Context.RECEIVER_NOT_EXPORTED);
								} else {
									context.registerReceiver(receiver,
											intentfilter);
								}
							}
							LogUtil2.debug("SupportModule.", "PlanningManager", "isHuodongDisplay");
							SharedPreferences preferences = context
									.getSharedPreferences(
											"huodong_dispay_perday",
											Context.MODE_PRIVATE);
							String sp_qid = preferences.getString("huodong_display_qid","");
							String sp_appkey = preferences.getString("huodong_display_appkey","");
							Long sp_time = preferences.getLong("huodong_display_time",0L);
							int sp_count = preferences.getInt("huodong_dispay_count",0);
							int sp_perday = context
									.getSharedPreferences(
											"huodong_dispay_perday",
											Context.MODE_PRIVATE).getInt(
											"huodong_dispay_perday",
											0);
							LogUtil2.debug("SupportModule.", "PlanningManager", "sp_qid+sp_appkey = " + sp_qid + " " + sp_appkey);
							LogUtil2.debug("SupportModule.", "PlanningManager", "sp_count = " + sp_count);
							Long currtime = System.currentTimeMillis();
							Long today_time = currtime;

							// No stored record yet: open a new window and count this display as
							// the first.
							if((sp_qid == null || sp_qid.equals(""))||(sp_appkey == null || sp_appkey.equals(""))) {
								saveDisplayRecord();
								saveDisplayCount(1);
								result = true;
							} else {
								// Seconds since the window started; 86400 is one day. The start
								// time is only rewritten when a new window opens, not on each
								// display.
								Long farTime = (today_time - sp_time)/1000;
								LogUtil2.debug("SupportModule.", "PlanningManager", "farTime = " + farTime);
								if (sp_qid.equals(PlanningManager.this.qid) && sp_appkey.equals(AppInfo.getAppKey(context))) {
									// Example: perday 3, record 2 hours old, count 2. Since 2 < 3,
									// the count becomes 3 and the view shows. On the next request
									// 3 < 3 fails, so the view is not shown.
									if((farTime < 86400) && (sp_count < sp_perday)){
										int af_count = context
												.getSharedPreferences(
														"huodong_dispay_perday",
														Context.MODE_PRIVATE).getInt(
														"huodong_dispay_count",
														0);
										af_count ++;
										saveDisplayCount(af_count);
										result = true;
									} else {
										// Once 86400 seconds have passed since the window start,
										// the record resets and the count restarts at 1, whatever
										// the old count was.
										if(farTime >= 86400){
											saveDisplayRecord();
											saveDisplayCount(1);
											result = true;
										} else {
											result = false;
										}
									}
									
								} else {
									// A different qid or app key replaces the record, so switching
									// user or app always shows the window once.
									saveDisplayRecord();
									saveDisplayCount(1);
									result = true;
								}
							}
							
							if (result) {
								// Text is applied only when title and description are non-empty
								// and canShowContent allows it. Otherwise the view is still added,
								// carrying whatever it already held.
								if (!TextUtils.isEmpty(title)
										&& !TextUtils.isEmpty(description)
										&& AppInfo.canShowContent(context)) {
									planningView.setPlanningInfo(title, description, directUrl);
								}
								if (!viewAdded) {
									windowManager.addView(planningView, layoutParams);
									viewAdded = true;
								}
							} else {
								// Over the daily cap, the flow skips straight to the system
								// message query.
								handler.sendEmptyMessageDelayed(
										PlanningHandler.MSG_REQUEST_SYSTEMMESSAGE_CODE, 100);
							}

						} else {
							handler.sendEmptyMessageDelayed(
	                                PlanningHandler.MSG_REQUEST_SYSTEMMESSAGE_CODE, 100);
						}

					} else {
						handler.sendEmptyMessageDelayed(
                                PlanningHandler.MSG_REQUEST_SYSTEMMESSAGE_CODE, 100);
					}
				} else {
					handler.sendEmptyMessageDelayed(
							PlanningHandler.MSG_REQUEST_SYSTEMMESSAGE_CODE, 100);
				}
				}
			
			@Override
			public void onError(String oErrorMsg, Context context) {
				// Only the superclass handling runs here; no system message query is posted on
				// this path.
				super.onError(oErrorMsg, context);
			}
		});
		
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the manager.
	 */
	private final class PlanningHandler extends Handler {
        
        private WeakReference ownerRef;
        
        private static final int MSG_REQUEST_SYSTEMMESSAGE_CODE = 100;
        
        public PlanningHandler(PlanningManager planningManager) {
            ownerRef = new WeakReference(planningManager);
        }
        
        @Override
        public void handleMessage(Message msg) {
            PlanningManager planningManager = (PlanningManager)ownerRef.get();
            if (planningManager != null) {
                switch (msg.what) {
                    case MSG_REQUEST_SYSTEMMESSAGE_CODE:
                        // Runs only while the weakly held manager is still reachable.
                        SystemMessageMgr.getInstance(PlanningManager.this.context).startQuery();
                        break;
                }
            }
        }
    }
	
}
