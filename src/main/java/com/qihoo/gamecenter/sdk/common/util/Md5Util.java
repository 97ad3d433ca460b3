/*
 * Hashes text to a lowercase hexadecimal MD5 string computed over its UTF-8 bytes.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    private static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // Returns the lowercase hex MD5 of the string, or the input itself if it is empty or hashing fails.
    public static String md5(String text) {
        // Null and empty input skip hashing and come back as they are.
        if (!TextUtils.isEmpty(text)) {
            try {
                byte[] bytes = text.getBytes("UTF-8");
                if (bytes != null && bytes.length > 0) {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    md5.update(bytes);
                    byte[] digest = md5.digest();
                    StringBuilder sb = new StringBuilder();
                    // A 16-byte digest yields 32 characters. The high nibble is masked before the
                    // shift so negative bytes do not sign-extend; for example, byte 0xAB gives
                    // 0xA0 >> 4 = 10, written as 'a', then 0xB = 11, written as 'b'.
                    for (byte b : digest) {
                        sb.append(hexDigits[(b & 240) >> 4]);
                        sb.append(hexDigits[b & 15]);
                    }
                    text = sb.toString();
                }
            } catch (NoSuchAlgorithmException e) {
                LogUtil2.error("CommonModule.", "MD5Util", e.toString());
            } catch (UnsupportedEncodingException e) {
                LogUtil2.error("CommonModule.", "MD5Util", e.toString());
            } catch (Exception e) {
                LogUtil2.error("CommonModule.", "MD5Util", e.toString());
            }
        }
        return text;
    }
}
