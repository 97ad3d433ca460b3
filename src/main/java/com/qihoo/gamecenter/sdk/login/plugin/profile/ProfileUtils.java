/*
 * Static helpers for the profile headshot flow. startPhotoCrop launches the system crop activity
 * with request code 3 and asks for the bitmap in the result intent. saveCroppedBitmap then writes
 * that bitmap to a JPEG file. createHeadshotTempFile copies a packaged resource into a cache file.
 * buildAccountInfoUrl builds a passport request for an account's nickname, head picture and secure
 * mobile. The remaining methods read or write per-key boolean flags in PluginPrefs.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class ProfileUtils {
    public static File createHeadshotTempFile(Context context, int resId) {

        File tempDir = new File(context.getCacheDir(), "head_pic");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Same path on every call, so each call overwrites the previous temp file.
        File tmpFile = new File(tempDir, "upload_temp");
        tmpFile.deleteOnExit();

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(tmpFile);
            ResourceLoader.getInstance(context);
            byte[] bytes = ResourceLoader.getBytes(resId);

            if (bytes != null) {
                fos.write(bytes);
                fos.flush();
            }
        } catch (Throwable e) {
            ErrorReporter.errorWithThrowable("ProfileUtils", "genTempFileFromResource error", e);
        } finally {
            if (fos != null) {
                IoUtils.closeQuietly(fos);
            }
        }
        return tmpFile;
    }

    public static String buildAccountInfoUrl(Context context, String account, String head_type) {

        LogUtil2.debug("LoginModule.", "ProfileUtils", "account = " + account);

        // The map, including the account, is written to debug output below.
        HashMap params = new HashMap();
        params.put("account", account);
        params.put("head_type", head_type);
        params.put("fields", "nickname,head_pic");
        params.put("sec_fields", "secmobile");
        params.put("method", "CommonAccount.getAccountInfo");

        LogUtil2.debug("LoginModule.", "ProfileUtils",
                "getAccountInfoUrl params = " + params);

        // The app key from AppInfo goes in with the parameters, and the resulting URL is returned
        // as is.
        String url = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(context));

        LogUtil2.debug("LoginModule.", "ProfileUtils",
                "getAccountInfoUrl url = " + url);

        return url;
    }

    public static String saveCroppedBitmap(Intent data, File file) {

        Bundle extras = data.getExtras();

        // Returns null when there are no extras, no bitmap or the file cannot be opened. A flush
        // or close error is only logged, and the path is still returned.
        String picAbsoluteFilePath = null;
        if (null != extras) {
            // The bitmap sits under "data" because startPhotoCrop sets return-data.
            Bitmap photo = (Bitmap) extras.getParcelable("data");
            if (null == photo) {
                return null;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                picAbsoluteFilePath = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                ErrorReporter.warn("ProfileUtils", "setPicToView exception is " + e.getLocalizedMessage());
            } finally {
                try {
                    if (null != fos) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    ErrorReporter.warn("ProfileUtils", "setPicToView exception is " + e.getLocalizedMessage());
                }
            }
        }

        return picAbsoluteFilePath;
    }

    public static void startPhotoCrop(Activity activity, Uri uri) {

        try {
            LogUtil2.debug("LoginModule.", "ProfileUtils", "startPhotoZoom uri is " + uri.toString());

            // Needs an activity that handles this action; if none exists, the toast below is
            // shown.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是裁剪图片宽高
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            // Returns the cropped 150x150 bitmap in the result extras, where saveCroppedBitmap
            // reads it.
            intent.putExtra("return-data", true);
            // The caller's onActivityResult must check request code 3 to route this result.
            activity.startActivityForResult(intent, 3);

        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(
                    activity,
                    PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_toast_no_gallery),
                    Toast.LENGTH_SHORT);
        } catch (Exception e) {
            // Other failures, such as a null uri reaching toString, are only logged.
            ErrorReporter.warn("ProfileUtils", "selectPic exception is " + e.getLocalizedMessage());
        }
    }

    public static void setHeadshotRefused(Context context, String key, boolean allow) {

        // Stores the third argument under the refuse prefix plus key, and isHeadshotRefused
        // returns that same value, so passing true marks the key as refused.
        PluginPrefs.saveBoolean(context,
                "gamecenter_sdk_plugin_key_refuse_modify_headshot" + key, allow);
    }

    public static boolean isHeadshotRefused(Context context, String key) {

        return PluginPrefs.readBoolean(context, "gamecenter_sdk_plugin_key_refuse_modify_headshot" + key);
    }

    public static boolean isHeadshotAllowed(Context context, String key) {

        // Uses a different prefix from the refuse flag, and nothing here writes it.
        return PluginPrefs.readBoolean(context, "gamecenter_sdk_plugin_key_headshot" + key);
    }
}
