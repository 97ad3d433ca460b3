/*
 * URL-encodes and decodes text as UTF-8, and encrypts or decrypts strings with
 * DES/CBC/PKCS5Padding, wrapping the ciphertext in Base64. encrypt runs encryptDes and then
 * toBase64; decrypt runs fromBase64 and then decryptDes. The key string's UTF-8 bytes serve as
 * both key material and IV, so both sides must use the same key. Each step returns null on empty
 * input or any exception, and that null passes through the next step, so callers get null rather
 * than an exception.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class EncryptUtil
{
  /**
   * Null or empty input gives null, not "".
   */
  public static String urlEncode(String value)
  {
    String encoded = null;
    if ((value != null) && (value.length() > 0))
    {
      try
      {
        encoded = URLEncoder.encode(value, "UTF-8");
      }
      catch (Exception e)
      {
        LogUtil2.error("CommonModule.", "EncryptUtil", e.toString());
      }
    }
    return encoded;
  }

  public static String encrypt(String text, String key)
  {
    // Empty text makes encryptDes return null, and toBase64 then returns null too.
    return toBase64(encryptDes(text, key));
  }

  private static String toBase64(byte[] data)
  {
    String encoded = null;
    if (data != null)
    {
      try
      {
        encoded = Base64Coder.encodeToString(data, 2);
      }
      catch (Exception e)
      {
        LogUtil2.error("CommonModule.", "EncryptUtil", e.toString());
      }
    }
    return encoded;
  }

  private static String decryptDes(byte[] data, String key)
  {
    if (data != null)
    {
      try
      {
        DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // Mode 2 is Cipher.DECRYPT_MODE. A wrong key or altered data usually makes doFinal throw,
        // which gives null.
        cipher.init(2, secretKey, new IvParameterSpec(key.getBytes("UTF-8")));
        byte[] plain = cipher.doFinal(data);
        return new String(plain, "UTF-8");
      }
      catch (Exception e)
      {
        LogUtil2.error("CommonModule.", "EncryptUtil", e.toString());
      }
    }
    return null;
  }

  public static String urlDecode(String value)
  {
    String decoded = null;
    if ((value != null) && (value.length() > 0))
    {
      try
      {
        decoded = URLDecoder.decode(value, "UTF-8");
      }
      catch (Exception e)
      {
        LogUtil2.error("CommonModule.", "EncryptUtil", e.toString());
      }
    }
    return decoded;
  }

  public static String decrypt(String text, String key)
  {
    return decryptDes(fromBase64(text), key);
  }

  private static byte[] fromBase64(String text)
  {
    byte[] data = null;
    if ((text != null) && (text.length() > 0))
    {
      try
      {
        data = Base64Coder.decode(text, 2);
      }
      catch (Exception e)
      {
        LogUtil2.error("CommonModule.", "EncryptUtil", e.toString());
      }
    }
    return data;
  }

  private static byte[] encryptDes(String text, String key)
  {
    byte[] data = null;
    if ((text != null) && (text.length() > 0))
    {
      try
      {
        DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE. A DES IV must be 8 bytes, so only a key of exactly 8
        // UTF-8 bytes gets past init; others end in the catch with null.
        cipher.init(1, secretKey, new IvParameterSpec(key.getBytes("UTF-8")));
        data = cipher.doFinal(text.getBytes("UTF-8"));
      }
      catch (Exception e)
      {
        LogUtil2.error("CommonModule.", "EncryptUtil", e.toString());
      }
    }
    return data;
  }
}
