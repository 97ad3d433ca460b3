/*
 * Loads drawables by integer id from the packed file res3.dat through ResourceLoader, then applies
 * them to views as backgrounds, images, state lists, tiled backgrounds or compound drawables.
 * getInstance must first be called with a non-null Context, because it is the only place the
 * shared application context is set; until then getDrawable passes null. Most setters catch and
 * log exceptions, so a load error is logged rather than thrown to the caller.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class DrawableLoader
{
    /**
     * Path of the packed resource file that every getDrawable call reads from.
     */
    private static final String PAY_RES_FILENAME = "360sdk_res/res3.dat";
    /**
     * Holds the application context rather than an Activity, so this static field does not keep a
     * screen alive.
     */
    private static Context appContext;
    private static DrawableLoader instance = null;

    private DrawableLoader()
    {
    }

    /**
     * Id 0 means no drawable and returns null without reading the file. setCompoundDrawables
     * relies on this for its bottom slot.
     */
    public static Drawable getDrawable(int resId_)
    {
        if (resId_ == 0)
            return null;
        return ResourceLoader.loadDrawable(appContext, PAY_RES_FILENAME, resId_);
    }

    /**
     * A null ctx returns null without creating the instance. The context is captured only when the
     * instance is first created, so later calls with another context keep the first application
     * context.
     */
    public static DrawableLoader getInstance(Context ctx)
    {
        if (ctx == null)
        {
            return null;
        }
        if (instance == null)
        {
            instance = new DrawableLoader();
            appContext = ctx.getApplicationContext();
        }
        return instance;
    }

    public static void setBackgroundFromRes(View view_, int drawableResId_)
    {
        try
        {
            Drawable drawable = getDrawable(drawableResId_);
            // A null drawable, as for id 0, clears the view's background.
            view_.setBackgroundDrawable(drawable);
        }
        catch (Exception e)
        {
            LogUtil2.error("PayModule.", "LoadResource", e.toString());
        }
    }

    public static void setStateBackground(View view_, int cmdLBtnNormalRes,
                                          int cmdLBtnPressedRes, int cmdLBtnDisabledRes)
    {
        try
        {
            Drawable normal = getDrawable(cmdLBtnNormalRes);
            Drawable pressed = getDrawable(cmdLBtnPressedRes);
            Drawable disabled = getDrawable(cmdLBtnDisabledRes);
            // StateListDrawable uses the first added state set that matches, so order matters.
            // Pressed-and-enabled and enabled-and-focused show the pressed image, any other
            // enabled state shows normal, focused-only shows pressed, and the empty set catches
            // the rest, such as disabled.
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed,
                                             android.R.attr.state_enabled}, pressed);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled,
                                             android.R.attr.state_focused}, pressed);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
            // Must stay last, because an empty state set matches every state and would hide any
            // entry added after it.
            stateDrawable.addState(new int[]{}, disabled);
            view_.setBackgroundDrawable(stateDrawable);
        }
        catch (Exception e)
        {
            LogUtil2.error("PayModule.", "LoadResource", e.toString());
        }
    }

    /**
     * Uses the same state order as setStateBackground, but with drawables the caller already
     * holds.
     */
    public static void setStateBackgroundDrawables(View view_, Drawable normal, Drawable pressed, Drawable disabled)
    {
        try
        {
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed,
                                             android.R.attr.state_enabled}, pressed);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled,
                                             android.R.attr.state_focused}, pressed);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
            stateDrawable.addState(new int[]{}, disabled);
            view_.setBackgroundDrawable(stateDrawable);
        }
        catch (Exception e)
        {
            LogUtil2.error("PayModule.", "LoadResource", e.toString());
        }
    }

    public static void setBackground(View view_, Drawable drawable)
    {
        // There is no try/catch here, unlike the resource-based setters, so exceptions reach the
        // caller.
        view_.setBackgroundDrawable(drawable);
    }

    /**
     * Tiles one fixed built-in bitmap. The first value in sizes overrides the width and the second
     * overrides the height, each only when positive; otherwise the bitmap's own size is used. For
     * example (0, 40) keeps the bitmap width and sets the height to 40.
     */
    public static void setTiledBackground(View view_, int... sizes)
    {
        int drawableResId_ = 1073741907;
        BitmapDrawable drawableBg = (BitmapDrawable) getDrawable(drawableResId_);
        if (drawableBg != null)
        {
            int width = drawableBg.getBitmap().getWidth();
            int height = drawableBg.getBitmap().getHeight();
            if (sizes != null)
            {
                if (sizes.length > 0)
                {
                    // 以第一个数字为宽度
                    if (sizes[0] > 0)
                    {
                        width = sizes[0];
                    }
                }
                if (sizes.length >= 2)
                {
                    // 以第二个数字为高度
                    if (sizes[1] > 0)
                    {
                        height = sizes[1];
                    }
                }
            }
            drawableBg.setBounds(0, 0, width, height);
            // REPEAT on both axes tiles the bitmap across the drawable's bounds instead of
            // stretching it.
            drawableBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawableBg.setDither(true);
            view_.setBackgroundDrawable(drawableBg);
        }
    }

    public static void setImageFromRes(ImageView view_, int drawableResId_)
    {
        try
        {
            Drawable drawable = getDrawable(drawableResId_);
            // A null drawable, as for id 0, clears the image.
            view_.setImageDrawable(drawable);
        }
        catch (Exception e)
        {
            LogUtil2.error("PayModule.", "LoadResource", e.toString());
        }
    }

    /**
     * 设置TextView左、上、右的Drawable
     */
    public static void setCompoundDrawables(TextView textView, int drawableLeft, int drawableTop,
                                            int drawableRight)
    {
        try
        {
            Drawable left = getDrawable(drawableLeft);
            Drawable top = getDrawable(drawableTop);
            Drawable right = getDrawable(drawableRight);
            // The bottom slot is always null through getDrawable(0). The intrinsic-bounds variant
            // sizes each drawable from its own dimensions, so no setBounds call is needed.
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, getDrawable(0));
        }
        catch (Exception e)
        {
            LogUtil2.error("PayModule.", "LoadResource", e.toString());
        }
    }
}
