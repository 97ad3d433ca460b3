/*
 * Loads drawables by numeric id from a bundled resource pack through ResourceLoader and applies
 * them to views, either directly or as StateListDrawables keyed on pressed, focused and enabled
 * states. Every static helper reads the application context stored by getInstance, so getInstance
 * must be called first with a non-null context. Each helper logs exceptions instead of throwing
 * them.
 */
package com.qihoo.gamecenter.sdk.social.plugin.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

public final class DrawableLoader {
	private static DrawableLoader instance = null;
	private static final String LOADER_RES_DAT_PATH = "360sdk_res/res4.dat";
	private static Context appContext = null;
	private DrawableLoader() {
		
	}
	
	/**
	 * A null context returns null. The first call stores the application context, not the caller's
	 * context, and later calls ignore the context they are given.
	 */
	public static DrawableLoader getInstance(Context context) {
		if (null == context) {
			return null;
		}
		
		if (null == instance) {
			instance = new DrawableLoader();
			appContext = context.getApplicationContext();
		}
		
		return instance;
	}
	
	/**
	 * An id of 0 means no drawable: it returns null without calling the loader, which in turn
	 * clears that slot on the view.
	 */
	public static Drawable getDrawable(int resID){
		if(resID==0)
			return null;
		else
			return ResourceLoader.loadDrawable(appContext, LOADER_RES_DAT_PATH, resID);
	}
	
	public static void setImageViewDrawable(ImageView imageView, int resid){
		try{
			imageView.setImageDrawable(getDrawable(resid));
		}catch(Exception e){
			SocialLog.error("LoadResource", "", e);
		}
	}
	
	/**
	 * States are tried in order and the first match wins. Enabled and pressed, or enabled and
	 * focused, show focus; enabled alone shows default; disabled but focused shows focus. The
	 * empty set matches everything else, so a disabled, unfocused view shows the third drawable.
	 */
	public static void setImageViewSelector(ImageView imageView, int defaultResid, int focusResid, int nextStepResIid){
		try{
			Drawable defaultDrawable = getDrawable(defaultResid);
			Drawable focusDrawable = getDrawable(focusResid);
			Drawable nextStepDrawable = getDrawable(nextStepResIid);
			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, focusDrawable);
			stateList.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focusDrawable);
			stateList.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
			stateList.addState(new int[] { android.R.attr.state_focused }, focusDrawable);
			stateList.addState(new int[] {}, nextStepDrawable);
			imageView.setImageDrawable(stateList);
		}catch(Exception e){
			SocialLog.error("LoadResource", "", e);
		}
	}
	
	public static void setTextViewDrawables(TextView textView, int topDrawable,int rightDrawable) {
		try {
			// The arguments are left, top, right and bottom, so passing 0 leaves the left and
			// bottom slots empty.
			textView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(0),
					getDrawable(topDrawable), getDrawable(rightDrawable),
					getDrawable(0));
		} catch (Exception e) {
			SocialLog.error("LoadResource", "", e);
		}
	}

	public static void setViewBackground(View view, int resid){
		try{
			view.setBackgroundDrawable(getDrawable(resid));
		}catch(Exception e){
			SocialLog.error("LoadResource", "", e);
		}
	}
	
	/**
	 * Same state order as setImageViewSelector, but applied as the view's background instead of
	 * its image.
	 */
	public static void setViewDrawableSelector(View view, int defaultResid, int focusResid, int nextStepResIid){
		try{
			Drawable defaultDrawable = getDrawable(defaultResid);
			Drawable focusDrawable = getDrawable(focusResid);
			Drawable nextStepDrawable = getDrawable(nextStepResIid);
			StateListDrawable stateList = new StateListDrawable();
			stateList.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, focusDrawable);
			stateList.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focusDrawable);
			stateList.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
			stateList.addState(new int[] { android.R.attr.state_focused }, focusDrawable);
			stateList.addState(new int[] {}, nextStepDrawable);
			view.setBackgroundDrawable(stateList);
		}catch(Exception e){
			SocialLog.error("LoadResource", "", e);
		}
	}
	
	/**
	 * Despite their names, both parameters are colour ints, not resource ids. Enabled and idle is
	 * always white, pressed or focused uses the first colour, and a disabled, unfocused view uses
	 * the second.
	 */
	public static void setViewColorSelector(View view, int defaultResid, int focusResid){
		try{
			// These throwaway views exist only to turn colours into drawables through
			// setBackgroundColor and getBackground.
			View defView = new View(view.getContext());
			defView.setBackgroundColor(Color.WHITE);
			
			View focView = new View(view.getContext());
			focView.setBackgroundColor(defaultResid);
			
			View nstView = new View(view.getContext());
			nstView.setBackgroundColor(focusResid);  
			
			StateListDrawable stateList = new StateListDrawable();  
			
	        stateList.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, focView.getBackground());
			stateList.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focView.getBackground());     
	        stateList.addState(new int[] { android.R.attr.state_enabled }, defView.getBackground());   
	        stateList.addState(new int[] { android.R.attr.state_focused }, focView.getBackground());  
	        stateList.addState(new int[] {}, nstView.getBackground()); 
	        view.setBackgroundDrawable(stateList);
		}catch(Exception e){
			SocialLog.error("LoadResource", "", e);
		}
	}
}
