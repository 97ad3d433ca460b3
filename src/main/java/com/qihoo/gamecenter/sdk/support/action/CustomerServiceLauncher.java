/*
 * Opens the customer service screen. run needs a login cookie, otherwise it toasts and finishes.
 * It then locks the orientation to the current one, sets a white background, and installs a
 * CustomerServiceActivityControl through reflection. The control creates a full-window
 * CServiceMainLayout and returns RESULT_OK when the layout does not consume back. It also resolves
 * picked images to file paths and sends them to the layout according to request code 8193 or 8194.
 */
package com.qihoo.gamecenter.sdk.support.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.lang.reflect.InvocationTargetException;

public final class CustomerServiceLauncher implements ActionDispatcher.Launchable {
    /**
     * Shared with the inner control. layout stays null until onCreateControl runs.
     */
    Activity activity;
    CServiceMainLayout layout;
    Intent intent;

    @Override
    public final void run(ActivityControl activityControl, Intent intent) {
        this.intent = intent;
        this.activity = (Activity) activityControl;
        if (TextUtils.isEmpty(CurrentUser.getCookie())) {
            ToastUtil.showToast(this.activity, "请登录后使用此功能", 0);
            this.activity.finish();
        } else {
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so true is passed only when
            // the screen is currently landscape.
            SupportUtils.setScreenOrientation(this.activity.getResources().getConfiguration().orientation == 2, this.activity);
            // -1 is 0xFFFFFFFF, which is opaque white.
            this.activity.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
            try {
                // Reflection failures are only logged, and the activity stays open without this
                // control.
                this.activity.getClass().getDeclaredMethod("setActivityControl", new Class[]{ActivityControl.class}).invoke(this.activity, new Object[]{new CustomerServiceActivityControl(activityControl)});
            } catch (SecurityException e) {
                LogUtil2.error("SupportModule.", "CustomerService", e.toString());
            } catch (NoSuchMethodException e2) {
                LogUtil2.error("SupportModule.", "CustomerService", e2.toString());
            } catch (IllegalArgumentException e3) {
                LogUtil2.error("SupportModule.", "CustomerService", e3.toString());
            } catch (IllegalAccessException e4) {
                LogUtil2.error("SupportModule.", "CustomerService", e4.toString());
            } catch (InvocationTargetException e5) {
                LogUtil2.error("SupportModule.", "CustomerService", e5.toString());
            }
        }

    }

    private final class CustomerServiceActivityControl extends BaseActivityControl {
        public CustomerServiceActivityControl(ActivityControl activityControl) {
            super(activityControl);
        }

        public final void onCreateControl(Bundle extras) {
            super.onCreateControl(extras);
            CustomerServiceLauncher.this.layout = new CServiceMainLayout(CustomerServiceLauncher.this.activity, CustomerServiceLauncher.this.intent);
            // -1 is MATCH_PARENT in both dimensions.
            CustomerServiceLauncher.this.activity.setContentView(CustomerServiceLauncher.this.layout, new FrameLayout.LayoutParams(-1, -1));
        }

        public final void onBackPressedControl() {
            // layout must be non-null here, so onCreateControl must already have run. The -1
            // result is Activity.RESULT_OK.
            if (!CustomerServiceLauncher.this.layout.handleBackPressed()) {
                CustomerServiceLauncher.this.activity.setResult(-1);
                super.onBackPressedControl();
            }
        }

        public final void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            // Only RESULT_OK (-1) with a data intent is handled; cancelled or empty results are
            // ignored.
            if (resultCode == -1) {
                if (data != null) {
                    Uri uri = data.getData();
                    // Asks the content Uri for its "_data" column, which holds a file path for
                    // media store entries.
                    String[] columns = new String[]{"_data"};
                    Cursor cursor = CustomerServiceLauncher.this.activity.getContentResolver().query(uri, columns, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    String picturePath = null;
                    // The finally block closes the cursor even if reading throws. A missing column
                    // (index -1) or an empty cursor leaves the path null.
                    try {
                        int columnIndex = cursor.getColumnIndex(columns[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                    if (picturePath == null) {
                        return;
                    }
                    // Other request codes are ignored, even though the query has already run.
                    if (requestCode == 8193) {
                        CustomerServiceLauncher.this.layout.onImagePicked(picturePath);
                    } else if (requestCode == 8194) {
                        CustomerServiceLauncher.this.layout.onReplyImagePicked(picturePath);
                    }
                }

            }
        }
    }
}
