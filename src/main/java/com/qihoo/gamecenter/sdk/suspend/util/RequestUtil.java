/*
 * Builds signed request data and decrypts replies. Both builders append an rkey Param, the Base64
 * of Encryptor output for the ticket, to the caller's list. They then MD5 the sorted name+value
 * strings and DES-encrypt "sign=<md5>" under the ticket, giving signid in Base64. buildSignedUrl
 * writes signid into the query string. buildSignedParams returns it next to the URL and lets extra
 * params affect only the signature. decrypt reverses the DES step.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.suspend.util.crypto.Encryptor;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 请求工具类，主要操作其实就一个，构建签名值，然后构建url
 */

public final class RequestUtil {
	private static String cachedToken = null;
	private static String cachedSecret = null;
	private static String cachedSession = null;
	private static String cachedDeviceId = null;
	
	public static int errorCount = 0;
	public static int requestCount = 0;
	private static int retryCount = 0;
	
	public static String urlPrefix = "";

	/**
	 * Uppercase hex digits indexed by a nibble's value, used by generateRandomHex.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 获取当前客户端版本码
	 * @param context main Context
	 * @return current version code
	 */
	public static int getVersionCode(Context context,String pkgname){
		int versionCode = -1;
		try {
			// Any failure, such as an unknown package name or a null context, leaves the result at
			// -1.
			versionCode = context.getPackageManager().getPackageInfo(pkgname, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 创建短字段
	 * @return short nonce string
	 */
	public static String createShortNonce() {
		String data = generateRandomHex();
		// Takes the first 8 of 32 hex digits, or of the millisecond timestamp when SHA1PRNG is
		// unavailable.
		return data.substring(0, 8);
	}

	/**
	 * 解密http返回数据
	 * @param encreptData http返回的加密数据
	 * @param ticket 单次的challenge，用于获得解密用的密钥
	 * @return json data
	 */
	public static String decrypt(String encreptData, String ticket) {
		try {
			// A null argument skips decryption and reaches the null return at the bottom.
			if (encreptData != null && ticket != null) {
				// 首先对数据进行base64解码
				byte[] encryptBytes = Base64.decode(encreptData, Base64.DEFAULT);
				// 然后对数据进行des解密
				byte[] decryptBytes = decryptDes(encryptBytes, ticket.getBytes());
				// When decryptDes fails it returns null, so this constructor throws and control
				// moves to the JSON fallback.
				String result = new String(decryptBytes, "UTF-8");
				return result;
			}
		} catch (Exception e) {
			// 解密数据出错，那么解密前的数据应该是json格式
			try {
				// JSON replies come back re-serialized by JSONObject, so key order and spacing may
				// differ; input that is neither decryptable nor JSON is returned unchanged.
				JSONObject json = new JSONObject(encreptData);
				return json.toString();
			} catch (Exception e1) {
				// 都失败时原样返回
				return encreptData;
			}
		}
		return null;
	}

	/**
	 * 拼装url，返回从参数值起，一直到url生成完毕
	 * @param url 请求地址
	 * @param paramList 参数列表，请求签名用列表，rkey和signid会追加到此列表中
	 * @param ticket challenge值
	 * @return string of url
	 */
	public static String buildSignedUrl(String url, List paramList, String ticket) {
		// 计算rkey
		byte[] keyData = Encryptor.encrypt(ticket.getBytes());
		// Base64.DEFAULT wraps lines and ends with a newline, which URLEncoder later writes as
		// %0A.
		String key = new String(Base64.encode(keyData, Base64.DEFAULT));

		// 参数列表，注意空判断
		List pairs = paramList;
		// A null list is replaced, but a non-null one is the caller's own list and receives rkey
		// and signid; reusing it appends another pair of each.
		if (pairs == null) {
			pairs = new ArrayList();
		}
		pairs.add(new Param("rkey", key));
		
		// 接口层签名算法 参数列表
		String sign = computeSign(pairs);

		// 签名校验值对
		List valPairs = new ArrayList();
		// The encrypted plaintext is just "sign=" followed by the MD5 text.
		valPairs.add(new Param("sign", sign));

		// 加密签名校验值对
		byte[] signData = encryptParams(valPairs, ticket);
		String signId = new String(Base64.encode(signData, Base64.DEFAULT));

		// 在尾部添加加密后的签名
		pairs.add(new Param("signid", signId));

		// 构建url实体
		StringBuilder sb = new StringBuilder();
		sb.append(url);

		// 拼接参数列表
		for (int i = 0; i < pairs.size(); i++) {
			// 若不是url以问号结尾
			// 则在新url后面添加符号
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append("&");
			}

			// Empty or null values bypass URLEncoder and are appended as they are.
			if (!TextUtils.isEmpty(((Param) pairs.get(i)).value)) {
				String st = ((Param) pairs.get(i)).name + "=" + URLEncoder.encode(((Param) pairs.get(i)).value);
				sb.append(st);
			} else {
				String st = ((Param) pairs.get(i)).name + "=" + ((Param) pairs.get(i)).value;
				sb.append(st);
			}
		}

		return sb.toString();
	}

	/**
	 * 计算参数值的签名校验
	 * @param paramList 参数列表
	 * @return string of signed value
	 */
	private static String computeSign(List paramList) {
		// 参数列表,存储构建签名用的参数
		List paramStrs = new ArrayList();
		// The unchecked cast requires every element to be a Param, or iteration throws
		// ClassCastException.
		for (Param d : (List<Param>) paramList) {
			paramStrs.add(d.toString());
		}
		// 对构建签名用的参数列表进行排序
		Collections.sort(paramStrs);
		// Sorting whole name+value strings means pairs b=1 and a=2 give "a2" and "b1", so the
		// hashed text is "a2b1" whatever the list order.
		StringBuilder sb = new StringBuilder();
		// 校验字符串
		for (String paramStr : (List<String>) paramStrs) {
			sb.append(paramStr);
		}
		String sign = Md5Util.md5(sb.toString());
		return sign;
	}

	/**
	 * 拼装url，返回参数值
	 * @param url 请求地址
	 * @param paramList 参数值，决定签名值
	 * @param extraParamList 扩展参数，只参与签名计算
	 * @param ticket challenge值
	 * @return List
	 */
	public static List buildSignedParams(String url, List paramList, List extraParamList, String ticket) {
		// 计算rkey
		byte[] keyData = Encryptor.encrypt(ticket.getBytes());
		String key = new String(Base64.encode(keyData, Base64.DEFAULT));
		
		// 避免空指针
		if (paramList == null) {
			// As in buildSignedUrl, the caller's list gains rkey, but here not signid.
			paramList = new ArrayList();
		}
		paramList.add(new Param("rkey", key));

		String sign = null;
		// 参数模式为空，或列表中内容为空,直接计算参数签名
		if (extraParamList == null || extraParamList.isEmpty()) {
			sign = computeSign(paramList);
		}
		// 存在扩展参数模式，则构建签名需要加入扩展参数，最终参数结果集不添加
		else {
			// 扩展参数列表
			List extraParams = new ArrayList();
			// Extras join a copy used only for the signature, so they never reach the URL.
			extraParams.addAll(paramList);
			extraParams.addAll(extraParamList);
			sign = computeSign(extraParams);
		}

		// 签名校验值对
		List valPairs = new ArrayList();
		valPairs.add(new Param("sign", sign));

		// 加密签名校验值对
		byte[] signData = encryptParams(valPairs, ticket);
		String signId = new String(Base64.encode(signData, Base64.DEFAULT));

		// 各种拼装url
		StringBuilder sb = new StringBuilder();
		sb.append(url);

		// 拼接各个参数
		for (int i = 0; i < paramList.size(); i++) {
			// 若不是url以问号结尾
			// 则在新url后面添加符号
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append("&");
			}

			if (!TextUtils.isEmpty(((Param) paramList.get(i)).value)) {
				String st = ((Param) paramList.get(i)).name + "=" + URLEncoder.encode(((Param) paramList.get(i)).value);
				sb.append(st);
			} else {
				// Empty or null values are written as "name=" with nothing after it.
				String st = ((Param) paramList.get(i)).name + "=";
				sb.append(st);
			}
		}

		// Index 0 holds the built URL, index 1 the signid.
		List result = new ArrayList();
		result.add(new Param("url", sb.toString()));
		result.add(new Param("signid", signId));

		return result;
	}
	
	/**
	 * 设置文件权限为755
	 */
	public static boolean setFilePermissions(String file) {
		boolean isChmod = false;
		if(!TextUtils.isEmpty(file)) {
			String command = "chmod 755 " + file;
			Logger.logDebug("fileChmod777", "command = " + command);
			Runtime runtime = Runtime.getRuntime();
			try {
				// Arguments go as an array, so a path with spaces reaches chmod as one argument;
				// the command string is only logged.
				Process process = runtime.exec(new String[] { "chmod", "755", file });
				try {
					process.waitFor();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				} finally {
					process.destroy();
				}
				// true means the process ran and was waited for, even after an interrupt; its exit
				// status is not read.
				isChmod = true;
			} catch (IOException e) {
				Logger.logDebug("fileChmod777", "chmod fail");
				e.printStackTrace();
			}
		}
		return isChmod;
	}

	/**
	 * 加密参数
	 * @param paramList  参数变量
	 * @param ticket  加密密钥
	 * @return 加密后数据
	 */
	private static byte[] encryptParams(List paramList, String ticket) {
		// 构建加密参数
		StringBuilder encryptParams = new StringBuilder();
		for (int i = 0; i < paramList.size(); i++) {
			Param p = (Param) paramList.get(i);
			// Pairs are joined as name=value with '&' between them and none after the last.
			encryptParams.append(p.name + "=" + p.value);
			if (i != paramList.size() - 1) {
				encryptParams.append("&");
			}
		}

		// Des加密数据
		byte[] input = encryptParams.toString().getBytes();
		// The ticket bytes serve as both DES key and CBC IV, and a DES CBC IV must be 8 bytes, so
		// the ticket needs exactly 8 bytes.
		byte[] key = ticket.getBytes();
		byte[] output = encryptDes(input, key);

		return output;
	}

	/**
	 * Des 加密数据
	 * @param input
	 *            输入数据
	 * @param key
	 *            密钥，同时用作IV
	 * @return des加密后数据
	 */
	private static byte[] encryptDes(byte[] input, byte[] key){
		if (input != null && input.length > 0) {
			try {
				IvParameterSpec zeroIv = new IvParameterSpec(key);
				SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
				byte[] encryptedData = cipher.doFinal(input);
				return encryptedData;
			} catch (Exception e) {
     			// Failures surface as unchecked IllegalStateException, whereas decryptDes returns
     			// null for the same kind of failure.
     			throw new IllegalStateException(e);
			}
		}
		return null;
	}

	/**
	 * 产生uuid
	 * @return uuid值
	 */
	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Des 解密数据
	 * @param input
	 *            输入数据
	 * @param key
	 *            密钥，同时用作IV
	 * @return des解密后数据
	 */
	private static byte[] decryptDes(byte[] input, byte[] key) {
		if (input != null && input.length > 0) {
			try {
				IvParameterSpec zeroIv = new IvParameterSpec(key);
				SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
				byte[] decryptedData = cipher.doFinal(input);
				return decryptedData;
			} catch (Exception e) {
     			return null;
			}
		}
		return null;
	}

	/**
	 * 随机生成16进制串，算法不可用时退回当前时间戳
	 * @return 随机串
	 */
	private static String generateRandomHex() {
		try {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			byte[] randomBytes = new byte[16];
			sr.nextBytes(randomBytes);
			StringBuilder hexBuffer = new StringBuilder(randomBytes.length * 2);
			for (int i = 0; i < randomBytes.length; i++) {
				// Masking before the shift keeps negative bytes in range: 0xA7 yields indices 10
				// and 7, written "A7".
				hexBuffer.append(HEX_DIGITS[(randomBytes[i] & 0xf0) >>> 4]);
				hexBuffer.append(HEX_DIGITS[randomBytes[i] & 0x0f]);
			}
			return hexBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback is decimal digits of the current time, about 13 characters, not hex.
			return Long.toString(System.currentTimeMillis());
		}
	}

	  
  /**
   * 参数内部参数类
   */
  public static final class Param {
	  /**
	   * 参数名称
	   */
    String name;
    /**
     * 参数值
     */
    public String value;

    /**
     * 构造函数
     */
    public Param(String name, String value)
    {
      this.name = name;
      this.value = value;
    }

    /**
     * 重写toString值
     */
    @Override
    public final String toString()
    {   
    	 // computeSign sorts and concatenates these strings; a null value shows up as the text
    	 // "null".
    	 return name + value;
    }
  }
}
