package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class ChineseToPinYin {
	public static String toPinyin(Context cxt, String str) {
		String ret = "#";
		if (!TextUtils.isEmpty(str)) {
			str = str.replaceAll("\\s", "");
			if (str.trim().length() == 0) {
				return ret;
			}

			try {
				byte[] vBytes = String.valueOf(str.charAt(0)).getBytes("utf8");
				if (1 == vBytes.length) {
					//通过判断具体值的范围即可
					if (((65 <= vBytes[0]) && (vBytes[0] <= 90)) || ((97 <= vBytes[0]) && (vBytes[0] <= 122))) {
						return str.toLowerCase();
					}
					return null;
				}
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				SocialLog.error("ChineseToPinYin", "", localUnsupportedEncodingException);
			}

			int j = str.length();
			ret = "";
			int i = 0;
			while (i < j) {
				char tChar = str.charAt(i);
				PinyinDictionary vInstance = PinyinDictionary.getInstance(cxt);
				String vPinyin = vInstance.getPinyin(cxt, tChar);
				ret = ret + vPinyin;
				i++;
			}
		}
		return ret;
	}

	// Syllables of a search query: each Chinese character gives its pinyin, other words stay as typed
	public static List toPinyinList(Context cxt, String query) {
		List ret = new ArrayList();
		for (String word : query.trim().toLowerCase().split("\\s+")) {
			StringBuilder latin = new StringBuilder();
			for (int i = 0; i < word.length(); i++) {
				char c = word.charAt(i);
				if (c >= 19968 && c <= 40869) {
					if (latin.length() > 0) {
						ret.add(latin.toString());
						latin.setLength(0);
					}
					ret.add(PinyinDictionary.getInstance(cxt).getPinyin(cxt, c));
				} else {
					latin.append(c);
				}
			}
			if (latin.length() > 0) {
				ret.add(latin.toString());
			}
		}
		return ret;
	}

	public static final class PinyinDictionary {
		private static PinyinDictionary instance = null;
		private static SoftReference cacheRef = null;

		private PinyinDictionary(Context paramContext) {
			loadDictionary(paramContext);
		}

		public static synchronized PinyinDictionary getInstance(Context paramContext) {
			if (instance != null) {
				return instance;
			}
			instance = new PinyinDictionary(paramContext);
			return instance;
		}

		public static String getPinyin(Context paramContext, char paramChar) {
			return convertChar(paramContext, paramChar);
		}

		private static String convertChar(Context paramContext, char paramChar) {
			byte[] vBytes = new byte[] {};
			try {
				vBytes = String.valueOf(paramChar).getBytes("utf8");
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				SocialLog.error("ChineseToPinYin", "", localUnsupportedEncodingException);
			}

			if (1 == vBytes.length) {
				//通过判断具体值的范围即可
				if ((65 <= vBytes[0]) && (vBytes[0] <= 90)) {
					return String.valueOf(paramChar).toLowerCase();
				}
				if (((97 <= vBytes[0]) && (vBytes[0] <= 122)) || ((48 <= vBytes[0]) && (vBytes[0] <= 57))) {
					return String.valueOf(paramChar);
				}
			} else if ((vBytes.length > 1) && (paramChar >= 19968) && (paramChar <= 40869)) {
				if (cacheRef == null) {
					return "?";
				}
				ArrayList vArrayList = (ArrayList) cacheRef.get();
				if (vArrayList == null) {
					vArrayList = loadDictionary(paramContext);
				}
				int i = paramChar - 19968;
				if (i < vArrayList.size()) {
					return ((String) vArrayList.get(i)).split(",")[0];
				}
			}

			return "?";
		}

		private static ArrayList loadDictionary(Context context) {
			ArrayList res = new ArrayList();
			cacheRef = new SoftReference(res);
			try {
				InputStream localInputStream = context.getAssets().open("pinyindb" + "/" + "pinyin.txt");
				BufferedReader vReader = new BufferedReader(new InputStreamReader(localInputStream));
				String line = vReader.readLine();
				while (line != null) {
					res.add(line);
					line = vReader.readLine();
				}
				vReader.close();
			} catch (IOException e) {
				SocialLog.error("ChineseToPinYin", "", e);
			}
			return res;
		}
	}
}
