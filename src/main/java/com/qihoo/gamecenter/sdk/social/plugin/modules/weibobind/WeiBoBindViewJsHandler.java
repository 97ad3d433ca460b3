/*
 * Bridge that the bind page calls from JavaScript. It forwards "true" only for the exact string
 * "true"; anything else, null included, is sent as "false" to the host activity's callback, and
 * then the activity is finished.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.weibobind;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;

public class WeiBoBindViewJsHandler {
	private Activity mContainer = null;
	
	WeiBoBindViewJsHandler( Activity activity )
	{
		mContainer = activity;
	}
	
	protected void NotifyParentRes( String res )
	{
		((ActivityCallback)mContainer).execCallback(res);
	}
	
	@JavascriptInterface 
    public void onBindFinish( String result )
	{
		if ( "true".equals( result ) )
		{
			NotifyParentRes("true");
		}
		else
		{
			NotifyParentRes("false");
		}
		mContainer.finish();
	}
}
