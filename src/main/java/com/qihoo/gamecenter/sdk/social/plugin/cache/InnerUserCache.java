/*
 * Keeps, per qid, a friend-list "last time" string in shared preferences and the friend-list data
 * in an encrypted file under the app's files directory. The time methods and the data methods use
 * separate stores and never touch each other's, so callers that pair a time with its data must
 * keep the two in step themselves.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.io.File;

public final class InnerUserCache {
	/**
	 * Loaded on first use and then reused for every later call, whatever context those calls pass.
	 */
	private static SharedPreferences prefs=null;

	private static SharedPreferences getPrefs(Context context)
	{
		if(prefs==null)
		{
			prefs=context.getSharedPreferences("inner_user_cache_pre",Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public static String getGameFriendListLastTime(Context context,String qid)
	{
		LogUtil2.debug("SocialModule.", "Plugin.InnerUserCacheMgr", "getGameFriendListLastTime Entry!");
		SharedPreferences pre=getPrefs(context);
		// The key is built per qid; for example, qid "123" gives "game_friend_list_lasttime_123".
		// A qid that was never set returns "0".
		return pre.getString("game_friend_list_lasttime_"+qid, "0");
	}
	
	public static void setGameFriendListLastTime(Context context,String qid,String lasttime)
	{
		LogUtil2.debug("SocialModule.", "Plugin.InnerUserCacheMgr", "setGameFriendListLastTime Entry! qid: "+qid+"lasttime: "+lasttime);
		SharedPreferences pre=getPrefs(context);
		SharedPreferences.Editor   edit=pre.edit();
		edit.putString("game_friend_list_lasttime_"+qid, lasttime);
		// commit writes to disk before returning.
		edit.commit();
	}
	
	
	
	private static String getCacheDir(Context context){
		// The returned path ends with a separator, and the directory is created on demand.
		String root=context.getFilesDir().getAbsolutePath()+ File.separator+"innerusercache"+File.separator;
		File f=new File(root);
		if(!f.exists()){
			f.mkdirs();
		}
		return root;
	}
	
	public static String getGameFriendListCacheData(Context context,String qid)
	{
		LogUtil2.debug("SocialModule.", "Plugin.InnerUserCacheMgr", "getGameFriendListCacheData Entry! qid: "+qid);
		String root=getCacheDir(context);
		// For qid "123" this names the file gamefriendlist123 inside the innerusercache folder.
		root=root+File.separator+"gamefriendlist"+qid;
		try{
			File f=new File(root);
			if(!f.exists()){
				LogUtil2.debug("SocialModule.", "Plugin.InnerUserCacheMgr", "friendlist cache file not exist!");
				return null;
			}else{
				String content=FileUtil.readFile(f, "UTF-8");
				// An empty file is returned as the empty string, without decryption.
				if(!TextUtils.isEmpty(content)){
					content=CommonUtils.decryptFromBase64(content, "YOUR_KEY");
				}
				return content;
			}
		}catch(Exception e){
			SocialLog.error("Plugin.InnerUserCacheMgr", "", e);
		}
		LogUtil2.debug("SocialModule.", "Plugin.InnerUserCacheMgr", "getGameFriendListCacheData Exception return null");
		return null;
	}
	
	public static void setGameFriendListCacheData(Context context,String qid,String data){
		LogUtil2.debug("SocialModule.", "Plugin.InnerUserCacheMgr", "setGameFriendListCacheData Entry! qid: "+qid);
		String root=getCacheDir(context);
		root=root+File.separator+"gamefriendlist"+qid;
		try{
			File f=new File(root);
			// Failures in encryption or writing are logged and swallowed, so callers get no signal
			// that the cache was not updated.
			String value=CommonUtils.encryptToBase64(data,"YOUR_KEY");
			FileUtil.writeFile(f, value, "UTF-8");
		}catch(Exception e){
			SocialLog.error("Plugin.InnerUserCacheMgr", "", e);			
		}
	}
}
