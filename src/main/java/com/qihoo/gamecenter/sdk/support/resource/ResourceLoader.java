/*
 * Loads images from the bundled res5.dat package and applies them as view backgrounds. A view gets
 * either a single drawable or a state list built from normal, pressed and disabled images.
 * getInstance must run first with a non-null context, because it is the only place that sets the
 * static application context used by every loadDrawable call. Failures while loading or applying
 * are logged instead of thrown.
 */
package com.qihoo.gamecenter.sdk.support.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class ResourceLoader {
    /** 资源包 res5.dat 中的图片: 按钮的常态、按下、禁用, 关闭图标 */
    public static final int BUTTON_NORMAL = 0x05000001;
    public static final int BUTTON_PRESSED = 0x05000002;
    public static final int BUTTON_DISABLED = 0x05000003;
    public static final int CLOSE_ICON = 0x05000004;

    private static ResourceLoader instance = null;
    /**
     * Static so the static helpers can reach it; it stays null until getInstance succeeds once.
     */
    private static Context appContext = null;

    private ResourceLoader() {
    }

    /**
     * Returns null for a null context without creating anything. Otherwise the first call fixes
     * the stored context, and contexts passed later are ignored.
     */
    public static ResourceLoader getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new ResourceLoader();
            // Storing the application context rather than the given one keeps the stored reference
            // independent of the caller's lifetime.
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    public static Drawable loadDrawable(int drawableId) {
        Drawable drawable = null;
        // Id 0 returns null without touching the resource package. Passed to
        // setBackgroundDrawable, null removes the view's background.
        if (drawableId == 0) {
            return drawable;
        }
        return com.qihoo.gamecenter.sdk.common.resource.ResourceLoader.loadDrawable(appContext, "360sdk_res/res5.dat", drawableId);
    }
    
    public static void setBackgroundResource(View view, int resId) {
        try {
            Drawable drawable = loadDrawable(resId);
            view.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            LogUtil2.error("SupportModule.", "LoadResource", e.toString());
        }
    }

    /**
     * Each id goes through loadDrawable, so an id of 0 leaves that state with a null drawable.
     */
    public static void setStateBackgroundResources(View view, int idDefault,
            int idPressed, int idDisable) {
        try {
            Drawable drawableDefault = loadDrawable(idDefault);
            Drawable drawablePressed = loadDrawable(idPressed);
            Drawable drawableDisabled = loadDrawable(idDisable);
            
            // StateListDrawable uses the first entry whose states all match the view, so order
            // matters. A pressed, enabled view hits the first entry (pressed image), and an
            // enabled idle view hits the third (normal image). A disabled but focused view hits
            // the fourth (pressed image), and a disabled, unfocused view falls through to the
            // empty set (disabled image).
            StateListDrawable stateDrawable = 
                    new StateListDrawable();
            stateDrawable.addState(new int[] { android.R.attr.state_pressed,
                    android.R.attr.state_enabled }, drawablePressed);
            stateDrawable.addState(new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_focused }, drawablePressed);
            stateDrawable.addState(new int[] { android.R.attr.state_enabled },
                    drawableDefault);
            stateDrawable.addState(new int[] { android.R.attr.state_focused },
                    drawablePressed);
            // The empty state set matches every view state, so it must stay last; placed earlier,
            // it would hide every entry after it.
            stateDrawable.addState(new int[] {}, drawableDisabled);
            view.setBackgroundDrawable(stateDrawable);
        } catch (Exception e) {
            LogUtil2.error("SupportModule.", "LoadResource", e.toString());
        }
    }

    /**
     * Same state ordering as setStateBackgroundResources, but with drawables the caller has
     * already loaded, so it does not rely on getInstance having set the context.
     */
    public static void setStateBackground(View view, 
            Drawable drawableDefault, Drawable drawablePressed, Drawable drawableDisabled) {
        try {
            StateListDrawable stateDrawable = 
                    new StateListDrawable();
            stateDrawable.addState(new int[] { android.R.attr.state_pressed,
                    android.R.attr.state_enabled }, drawablePressed);
            stateDrawable.addState(new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_focused }, drawablePressed);
            stateDrawable.addState(new int[] { android.R.attr.state_enabled },
                    drawableDefault);
            stateDrawable.addState(new int[] { android.R.attr.state_focused },
                    drawablePressed);
            stateDrawable.addState(new int[] {}, drawableDisabled);
            view.setBackgroundDrawable(stateDrawable);
        } catch (Exception e) {
            LogUtil2.error("SupportModule.", "LoadResource", e.toString());
        }
    }
    
}
