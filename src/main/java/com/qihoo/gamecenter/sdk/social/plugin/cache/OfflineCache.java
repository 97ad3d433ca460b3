/*
 * Stores named strings as files under offlineusercache in the app's files directory, each
 * DES-encrypted with a fixed key and then Base64-encoded. saveUserCache writes the file and then
 * records its last-modified time in the sdk_user_cache_time preferences, keyed by file name.
 * getUserCache reads a file only when isCacheFileExist finds that recorded time equal to the
 * file's current one. A new save and clearUserCache both reset the record to 0 first. The
 * preferences field is static and filled lazily by whichever method needs it first.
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

public final class OfflineCache {
	private static SharedPreferences prefs=null;
	
	/**
	 * Creates the folder if it is absent. The returned path has no trailing separator, so callers
	 * add "/" before the file name.
	 */
	private static String getUserCacheFolder(Context context){
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "getUserCacheFolder Entry!");
		String root=context.getFilesDir().getAbsolutePath()+
				File.separator+"offlineusercache";
		File f=new File(root);
		if(!f.exists()){
			f.mkdirs();
		}
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "user cache : "+root);
		return root;
	}
	
	/**
	 * 从缓存文件获取备份数据
	 */
	public static String getUserCache(Context context,String f){
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "getUserCache Entry!");
		if(TextUtils.isEmpty(f)){
			LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "filename is empty!");
			return null;
		}
		boolean b=isCacheFileExist(context,f);
		if(b){
			String root=getUserCacheFolder(context);
			LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "root : "+root);
			LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "filename: "+f);
			if(!TextUtils.isEmpty(root)){
				try{
					// Reverses saveUserCache: Base64-decode, then DES-decrypt, then build a String
					// with the platform default charset, as the write side does.
					String data=FileUtil.readFile(new File(root+"/"+f), "UTF-8");
					byte[] databytes=data.getBytes();
					byte[] unCompress=com.qihoo.gamecenter.sdk.common.util.Base64Coder.decode(databytes,0);
					byte[] unEncrpyt=CommonUtils.desDecrypt(unCompress,"YOUR_KEY".getBytes());
					data=new String(unEncrpyt);
					return data;
				}catch(Exception e){
					SocialLog.error("plugin.OfflineCacheManager", "getUserCache exception f: "+f, e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Stores 0 rather than removing the key, so the existing file no longer matches its record.
	 */
	private static void clearCacheTime(Context context,String f){
		if(prefs==null){
			prefs=context.getSharedPreferences("sdk_user_cache_time", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit= prefs.edit();
		edit.putLong(f, 0);
		edit.commit();
	}
	
	//检查指定的文件是否存在且修改时间与记录一致
	private static boolean isCacheFileExist(Context context,String f){
		String root=getUserCacheFolder(context);
		if(!TextUtils.isEmpty(root)){
			String path=root+"/"+f;
			File file =new File(path);
			if(file.exists() && file.isFile()){
				if(prefs==null){
					prefs=context.getSharedPreferences("sdk_user_cache_time", Context.MODE_PRIVATE);
				}
				// A missing record reads as 0, so a file not saved through saveUserCache is
				// treated as absent.
				long pref=prefs.getLong(f, 0);
				// Any later change to the file alters its time, and the cache then reads as
				// missing.
				if(file.lastModified()==pref)
				{		
					return true;
				}
			}
		}
		return false;
	}
	
	//保存备份数据到指定缓存目录
	public static void saveUserCache(Context context,String f,String data){
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "saveUserCache Entry!");
		if(TextUtils.isEmpty(f)){
			LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "filename is empty!");
			return;
		}
		if(TextUtils.isEmpty(data)){
			LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "content null!");
			return;
		}
		String root=getUserCacheFolder(context);
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "root : "+root);
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "filename : "+f);
		if(!TextUtils.isEmpty(root)){
			try{
				// Because the record is reset before writing, a failed encryption or write leaves
				// a file that getUserCache will not accept.
				clearCacheTime(context, f);
				byte[] plaintext=data.getBytes();
				byte[] encrpyt=CommonUtils.desEncrypt(plaintext,
						"YOUR_KEY".getBytes());
				byte[] compress=com.qihoo.gamecenter.sdk.common.util.Base64Coder.encode(encrpyt,0);
				data=new String(compress);
				
				FileUtil.writeFile(new File(root+"/"+f), data, "UTF-8");
				
				// 记录文件的最后修改时间，读取时用于校验
				String mdata=getUserCacheFolder(context);
				if(!TextUtils.isEmpty(mdata)){
					String path=mdata+"/"+f;
					File file =new File(path);
					if(file.exists() && file.isFile())
					{
						if(prefs==null){
							prefs=context.getSharedPreferences("sdk_user_cache_time", Context.MODE_PRIVATE);
						}
						SharedPreferences.Editor edit= prefs.edit();
						// The stored value is the time read back from the file itself, not the
						// clock, which is what lets isCacheFileExist test for equality.
						edit.putLong(f, file.lastModified());
						edit.commit();
					}
				}
			}catch(Exception e){
				SocialLog.error("plugin.OfflineCacheManager", "saveUserCache exception f: "+f, e);
			}	
		}			
	}
	
	public static void clearUserCache(Context context,String f){
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "clearUserCache Entry!");
		if(TextUtils.isEmpty(f)){
			LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "filename is empty!");
			return;
		}
		String root=getUserCacheFolder(context);
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "root : "+root);
		LogUtil2.debug("SocialModule.", "plugin.OfflineCacheManager", "filename: "+f);
		if(!TextUtils.isEmpty(root)){
			// The record is cleared before the delete, so even a file left on disk is no longer
			// returned by getUserCache.
			clearCacheTime(context, f);
			File file=new File(root+"/"+f);
			FileUtil.deleteFile(file);
		}
	}		
}
