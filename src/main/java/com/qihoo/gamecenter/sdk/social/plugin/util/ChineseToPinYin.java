/*
 * Maps Chinese text to pinyin using a dictionary read from the asset pinyindb/pinyin.txt, with one
 * line per character in code-point order starting at U+4E00. toPinyin and toPinyinList handle
 * whole strings and pass each character to PinyinDictionary. Its getInstance loads the file once,
 * and its convertChar reads from a softly referenced line list, reloading it if the garbage
 * collector has cleared it.
 */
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
	public static String toPinyin(Context context, String text) {
		// "#" is returned for null or empty input and for text that is only whitespace.
		String pinyin = "#";
		if (!TextUtils.isEmpty(text)) {
			text = text.replaceAll("\\s", "");
			if (text.trim().length() == 0) {
				return pinyin;
			}

			try {
				// Only the first character is tested. If it encodes to one UTF-8 byte, the whole
				// text is returned lowercased when that byte is an ASCII letter and null
				// otherwise, so "a中" gives "a中" and "1中" gives null.
				byte[] firstCharBytes = String.valueOf(text.charAt(0)).getBytes("utf8");
				if (1 == firstCharBytes.length) {
					//通过判断具体值的范围即可
					if (((65 <= firstCharBytes[0]) && (firstCharBytes[0] <= 90)) || ((97 <= firstCharBytes[0]) && (firstCharBytes[0] <= 122))) {
						return text.toLowerCase();
					}
					return null;
				}
			} catch (UnsupportedEncodingException exception) {
				SocialLog.error("ChineseToPinYin", "", exception);
			}

			// Reached when the first character is multi-byte; every character is then looked up,
			// and the syllables are joined with no separator.
			int length = text.length();
			pinyin = "";
			int i = 0;
			while (i < length) {
				char character = text.charAt(i);
				pinyin = pinyin + PinyinDictionary.getInstance(context).getPinyin(context, character);
				i++;
			}
		}
		return pinyin;
	}

	// Syllables of a search query: each Chinese character gives its pinyin, other words stay as typed
	public static List toPinyinList(Context context, String query) {
		List syllables = new ArrayList();
		// Words are split on whitespace after trimming and lowercasing; an empty query yields one
		// empty word and therefore an empty list.
		for (String word : query.trim().toLowerCase().split("\\s+")) {
			StringBuilder latin = new StringBuilder();
			for (int i = 0; i < word.length(); i++) {
				char c = word.charAt(i);
				// 19968 to 40869 is U+4E00 to U+9FA5, the basic CJK Unified Ideographs block, the
				// same range convertChar looks up. Example: "ab中c" gives ["ab", the syllable for
				// 中, "c"].
				if (c >= 19968 && c <= 40869) {
					// Pending Latin text is flushed first so the syllables keep their order.
					if (latin.length() > 0) {
						syllables.add(latin.toString());
						latin.setLength(0);
					}
					syllables.add(PinyinDictionary.getInstance(context).getPinyin(context, c));
				} else {
					latin.append(c);
				}
			}
			if (latin.length() > 0) {
				syllables.add(latin.toString());
			}
		}
		return syllables;
	}

	public static final class PinyinDictionary {
		private static PinyinDictionary instance = null;
		/**
		 * The line list sits behind a SoftReference so memory pressure can reclaim it; convertChar
		 * then reloads the file.
		 */
		private static SoftReference cacheRef = null;

		private PinyinDictionary(Context context) {
			loadDictionary(context);
		}

		/**
		 * Synchronized so that concurrent first calls build and load only one instance; later
		 * calls return it without using the context.
		 */
		public static synchronized PinyinDictionary getInstance(Context context) {
			if (instance != null) {
				return instance;
			}
			instance = new PinyinDictionary(context);
			return instance;
		}

		public static String getPinyin(Context context, char character) {
			return convertChar(context, character);
		}

		/**
		 * ASCII capitals are lowercased, and lowercase letters and digits pass through. Other
		 * single-byte characters, and multi-byte characters outside the CJK range, give "?".
		 */
		private static String convertChar(Context context, char character) {
			byte[] bytes = new byte[] {};
			try {
				bytes = String.valueOf(character).getBytes("utf8");
			} catch (UnsupportedEncodingException exception) {
				SocialLog.error("ChineseToPinYin", "", exception);
			}

			if (1 == bytes.length) {
				//通过判断具体值的范围即可
				if ((65 <= bytes[0]) && (bytes[0] <= 90)) {
					return String.valueOf(character).toLowerCase();
				}
				if (((97 <= bytes[0]) && (bytes[0] <= 122)) || ((48 <= bytes[0]) && (bytes[0] <= 57))) {
					return String.valueOf(character);
				}
			} else if ((bytes.length > 1) && (character >= 19968) && (character <= 40869)) {
				// Without a prior getInstance, no list was ever loaded, so "?" is returned.
				if (cacheRef == null) {
					return "?";
				}
				ArrayList lines = (ArrayList) cacheRef.get();
				if (lines == null) {
					lines = loadDictionary(context);
				}
				// The line index is the code point minus U+4E00. A line may list several readings
				// separated by commas, and only the first is used; a character past the end of the
				// file gives "?".
				int index = character - 19968;
				if (index < lines.size()) {
					return ((String) lines.get(index)).split(",")[0];
				}
			}

			return "?";
		}

		private static ArrayList loadDictionary(Context context) {
			ArrayList lines = new ArrayList();
			// The reference is installed before reading, so a failed or partial read leaves an
			// empty or short list cached, and the missing characters then map to "?".
			cacheRef = new SoftReference(lines);
			try {
				InputStream input = context.getAssets().open("pinyindb" + "/" + "pinyin.txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line = reader.readLine();
				while (line != null) {
					lines.add(line);
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException e) {
				SocialLog.error("ChineseToPinYin", "", e);
			}
			return lines;
		}
	}
}
