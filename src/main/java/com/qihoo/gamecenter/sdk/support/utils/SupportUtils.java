/*
 * Support helpers: a blocking network-location lookup with a 30-minute cache, orientation locking
 * for an activity, and builders for a styled button and a padded close icon. fetchLocation fills
 * the caller's Location in place, from the cache or from the first network fix that arrives within
 * about 3.5 seconds. That Location object is also the lock shared between the waiting caller and
 * the listener.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;

public final class SupportUtils {

	/**
	 * Shared across calls; volatile so a fix stored by the listener on the main thread is seen by
	 * callers on other threads.
	 */
	static volatile Location lastLocation = null;

	/**
	 * Reads the provider under the same lock the listener holds while copying a fix in.
	 */
	private static boolean hasProvider(Location location) {
		synchronized (location) {
			return !TextUtils.isEmpty(location.getProvider());
		}
	}
	public static void fetchLocation(final Context ctx, final Location location) {
        if (ctx == null || location == null) {
            return;
        }
        // The cache is used only when it has a provider and a positive timestamp.
        if (lastLocation != null
                && !TextUtils.isEmpty(lastLocation.getProvider())){
            long time = lastLocation.getTime();
            if (time > 0) {
                long pastTime = System.currentTimeMillis() - time;
                LogUtil2.debug("SupportModule.", "SupportUtils", 
                        "sLastLocation pastTime=", System.currentTimeMillis() - time);
                // pastTime > 0 rejects fixes stamped later than now; 30 * 60 * 1000 is 1,800,000
                // ms.
                if (pastTime > 0 && pastTime < 30 * 60 * 1000) {
                	// 距离上次位置更新不超过30分钟直接采用上次的位置信息
                    location.set(lastLocation);
                    return;
                }
            }
        }
        // Clearing the provider makes hasProvider false until a new fix arrives; if none arrives,
        // the caller gets a reset Location.
        location.reset();
        final long start = System.currentTimeMillis();
        LogUtil2.debug("SupportModule.", "SupportUtils", 
                "requestLocationUpdates start=" + start);
        try {
        	LocationManager locationManager = (LocationManager) ctx.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        	boolean isPNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        	LogUtil2.debug("SupportModule.", "SupportUtils", "isProviderEnabled=" + isPNetwork);
        	if (locationManager != null && isPNetwork) {
        		// One-element array so the listener can read a flag this method sets. It is set
        		// under the location lock after the wait, so a late fix cannot change location
        		// after the method returns.
        		final boolean[] finished = new boolean[1];
        		LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    LogUtil2.debug("SupportModule.", "SupportUtils", 
                            "onLocationChanged cost=", System.currentTimeMillis() - start);
                    if (loc != null && !TextUtils.isEmpty(loc.getProvider())) {
                        LogUtil2.debug("SupportModule.", "SupportUtils", 
                                "onLocationChanged=", loc.toString());
                        LogUtil2.debug("SupportModule.", "SupportUtils", 
                                "onLocationChanged pastTime=", 
                                System.currentTimeMillis() - loc.getTime());
                        synchronized (location) {
                            if (!finished[0]) {
                                lastLocation = loc;
                                location.set(loc);
                            }
                        }
                    }
                    // Removed after the first callback, whether or not the fix was usable.
                    locationManager.removeUpdates(this);
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                @Override
                public void onProviderEnabled(String provider) {
                }
                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // minTime and minDistance 0, with callbacks on the main looper. So the wait below can
            // only see a fix early when the caller is not on the main thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0, 0, locationListener, Looper.getMainLooper());
            int count = 0;
            // At most 7 sleeps of 500 ms, about 3.5 seconds, ending as soon as a fix sets a
            // provider.
            while (!hasProvider(location) && count < 7) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    LogUtil2.error("SupportModule.", "SupportUtils", e.toString());
                    // Restores the interrupt flag and stops waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
                ++count;
            }
            LogUtil2.debug("SupportModule.", "SupportUtils", "count=", count);
            synchronized (location) {
                finished[0] = true;
            }
            // Removes the listener again for the case where no callback ever came.
            locationManager.removeUpdates(locationListener);
            LogUtil2.debug("SupportModule.", "SupportUtils", "updateLocation cost=", 
                    System.currentTimeMillis() - start);
        }
            
        } catch (Exception e) {
			LogUtil2.error("SupportModule.", "SupportUtils", e.toString());
		} catch (Error e) {
			LogUtil2.error("SupportModule.", "SupportUtils", e.toString());
		}
    }
	
	/**
	 * 设置横竖屏
	 */
	public static void setScreenOrientation(boolean isLandscape,Activity activity) {
		// The sensor-based orientation constants exist from API level 9; older versions get the
		// fixed orientations.
		if(Build.VERSION.SDK_INT >= 9) {
			activity.setRequestedOrientation(isLandscape
					? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			activity.setRequestedOrientation(isLandscape
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}

	/** 支持模块界面的按钮: res5 中的三态背景, 白字 */
	public static Button createButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(0xffffffff);
		ResourceLoader.getInstance(context);
		ResourceLoader.setStateBackgroundResources(button, ResourceLoader.BUTTON_NORMAL,
				ResourceLoader.BUTTON_PRESSED, ResourceLoader.BUTTON_DISABLED);
		return button;
	}

	/** 关闭按钮 (res5 中的关闭图标) */
	public static ImageView createCloseButton(Context context) {
		ImageView close = new ImageView(context);
		ResourceLoader.getInstance(context);
		close.setImageDrawable(ResourceLoader.loadDrawable(ResourceLoader.CLOSE_ICON));
		// 8 dp converted to pixels on each side, which makes the view larger than the icon itself.
		int padding = AppInfo.dipToPx(context, 8);
		close.setPadding(padding, padding, padding, padding);
		return close;
	}
}
