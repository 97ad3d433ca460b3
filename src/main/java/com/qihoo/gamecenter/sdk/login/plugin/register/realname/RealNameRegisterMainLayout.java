/*
 * Real-name page that checks a name and an 18-character ID number, then closes the activity. The
 * name must be 2 to 15 characters drawn from the CJK range or the middle dot. The ID must pass the
 * weighted checksum in isIdNumber. Each failed check shows its own toast and keeps the page open.
 * Success only finishes the activity; no result is set and no request is sent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

/**
 * 实名注册: 输入姓名和身份证号(18 位, 校验位按 GB 11643 计算), 校验通过后进入游戏
 */
public final class RealNameRegisterMainLayout extends LoginPage {
    /**
     * One weight for each of the first 17 digits. The weighted sum modulo 11 indexes CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private final EditText nameEdit;
    private final EditText idEdit;

    public RealNameRegisterMainLayout(Activity activity, Intent intent) {
        super(activity, AppIdResolver.resolveSdkVersion(intent), intent, null);
        addText(string(StringKey.real_name_reg_logo_tip), TextSizes.size18);
        addText(string(StringKey.real_name_reg_tip), TextSizes.size14);
        nameEdit = addField(string(StringKey.real_name_reg_name_tip) + string(StringKey.real_name_reg_name_hint), false);
        idEdit = addField(string(StringKey.real_name_reg_id_number_tip) + string(StringKey.real_name_reg_id_number_hint), false);
        addButton(string(StringKey.real_name_reg_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public final boolean handleBackPressed() {
        return false;
    }

    static boolean isIdNumber(String id) {
        // Requires 17 digits followed by a digit or an uppercase X. This means X is only accepted
        // as the last character, and the loop below never reads it.
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, and CHECK_CODES.charAt(2) is 'X'. The
        // number passes only if its 18th character is 'X'.
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    private void submit() {
        String name = text(nameEdit);
        // Uppercased, so a trailing lowercase x is accepted.
        String id = text(idEdit).toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            toast(string(StringKey.real_name_reg_name_input_right_name));
        } else if (id.length() != 18) {
            toast(string(StringKey.real_name_reg_id_number_input_right_number));
        } else if (!isIdNumber(id)) {
            toast(string(StringKey.real_name_reg_id_number_invalid));
        } else {
            activity.finish();
        }
    }
}
