/*
 * Shows the quit screen. run installs a QuitActivityControl into the activity through reflection,
 * with no login or network check. The control creates a full-screen QuitView from the intent and
 * records a 360sdk_quit_show stat event. Back closes the view with code 0 before the default back
 * handling runs.
 */
package com.qihoo.gamecenter.sdk.support.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;

public final class QuitLauncher implements ActionDispatcher.Launchable {
    Activity activity;
    Intent intent;

    @Override
    public final void run(ActivityControl activityControl, Intent intent) {
        this.activity = (Activity) activityControl;
        this.intent = intent;

        try {
            // Reflection failures are only logged, and the activity stays open without this
            // control.
            this.activity.getClass().getDeclaredMethod("setActivityControl", new Class[]{ActivityControl.class}).invoke(this.activity, new Object[]{new QuitActivityControl(activityControl)});
        } catch (SecurityException e) {
            LogUtil2.error("SupportModule.", "Quit", e.toString());
        } catch (NoSuchMethodException e2) {
            LogUtil2.error("SupportModule.", "Quit", e2.toString());
        } catch (IllegalArgumentException e3) {
            LogUtil2.error("SupportModule.", "Quit", e3.toString());
        } catch (IllegalAccessException e4) {
            LogUtil2.error("SupportModule.", "Quit", e4.toString());
        } catch (InvocationTargetException e5) {
            LogUtil2.error("SupportModule.", "Quit", e5.toString());
        }

    }

    private final class QuitActivityControl extends BaseActivityControl {
        private QuitView quitView;

        public QuitActivityControl(ActivityControl activityControl) {
            super(activityControl);
        }

        public final void onCreateControl(Bundle extras) {
            super.onCreateControl(extras);
            // The window background is kept only when the intent carries the ui_background_pictrue
            // extra; otherwise it is cleared.
            if (!QuitLauncher.this.intent.hasExtra("ui_background_pictrue")) {
                QuitLauncher.this.activity.getWindow().setBackgroundDrawable(null);
            }
            this.quitView = new QuitView(QuitLauncher.this.activity, QuitLauncher.this.intent);
            this.quitView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            QuitLauncher.this.activity.setContentView(this.quitView);
            QHStatDo.event("360sdk_quit_show", null);
        }

        public final void onBackPressedControl() {
            // quitView is created in onCreateControl, so back before creation throws. close
            // receives code 0 and a label for the back key or X button before the default
            // handling.
            this.quitView.close(QuitLauncher.this.activity, 0, "返回键/X关闭");
            super.onBackPressedControl();
        }
    }
}
