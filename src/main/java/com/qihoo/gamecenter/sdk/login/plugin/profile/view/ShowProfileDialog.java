/*
 * Shows the signed-in user's nickname and avatar in a row above two buttons, and uploads a new
 * avatar. The new avatar comes either from a gallery pick, which is cropped first, or from a
 * bundled recommended image. The constructor sends a user-info request; its reply fills the name
 * and starts an avatar download on a separate thread. Gallery picks pass through the host
 * activity, which must forward its onActivityResult here: code 2 sends the chosen image to
 * cropping, and code 3 saves the crop and uploads it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.h.BitmapLoadTask;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.profile.task.GetUserInfoHandler;
import com.qihoo.gamecenter.sdk.login.plugin.profile.task.ModifyUserHeadShotHandler;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.io.File;

/**
 * 用户资料: 昵称和头像; 可从本地相册(裁剪后)或推荐头像上传新头像
 */
public final class ShowProfileDialog extends LoginPage {
    /** 推荐头像在资源包中的 id */
    private static final int RECOMMEND_HEAD_ID = 0x40000040;
    /**
     * Set from the reply's nickname. It stays null if the user-info reply has no data object.
     */
    public String userName;
    private final TextView nameView;
    private final ImageView headView;
    /**
     * Optional. When it is null, uploads run with no overlay.
     */
    private UploadProgress uploadProgress;

    public ShowProfileDialog(Activity activity, String insdkVersion, Intent intent) {
        super(activity, insdkVersion, intent, null);
        LinearLayout row = new LinearLayout(activity);
        headView = new ImageView(activity);
        // 64dp converted to pixels. The avatar is a square of this size, and the name is padded by
        // a quarter of it, which is 16dp.
        int size = LoginUtils.scaleByDensity(activity, 64.0F);
        row.addView(headView, new LayoutParams(size, size));
        nameView = new TextView(activity);
        nameView.setTextSize(TextSizes.size16);
        nameView.setPadding(size / 4, 0, 0, 0);
        row.addView(nameView);
        addView(row);
        addButton(string(StringKey.profile_native_album), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                // Request code 2 must match the first branch of onActivityResult.
                ShowProfileDialog.this.activity.startActivityForResult(pick, 2);
            }
        });
        addButton(string(StringKey.profile_recommend_pic).replace('\n', ' '), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the gallery and crop steps: the file made for the bundled image id is
                // uploaded directly.
                upload(ProfileUtils.createHeadshotTempFile(ShowProfileDialog.this.activity, RECOMMEND_HEAD_ID).getPath());
            }
        });
        new GetUserInfoHandler(activity).execute(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                // A reply that can't be parsed, or one without a data object, leaves the row
                // empty.
                JSONObject info = parse(data);
                JSONObject user = info == null ? null : info.optJSONObject("data");
                if (user != null) {
                    userName = user.optString("nickname");
                    nameView.setText(userName);
                    loadHead(user.optString("head_pic"));
                }
            }
        });
    }

    public final void setProgress(UploadProgress progress) {
        this.uploadProgress = progress;
    }

    private void loadHead(String url) {
        // Each call starts a new thread. The Handler binds to the looper of the thread that calls
        // loadHead, so the bitmap is applied there rather than on the download thread.
        new Thread(new BitmapLoadTask(activity, url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message that does not carry a Bitmap keeps the current image.
                if (msg.obj instanceof Bitmap) {
                    headView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        })).start();
    }

    /** 2: 从相册选了图片, 去裁剪; 3: 裁剪好的头像, 上传 */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A result with no URI matches neither branch and is dropped.
        if (requestCode == 2 && data.getData() != null) {
            ProfileUtils.startPhotoCrop(activity, data.getData());
        } else if (requestCode == 3) {
            // Uses a fixed name in the cache directory, so each crop overwrites the previous one.
            File file = new File(activity.getCacheDir(), "head_crop.jpg");
            String path = ProfileUtils.saveCroppedBitmap(data, file);
            if (path == null) {
                toast(string(StringKey.profile_modify_headshot_toast_no_thumbnail));
            } else {
                upload(path);
            }
        }
    }

    private void upload(String path) {
        if (uploadProgress != null) {
            uploadProgress.setVisibility(View.VISIBLE);
        }
        // Works on a copy so the head_shot extra stays out of the page's own intent.
        Intent upload = new Intent(intent);
        upload.putExtra("head_shot", path);
        new ModifyUserHeadShotHandler(activity).execute(activity, upload, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                // Hidden before the result is checked, so the overlay also goes away on failure.
                if (uploadProgress != null) {
                    uploadProgress.setVisibility(View.GONE);
                }
                JSONObject result = parse(data);
                // Every reply produces a toast. It shows the server's errmsg, even on success, or
                // a fixed failure text when the reply can't be parsed.
                toast(result == null ? string(StringKey.profile_modify_headshot_errtip_upload_fail) : result.optString("errmsg"));
                // A missing errno reads as -1 and counts as failure.
                if (result == null || result.optInt("errno", -1) != 0) {
                    return;
                }
                PluginPrefs.saveBoolean(activity, "gamecenter_sdk_plugin_key_headshot" + CurrentUser.getUserId(), true);
                // When opened from login, the raw reply goes to the host and the activity closes;
                // the host must implement ActivityCallback. Otherwise the avatar is reloaded from
                // the avatar URL in the reply.
                if (intent.getBooleanExtra("is_from_login", false)) {
                    ((ActivityCallback) activity).execCallback(data);
                    activity.finish();
                } else {
                    loadHead(result.optString("avatar"));
                }
            }
        });
    }
}
