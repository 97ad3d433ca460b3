/*
 * Declares two request methods that each take a Context and a secret and return a String.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;

import java.util.List;

public interface Requester {

	public String request(Context context,List params, String name, String secret);
	
	
	public String request(Context context, String url,String secret);
}
