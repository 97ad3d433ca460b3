/*
 * Loads drawables and raw bytes by integer id from one packed asset file through the common
 * resource loader, and applies them to views. getInstance keeps a single instance along with the
 * application context of the first non-null context it receives. Every static loader reads that
 * context, so getInstance must run first. Id 0 yields a null drawable without a lookup. The view
 * helpers build state lists in a fixed order and report any exception instead of throwing it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;

public final class ResourceLoader {

	private static ResourceLoader instance = null;
	/**
	 * Set only once, by the first successful getInstance call; contexts passed in later calls are
	 * ignored.
	 */
	private static Context appContext = null;

	private ResourceLoader() {
	}

	public static Drawable getDrawable(int id) {
		// Id 0 means no image: it returns null without reading the asset, which callers use to
		// leave a state or a side empty.
		if (id == 0) {
			return null;
		}

		return com.qihoo.gamecenter.sdk.common.resource.ResourceLoader.loadDrawable(
				appContext, "360sdk_res/res2.dat", id);
	}

	public static ResourceLoader getInstance(Context context) {
		// A null context returns null and creates no instance.
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new ResourceLoader();
			// The application context is kept instead of the passed one, so the static field does
			// not hold on to an activity.
			appContext = context.getApplicationContext();
		}
		return instance;
	}

	public static void setViewBackground(View v, int resourceId) {
		try {
			v.setBackgroundDrawable(getDrawable(resourceId));
		} catch (Exception e) {
			String msg = "loadViewBackgroundDrawable error!";
			ErrorReporter.errorWithThrowable("LoadResource", msg, e);
		}
	}

	public static void setViewBackgroundStates(View v, int enabledId,
			int pressedId, int defaultId) {
		try {
			Drawable enabled = getDrawable(enabledId);
			Drawable pressed = getDrawable(pressedId);
			Drawable defaultDrawable = getDrawable(defaultId);
			// StateListDrawable uses the first entry whose states all match the view, so order
			// matters. A pressed, enabled view matches the first entry and shows pressed. An
			// enabled view that is neither pressed nor focused falls to the third entry and shows
			// enabled. A disabled, unfocused view reaches the empty set, which matches anything,
			// and shows the default.
			StateListDrawable s = new StateListDrawable();
			s.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressed);
			s.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressed);
			s.addState(new int[] { android.R.attr.state_enabled }, enabled);
			s.addState(new int[] { android.R.attr.state_focused }, pressed);
			s.addState(new int[] {}, defaultDrawable);
			v.setBackgroundDrawable(s);
		} catch (Exception e) {
			String msg = "loadViewBackgroundDrawable error!";
			ErrorReporter.errorWithThrowable("LoadResource", msg, e);
		}
	}

	/**
	 * Uses the same state order as setViewBackgroundStates, for drawables the caller already
	 * holds.
	 */
	public static void setViewBackgroundDrawables(View v, Drawable enabled,
			Drawable pressed, Drawable defaultDrawable) {
		try {
			StateListDrawable s = new StateListDrawable();
			s.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressed);
			s.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressed);
			s.addState(new int[] { android.R.attr.state_enabled }, enabled);
			s.addState(new int[] { android.R.attr.state_focused }, pressed);
			s.addState(new int[] {}, defaultDrawable);
			v.setBackgroundDrawable(s);
		} catch (Exception e) {
			String msg = "loadViewBackgroundDrawable error!";
			ErrorReporter.errorWithThrowable("LoadResource", msg, e);
		}
	}

	public static void setImageResource(ImageView iv, int resourceId) {
		try {
			iv.setImageDrawable(getDrawable(resourceId));
		} catch (Exception e) {
			String msg = "loadImageView error!";
			ErrorReporter.errorWithThrowable("LoadResource", msg, e);
		}
	}

	/**
	 * Uses the same state order, applied as the image instead of the background; WebViewLayer
	 * passes default id 0, which leaves a disabled view with no image.
	 */
	public static void setImageStates(ImageView iv, int enabledId,
			int pressedId, int defaultId) {
		try {
			Drawable enabled = getDrawable(enabledId);
			Drawable pressed = getDrawable(pressedId);
			Drawable defaultDrawable = getDrawable(defaultId);
			StateListDrawable s = new StateListDrawable();
			s.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, pressed);
			s.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, pressed);
			s.addState(new int[] { android.R.attr.state_enabled }, enabled);
			s.addState(new int[] { android.R.attr.state_focused }, pressed);
			s.addState(new int[] {}, defaultDrawable);
			iv.setImageDrawable(s);
		} catch (Exception e) {
			String msg = "loadViewImageDrawable error!";
			ErrorReporter.errorWithThrowable("LoadResource", msg, e);
		}

	}

	public static void setCompoundDrawable(TextView tv, int resourceId) {
		try {
			// getDrawable(0) returns null, so only the left-hand drawable is set and the other
			// three sides are cleared.
			tv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(resourceId),
					getDrawable(0), getDrawable(0), getDrawable(0));
		} catch (Exception e) {
			String msg = "loadCompoundTextView error!";
			ErrorReporter.errorWithThrowable("LoadResource", msg, e);
		}
	}

	/**
	 * Returns the raw bytes of the entry for id from the same asset; unlike getDrawable, there is
	 * no shortcut for id 0.
	 */
	public static byte[] getBytes(int id) {
		return com.qihoo.gamecenter.sdk.common.resource.ResourceLoader.loadBytes(
				appContext, "360sdk_res/res2.dat", id);
	}

}
