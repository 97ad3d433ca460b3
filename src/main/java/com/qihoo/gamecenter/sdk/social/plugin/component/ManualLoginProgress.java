/*
 * A full-screen translucent overlay that swallows touches and centres a fixed-width progress view
 * over the content beneath. show starts the progress animation, sets the tip text and makes the
 * overlay visible, and hide reverses each step. init only calls hide, so callers use it to start
 * hidden.
 */
package com.qihoo.gamecenter.sdk.social.plugin.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.login.plugin.component.ProgressView;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

public class ManualLoginProgress
  extends RelativeLayout
{
  private ProgressView progressView;
  private boolean showing;
  
  public ManualLoginProgress(Context context, String tips)
  {
    super(context);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    setLayoutParams(layoutParams);
    // Alpha 80 of 255 dims the screen while leaving the content below partly visible.
    setBackgroundColor(Color.argb(80, 40, 40, 40));
    setGravity(Gravity.CENTER);
    // A clickable overlay consumes taps, so views underneath cannot be pressed while it is shown.
    setClickable(true);
    this.progressView = new ProgressView(context);
    // 320 dp is converted to pixels for the device density; the height follows the progress view's
    // content.
    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(AppInfo.dipToPx(context, 320.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
    this.progressView.setLayoutParams(progressParams);
    addView(this.progressView);
    this.showing = false;
  }
  
  /** starts hidden */
  public final void init()
  {
    hide();
  }

  public final void hide()
  {
    setVisibility(View.GONE);
    // The animation is stopped as well as hidden, so a GONE overlay does not keep animating.
    this.progressView.stopProgress();
    this.showing = false;
  }
  
  public final void show(String tips)
  {
    this.progressView.startProgress();
    this.progressView.setViewTips(tips);
    setVisibility(View.VISIBLE);
    this.showing = true;
  }
}
