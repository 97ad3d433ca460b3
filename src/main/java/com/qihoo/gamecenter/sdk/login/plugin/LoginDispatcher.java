/*
 * Routes login-module requests by integer function code. execute maps codes to background tasks
 * and runs them with the caller's context, parameters and callback. startOutSDK maps codes to UI
 * layers and runs them inside the supplied activity. Before launching, startOutSDK checks three
 * static fields, shared by every dispatcher instance, that remember the last launched code,
 * activity and screen orientation, and it finishes a new activity that would only repeat the
 * previous screen. Unrecognized codes are reported through ErrorReporter and otherwise ignored.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleDispatcher;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.BindPhoneNumberLayer;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.ModifyNickLayer;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.RegisterLayer;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.ShowUserProfileLayer;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.WebViewLayer;
import com.qihoo.gamecenter.sdk.login.plugin.layer.PhoneRbcLayer;
import com.qihoo.gamecenter.sdk.login.plugin.task.AutoLoginSilentTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LogOutTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.social.autologin.CheckAutoLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;

import java.lang.ref.WeakReference;

public final class LoginDispatcher implements ModuleDispatcher {
	
	/**
	 * 记录界面 Activity 的作用域最后创建的 Activity
	 */
	private static WeakReference activityRef = new WeakReference(null);
	/**
	 * Together with activityRef, these describe the previous launch that went ahead and are
	 * replaced each time a launch proceeds. activityRef starts out holding null, so the first
	 * launch can never count as a repeat.
	 */
	private static int lastFunctionCode = 0;
	private static int lastOrientation = 2;
	
	/**
	 * 执行函数
	 * @param	_functionCode		函数编码key
	 * @param	_param		入参
	 * @param	_cb			回调接口
	 */
	@Override
	public final void execute(Context ctx, int _functionCode, Intent _param, IDispatcherCallback _cb) {
		// Each recognized code gets a fresh task object per call. A code with no case leaves
		// execute null, so nothing runs and the callback is never passed on.
		ActionDispatcher.Executable execute = null;
		
		LogUtil2.debug("LoginModule.", "Dispatcher", "execute() called, functionCode is " + _functionCode);
		LogUtil2.debug("LoginModule.", "Dispatcher", "execute() called, param is " + _param.getExtras());
		
		// match action for call
		switch (_functionCode) {
		case 257:
			execute = new LoginTask();
			break;
		case 265:
			execute = new LogOutTask(ctx);
			break;
		case 266:
			execute = new CheckAutoLoginTask(ctx);
			break;
		case 267:
			execute = new AutoLoginSilentTask(ctx);
			break;
		default:
			execute = null;
			ErrorReporter.warn("Dispatcher", "Unrecognizedexecute function code: " + _functionCode);          	
		} 

		// call function with given
		if (execute != null) {
			execute.execute(ctx, _param, _cb);
		}
	}
	
	/**
	 * 启动界面
	 * @param	aci	Activity 控制对象
	 * @param	_functionCode		函数编码key
	 * @param	_param		入参
	 */
	@Override
	public final void startOutSDK(ActivityControl aci, final int _functionCode, Intent _param) {
		ActionDispatcher.Launchable launch = null;
		
		LogUtil2.debug("LoginModule.", "Dispatcher", "startOutSDK() called, functionCode is " + _functionCode);
		LogUtil2.debug("LoginModule.", "Dispatcher", "startOutSDK() called, param is " + _param.getExtras());
		
		synchronized (LoginDispatcher.class) {
			Activity activity = (Activity) this.activityRef.get();
			// The orientation is read from the incoming control object, so aci must be an Activity
			// even though the parameter type is ActivityControl.
			int orientation = ((Activity) aci).getResources().getConfiguration().orientation;
			// Example: code 259 arrives while the activity from the previous 259 launch is alive,
			// not finishing and in the same orientation, so the new activity is finished. After a
			// rotation the orientations differ, so the launch proceeds.
			if ((this.lastFunctionCode == _functionCode)
			&& (activity != null && !activity.isFinishing())
			&& (this.lastOrientation == orientation)) {
				// 本次跳转与上次跳转的 LoginModuleFunctionCode 一致。（可以认为是重复连续的跳转）
				// 并且上次跳转的 Activity 还存在，还是活的。
				// 并且上次与本次的屏幕方向没有变化。
				// 那么本次不再执行界面跳转，没有必要。直接把本次的 Activity 结束掉。
				((Activity) aci).finish();
				return;// 结束处理。
			}
			// Record this launch as the new reference point for the next comparison; the weak
			// reference lets a closed activity be collected.
			this.lastFunctionCode = _functionCode;
			this.activityRef = new WeakReference((Activity) aci);
			this.lastOrientation = orientation;
		}
		
		// match activity for call
		switch (_functionCode) {
		// Codes 257 and 258 both open the login layer.
		case 257:
		case 258:	
			launch = new LoginLayer();			
			break;
		case 259:
			launch = new RegisterLayer();
			break;
		case 260:
			launch = new PhoneRbcLayer();
			break;
		case 261:
			launch = new BindPhoneNumberLayer();
			break;
		case 262:
			launch = new ShowUserProfileLayer();
			break;
		case 263:
			launch = new WebViewLayer();
			break;
		case 264:
			launch = new ModifyNickLayer();
			break;
        default:
    		launch = null;
    		ErrorReporter.warn("Dispatcher", "Unrecognizedfunction code: " + _functionCode);          	
		} 

		// call function with given params
		if (launch != null) {
			launch.run(aci, _param);
		}
	}
}
