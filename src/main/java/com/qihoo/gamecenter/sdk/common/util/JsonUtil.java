/*
 * Builds and parses the error_code, error_msg and content envelope used across the module, and
 * turns a map into a JSON string. buildResultString is buildResult followed by toString.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil
{
  public static String mapToJson(Map map)
  {
    JSONObject jsonObject = new JSONObject();
    if (map != null)
    {
      try
      {
        // Entries with a null or empty key are skipped. An exception, such as a non-String key,
        // stops the loop but keeps the entries already added. A null or empty map gives "{}".
        if (!map.isEmpty())
        {
          for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
          {
            if (entry != null)
            {
              String key = (String) entry.getKey();
              Object value = entry.getValue();
              if (!TextUtils.isEmpty(key))
                jsonObject.put(key, value);
            }
          }
        }
      }
      catch (Exception e)
      {
        LogUtil2.error("CommonModule.", "JsonUtil", e.toString());
      }
    }
    return jsonObject.toString();
  }

  public static JSONObject buildResult(int errorCode, String errorMsg, Object content)
  {
    JSONObject jsonObject = new JSONObject();
    try
    {
      // The code is stored as a string, so 0 becomes "0"; getInt and optInt readers still parse it
      // as a number.
      jsonObject.put("error_code", String.valueOf(errorCode));
      jsonObject.put("error_msg", errorMsg);
      Object value;
      // Content "{\"a\":1}" becomes a nested object, "abc" stays a string, and null is stored as
      // "" so the content key is always present.
      if (content != null && !(content instanceof JSONObject))
      {
        // content given as text is stored as an object when it parses as JSON
        try
        {
          value = new JSONObject(String.valueOf(content));
        }
        catch (JSONException e)
        {
          value = content;
        }
      }
      else
      {
        value = content;
      }
      jsonObject.put("content", value == null ? "" : value);
    }
    catch (JSONException e)
    {
      LogUtil2.error("CommonModule.", "JsonUtil", e.toString());
    }
    LogUtil2.debug("CommonModule.", "JsonUtil", "toJSONObject, result is ", jsonObject.toString());
    return jsonObject;
  }

  public static JSONObject parseObject(String text)
  {
    // Returns null for empty or invalid text.
    if (!TextUtils.isEmpty(text))
    {
      try
      {
        return new JSONObject(text);
      }
      catch (JSONException e)
      {
        LogUtil2.error("CommonModule.", "JsonUtil", e.toString());
      }
    }
    return null;
  }

  public static String buildResultString(int errorCode, String errorMsg, Object content)
  {
    JSONObject jsonObject = buildResult(errorCode, errorMsg, content);
    return jsonObject != null ? jsonObject.toString() : null;
  }
}
