/*
 * Caches the display width, height and density; the init methods must run first, or the sizes read
 * 0 and density stays 1.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.util.DisplayMetrics;

final class ScreenUtil {
	private static int width;
	private static int height;
	private static float density = 1;

	private ScreenUtil() {
	}

	static void initScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	static void initDensity(Activity activity) {
		density = activity.getResources().getDisplayMetrics().density;
	}

	static int getScreenWidth(Activity activity) {
		return width;
	}

	static int getScreenHeight(Activity activity) {
		return height;
	}

	static int dip(float value) {
		// Rounds to the nearest pixel: 13 dip at density 1.5 is 19.5, plus 0.5, giving 20.
		return (int) (value * density + 0.5f);
	}
}
