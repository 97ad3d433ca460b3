package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    private static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // Returns the lowercase hex MD5 of the string, or the input itself if it is empty or hashing fails.
    public static String md5(String str) {
        String str2 = str;
        if (!TextUtils.isEmpty(str2)) {
            try {
                byte[] bytes = str2.getBytes("UTF-8");
                if (bytes != null && bytes.length > 0) {
                    MessageDigest instance = MessageDigest.getInstance("MD5");
                    instance.update(bytes);
                    byte[] digest = instance.digest();
                    StringBuilder sb = new StringBuilder();
                    for (byte b : digest) {
                        sb.append(hexDigits[(b & 240) >> 4]);
                        sb.append(hexDigits[b & 15]);
                    }
                    str2 = sb.toString();
                }
            } catch (NoSuchAlgorithmException e) {
                LogUtil2.error("CommonModule.", "MD5Util", e.toString());
            } catch (UnsupportedEncodingException e2) {
                LogUtil2.error("CommonModule.", "MD5Util", e2.toString());
            } catch (Exception e3) {
                LogUtil2.error("CommonModule.", "MD5Util", e3.toString());
            }
        }
        return str2;
    }
}
