/*
 * Reads and changes the device's network state. Mobile data is read and switched through
 * reflection via MethodUtil: on the ConnectivityManager above SDK 8, or on the telephony interface
 * from TelephonyManager otherwise. When switching fails, openDataSettings opens a settings screen
 * chosen by device model or manufacturer so the user can switch by hand. isNetworkConnected checks
 * every network type for a connected or connecting state.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;

public final class ConnectionTools
{
  public static boolean isWifiEnabled2(Context context)
  {
    return ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
  }

  /**
   * Returns true when switching failed and the system data settings page was opened instead.
   */
  public static boolean setGprsEnabled(Context context, boolean enabled) {
    try {
      try {
        ConnectivityManager connMgr = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean currentEnabled = isMobileDataEnabled(connMgr);
        // When the state already matches, no switch call is made and false is returned.
        if (currentEnabled != enabled) {
          // SDK 9 and above use the ConnectivityManager method. SDK 8 and below go through the
          // telephony interface with the "default" APN type.
          if (Build.VERSION.SDK_INT > 8) {
            MethodUtil.invokeMethod(connMgr, "setMobileDataEnabled",
                new Class[] { boolean.class }, new Object[] { Boolean.valueOf(enabled) });
          } else {
            TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
            Object iTelephony = MethodUtil.invokeMethod(telephonyManager, "getITelephony", null, null);
            if (iTelephony != null) {
              Class[] params2 = { String.class };
              Object[] params3 = { "default" };
              // When disabling, the APN type is turned off before data connectivity; when
              // enabling, it is turned on before data connectivity.
              if (!enabled) {
                MethodUtil.invokeMethod(iTelephony, "disableApnType", params2, params3);
                MethodUtil.invokeMethod(iTelephony, "disableDataConnectivity", new Class[0], new Object[0]);
              } else {
                MethodUtil.invokeMethod(iTelephony, "enableApnType", params2, params3);
                MethodUtil.invokeMethod(iTelephony, "enableDataConnectivity", new Class[0], new Object[0]);
              }
            }
          }
        }
        // False means the state already matched or the switch calls returned without an exception.
        return false;
      } catch (Exception ex) {
        LogUtil2.debug("CommonModule.", "ConnectionTools", "setGPRSEnabled Exception", ex.toString());
      }
    } catch (Throwable t) {
      openDataSettings(context);
      throw t;
    }
    openDataSettings(context);
    return true;
  }
  
  private static boolean isMobileDataEnabled(ConnectivityManager connMgr)
      throws IllegalAccessException, NoSuchMethodException,
      InvocationTargetException {
    // Reflection failures propagate to the caller, and a null result counts as disabled.
    Boolean enabled = (Boolean) MethodUtil.invokeMethod(connMgr, "getMobileDataEnabled", new Class[0], new Object[0]);
    return enabled != null && enabled.booleanValue();
  }

  /**
   * Any reflection failure reads as disabled.
   */
  public static boolean isGprsEnabled(Context context) {
      boolean currentEnabled = false;
      try {
          ConnectivityManager connMgr = (ConnectivityManager) context
                  .getSystemService(Context.CONNECTIVITY_SERVICE);
          currentEnabled = isMobileDataEnabled(connMgr);
      } catch (Exception e) {
          currentEnabled = false;
          LogUtil2.debug("CommonModule.", "ConnectionTools", "isGPRSEnabled Exception", e.toString());
      }
      return currentEnabled;
  }

  public static boolean isNetworkConnected(Context context)
  {
    try
    {
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (manager != null)
      {
        NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
        if (networkInfos != null)
        {
          // Returns true at the first network that is connected or connecting. It returns false
          // when the manager or the array is null, and any throw also gives false.
          for (NetworkInfo info : networkInfos)
          {
            if (info.isConnectedOrConnecting())
              return true;
          }
        }
      }
    }
    catch (Throwable e)
    {
      // any failure counts as not connected
    }
    return false;
  }

  /**
   * Chooses a settings activity: a data manager for models ME525 and MB525, wireless settings for
   * HTC, and phone settings otherwise. A missing activity is only logged.
   */
  private static void openDataSettings(Context context)
  {
    String model = Build.MODEL;
    String manufacturer = Build.MANUFACTURER;

    String[] component = new String[2];
    // The model is checked before the manufacturer, so a matching model wins whatever the
    // manufacturer.
    if ((model.equalsIgnoreCase("ME525")) || (model.equalsIgnoreCase("MB525")))
    {
      component[0] = "com.motorola.blur.datamanager.app";
      component[1] = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
    }
    else if (manufacturer.equalsIgnoreCase("HTC"))
    {
      component[0] = "com.android.settings";
      component[1] = "com.android.settings.WirelessSettings";
    }
    else
    {
      component[0] = "com.android.phone";
      component[1] = "com.android.phone.Settings";
    }

    try
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setClassName(component[0], component[1]);
      // With a null context nothing is started.
      if (context != null)
        context.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      LogUtil2.error("CommonModule.", "ConnectionTools", e.toString());
    }
  }
}
