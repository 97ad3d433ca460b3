/*
 * Reads the active network through ConnectivityManager. getNetworkType reports its type constant,
 * or -1 when there is no context, no available network, or any error at all. getProxyHost
 * lower-cases the active network's extra info, from getNetworkExtraInfo, and maps known WAP
 * prefixes to a gateway host on port 80; anything else, or no info, gives null.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * 网络工具类
 */
public final class NetworkUtil {
	/**
	 * 获得当前网络类型 1:wifi,0:cmwap/cmnet
	 * @param cxt 上下文环境
	 * @return 网络类型，无可用网络时返回-1
	 */
	public static int getNetworkType(Context cxt){
		int type = -1;
		NetworkInfo network;
		try {
			if(cxt == null)
				return type;
			ConnectivityManager cManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cManager!=null){
				network = cManager.getActiveNetworkInfo();
				// With Android's constants, Wi-Fi gives 1 and mobile gives 0.
				if (network != null && network.isAvailable())
					type = network.getType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Throwable e){
			e.printStackTrace();
		}
		return type;
	}
	
	/**
	 * 获取代理主机
	 * @return HttpHost，如有代理则返回，否则返回null
	 */
	public static HttpHost getProxyHost(Context context) {
		HttpHost proxy = null;
		String extra = getNetworkExtraInfo(context);
		if (!TextUtils.isEmpty(extra)) {
			// Lower-casing lets "CMWAP" match, and startsWith accepts longer text, so "cmwap:gprs"
			// picks the first gateway.
			extra = extra.toLowerCase();
			if (extra.startsWith("cmwap")
					|| extra.startsWith("3gwap")) {//中国移动联通wap代理
				proxy = new HttpHost("10.0.0.172", 80);
			} else if (extra.startsWith("uniwap")) {//中国联通wap代理
				proxy = new HttpHost("10.0.0.172", 80);
			} else if (extra.startsWith("ctwap")) {//中国电信wap代理
				proxy = new HttpHost("10.0.0.200", 80);
			} 
		}
		return proxy;
	}
	
	/**
	 * 获取附加的网络信息
	 * @param context 上下文环境
	 * @return 获取不到则返回null
	 */
	private static String getNetworkExtraInfo(Context context) {
		String extra = null;
		if (context != null) {
			ConnectivityManager mConnService = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// getSystemService sits outside the try, but a null manager fails here inside it,
				// so the method returns null instead of throwing.
				NetworkInfo info = mConnService.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					extra = info.getExtraInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return extra;
	}
}
