/*
 * Nickname editor built on LoginPage with no controller, so it is shown by whoever creates it
 * rather than switched to. modify validates the trimmed nickname, shows progress and runs
 * ModifyNickNameTask. The errno in the reply body picks an error message; on success the current
 * user's nickname is updated and the listener gets a JSON string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.login.plugin.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.login.plugin.task.ModifyNickNameTask;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

/**
 * 修改昵称: 输入新昵称提交, 成功后把 {"errno":0,"nick":新昵称} 交给监听者
 */
public final class ModifyNickDialog extends LoginPage {

    /** 昵称修改成功, result 为结果 JSON */
    public interface OnNickModifiedListener {
        void onNickModified(String result);
    }

    private final OnNickModifiedListener listener;
    private final EditText nickEdit;

    public ModifyNickDialog(Activity activity, String insdkVersion, Intent intent, OnNickModifiedListener listener) {
        super(activity, insdkVersion, intent, null);
        this.listener = listener;
        addText(string(StringKey.name_set_tips), TextSizes.size16);
        nickEdit = addField(string(StringKey.topic_user_name_hint), false);
        addButton(string(StringKey.profile_btn_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
    }

    /**
     * Codes 1020, 5201 and 5202 have their own messages. Every other value, including the -1 used
     * for a null body, maps to the generic failure.
     */
    private static StringKey errorText(int errno) {
        switch (errno) {
            case 1020:
                return StringKey.profile_modify_nickname_errtip_authentication_fail;
            case 5201:
                return StringKey.profile_modify_nickname_errtip_name_empty;
            case 5202:
                return StringKey.profile_modify_nickname_errtip_name_invailed;
            default:
                return StringKey.profile_modify_nickname_errtip_modified_fail;
        }
    }

    private void modify() {
        final String nick = text(nickEdit);
        // An empty or whitespace-only nickname is rejected locally, with the same message as
        // server code 5201.
        if (TextUtils.isEmpty(nick)) {
            toast(string(StringKey.profile_modify_nickname_errtip_name_empty));
            return;
        }
        busy(string(StringKey.name_setting_tips));
        ModifyNickNameTask task = new ModifyNickNameTask(activity, intent);
        task.setUsername(nick);
        task.execute3(new CancelableCallback() {
            @Override
            public void onCallback(int errorCode, JSONObject content) {
                idle();
                // Success is decided by the errno in the body; a missing errno counts as -1.
                int errno = content == null ? -1 : content.optInt("errno", -1);
                if (errno != 0) {
                    toast(string(errorText(errno)));
                    return;
                }
                // Stored before the listener is called, so CurrentUser already holds the new
                // nickname when it runs.
                CurrentUser.setUserNickname(nick);
                try {
                    // Nick "Tom" yields {"errno":0,"nick":"Tom"}. If building the JSON throws, the
                    // error is reported and the listener is not called.
                    listener.onNickModified(new JSONObject().put("errno", 0).put("nick", nick).toString());
                } catch (Exception e) {
                    ErrorReporter.errorWithThrowable("ModifyNickDialog", "nick result error!", e);
                }
            }
        });
    }
}
