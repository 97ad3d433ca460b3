/*
 * Builds the passport requests for registration and password change, and checks user input for
 * them. The URL builders MD5-hash each password with LoginUtils.md5, URL-encode and lowercase it,
 * and collect the request fields in a map with a "method" name and a device mid from buildMid. The
 * map and the app key then go to PassportUrl.buildPassportUrl. reportRegisterEnd parses the server
 * reply afterwards and sends a success or failure event through QHStatDo, while isWeakPassword,
 * containsChinese and deleteFromFirstNonAscii check or trim input text.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.stat.QHStatDo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册工具类
 */
public final class RegisterUtils {
    /**
     * 从第一个非ascii 开始删除editable 内容
     */
    public static Editable deleteFromFirstNonAscii(Editable editable) {
        // Returns null both when the text is empty and when it is all ASCII, so null means nothing
        // was removed; otherwise the same Editable is changed in place and returned.
        Editable e = null;
        int index = -1;
        if (!TextUtils.isEmpty(editable)) {
            char[] cs = editable.toString().toCharArray();
            for (int ii = 0; ii < cs.length; ii++) {
                char c = cs[ii];
                // c / 128 is non-zero exactly when c >= 128, the first non-ASCII char; for example
                // "ab中c" gives index 2, and the delete leaves "ab".
                if (c / 128 != 0) {
                    index = ii;
                    break;
                }
            }
        }
        if (index != -1) {
            e = editable.delete(index, editable.length());
        }
        return e;
    }

    /**
     * 随机生成10位数字串
     */
    public static String generateRandomDigits() {
        // Seeded from the clock, so the result depends only on the millisecond of the call.
        long seed = System.currentTimeMillis();
        Random rand = new Random(seed);
        StringBuilder sb = new StringBuilder();
        final int CODE_LEN = 10;
        for (int ii = 0; ii < CODE_LEN; ++ii) {
            int r = rand.nextInt();
            // r % 10 lies in -9..9 because nextInt can be negative, and abs folds it to one digit
            // 0..9; ten such digits are appended, leading zeros allowed.
            r = Math.abs(r % 10);
            sb.append(r);
        }
        String rcode = sb.toString();
        LogUtil2.debug("LoginModule.", "RegisterUtils", "rcode=" + rcode);
        return rcode;
    }

    /**
     * 创建mid
     *
     * @param context 上下文
     */
    public static String buildMid(Context context) {
        // mid is the MD5 of the device id plus the Android release string, URL-encoded and
        // lowercased. A missing permission or a null id falls back to "none imei", so the value
        // depends only on the device id and OS version.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            ErrorReporter.warn("RegisterUtils", "no device id: " + e);
        }
        if (null == imei) {
            imei = "none imei";
        }
        String baseIdent = imei + Build.VERSION.RELEASE;
        String mid = "";
        try {
            String md5 = LoginUtils.md5(baseIdent);
            mid = URLEncoder.encode(md5, "UTF-8");
            mid = mid.toLowerCase();
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.errorWithThrowable("RegisterUtils", "", e);
            // On encoding failure the raw unhashed ident is returned instead of the hash.
            mid = baseIdent;
        }
        return mid;
    }

    /**
     * 获取修改密码的url
     *
     * @param context Context
     */

    public static String buildModifyPwdUrl(Context context, String account, String oldpwd, String newpwd) {
        String pwdMd5;
        String newpwdMd5;
        String url = null;
        // Both passwords are hashed, encoded and lowercased before sending; a null return means
        // the encoding step failed and no url was built.
        try {
            pwdMd5 = "";
            pwdMd5 += URLEncoder.encode(LoginUtils.md5(oldpwd), "UTF-8");
            pwdMd5 = pwdMd5.toLowerCase();
            newpwdMd5 = "";
            newpwdMd5 += URLEncoder.encode(LoginUtils.md5(newpwd), "UTF-8");
            newpwdMd5 = newpwdMd5.toLowerCase();
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.errorWithThrowable("RegisterUtils", "", e);
            return url;
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("account", account);
        header.put("type", "2");//1:匹配邮箱  非1:手机
        header.put("oldpwd", pwdMd5);
        header.put("newpwd", newpwdMd5);
        // The method field selects the passport operation, and buildPassportUrl packs all fields
        // with the app key into the final url.
        header.put("method", "CommonAccount.modifyAccountPwd");
        // Only the field names are logged, not their values.
        LogUtil2.debug("LoginModule.", "RegisterUtils", "getModifyPwdUrl params = " + header.keySet());
        url = PassportUrl.buildPassportUrl(header, AppInfo.getAppKey(context));
        LogUtil2.debug("LoginModule.", "RegisterUtils", "getModifyPwdUrl url = " + url);
        return url;
    }

    /**
     * 获取注册的url
     *
     * @param sc      服务端需要的校验参数
     * @param uc      用户行为序列字符串
     * @return url
     */
    public static String buildRegisterUrl(Context context, String regAccount, String password, String uc, String sc) {
        String url = null;
        String pwdMd5 = "";
        try {
        	
            pwdMd5 += URLEncoder.encode(LoginUtils.md5(password), "UTF-8");
            pwdMd5 = pwdMd5.toLowerCase();
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.errorWithThrowable("RegisterUtils", "", e);
            return url;
        }
        Map<String, String> header = new HashMap<String, String>();        
        String type = "";
        String lname = "^([a-z0-9A-Z_-])+(\\.[a-z0-9A-Z_-]+)*";
        String edom = "@([a-z0-9A-Z_-])+((\\.\\w{2,}){1,3})$";
        boolean isEmail = Pattern.matches(lname + edom, regAccount);
        if (isEmail) {
            type = "1";//邮箱注册
        } else {
            type = "4";//手机注册
        }
        header.put("account", regAccount);
        header.put("type", type);
        header.put("password", pwdMd5);
        // pwdmethod "1" goes with the MD5 password, and fields lists the user attributes asked for
        // in the reply.
        header.put("pwdmethod", "1");
        header.put("fields", "qid,username,loginemail");
         header.put("head_type", "m");        
        String mid = RegisterUtils.buildMid(context);
        header.put("mid", mid);
        // sc and uc are passed through unchanged, so a null value goes into the map as is.
        header.put("sc", sc);
        header.put("uc", uc);
        header.put("method", "CommonAccount.register");
        LogUtil2.debug("LoginModule.", "RegisterUtils", "getRegisterUrl params = " + header.keySet());
        url = PassportUrl.buildPassportUrl(header, AppInfo.getAppKey(context));
        LogUtil2.debug("LoginModule.", "RegisterUtils", "getRegisterUrl url = " + url);
        return url;
    }

    /**
     * 注册结束时调用的统计
     *
     * @param regType 注册方式
     * @param result  the regEnd callback string
     */
    public static void reportRegisterEnd(String result, String regType) {
        final String KEY_PARAM_ERROR_NO = "errno";
        final String KEY_PARAM_ERROR_MSG = "errmsg";

        // errorNo stays -1 if the reply is null or not JSON, so a parse failure is reported as a
        // failed registration with an empty message.
        int errorNo = -1;
        String errorMsg = "";
        try {

            JSONObject jo = new JSONObject(result);
            errorNo = jo.optInt(KEY_PARAM_ERROR_NO, -1);
            errorMsg = jo.optString(KEY_PARAM_ERROR_MSG, "");

            // Known passport error numbers are replaced with localized texts from PaymentStrings.
            // Any other number, including 0, gets the io_exception text, which is only sent when
            // errorNo is non-zero.
            if (213 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_name_used);
            } else if (215 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_name_vacant);
            } else if (225 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_name_invalid);
            } else if (231 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_name_too_long);
            } else if (232 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_mail_format);
            } else if (1030 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_account_vacant);
            } else if (1033 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_account_type);
            } else if (1034 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_account_length);
            } else if (1035 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_account_invalid);
            } else if (1037 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_account_used);
            } else if (1060 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_pwd_invalid);
            } else if (1070 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_req_source);

            } else if (1251 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_encryption_invalid);
            } else if (1252 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_mid_invalid);
            } else if (5010 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_verify_need);
            } else if (5011 == errorNo) {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.reg_verify_error);
            } else {
                errorMsg = PaymentStrings.getString(PaymentStrings.StringKey.io_exception);
            }
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("RegisterUtils", "statOnRegisterEnd Error!", e);
        }

        // 注册统计
        final String KEY_PARAM_LOGIN_ERROR_NO = "login_error_no";
        final String KEY_PARAM_LOGIN_ERROR_MSG = "login_error_msg";
        final String KEY_PARAM_LOGIN_REG_MODE = "login_reg_mode";
        final String LOGIN_SUCCESS = "360sdk_login_reg_success";
        final String LOGIN_FAILED = "360sdk_login_reg_failed";
        // Only errno 0 counts as success. For example, {"errno":1037} sends the failed event with
        // login_error_no "1037" and the reg_account_used text, while a success event carries only
        // the registration mode.
        final String LOGIN_EVENT = errorNo == 0 ? LOGIN_SUCCESS : LOGIN_FAILED;
        Map<String, String> map = new HashMap<String, String>();
        if (errorNo != 0) {
            map.put(KEY_PARAM_LOGIN_ERROR_NO, "" + errorNo);
            map.put(KEY_PARAM_LOGIN_ERROR_MSG, errorMsg);
        }
        map.put(KEY_PARAM_LOGIN_REG_MODE, regType);
        QHStatDo.event(LOGIN_EVENT, map);
    }

    /**
     * 判断是否为弱密码：
     * 各字符的数值(Character.getNumericValue)构成等差序列（例如123456、111111、abcdef），
     * 或者是常见密码列表的子串时，返回true
     *
     * @param ps the password to set
     */
    public static boolean isWeakPassword(String ps) {
        // The input needs at least two characters, because cs[0] and cs[1] are read
        // unconditionally.
        char[] cs = ps.toCharArray();
        // getNumericValue gives 0..9 for digits, 10..35 for letters of either case and a negative
        // value for other chars, so the sequence check only starts when both first chars have a
        // value.
        int first = Character.getNumericValue(cs[0]);
        int prev = Character.getNumericValue(cs[1]);
        boolean isSequence;
        if (first >= 0 && prev >= 0) {
            // step is the difference between the first two values, and each following pair must
            // repeat it: "123456" has step -1 and "111111" has step 0. A later symbol such as "!"
            // yields -1 and breaks the run. With exactly two chars the loop does not run, so any
            // two letters or digits count as a sequence.
            int step = first - prev;
            isSequence = true;
            for (int ii = 1; ii < cs.length - 1; ii++) {
                int next = Character.getNumericValue(cs[ii + 1]);
                if (prev - next != step) {
                    isSequence = false;
                    break;
                }
                prev = next;
            }
        } else {
            isSequence = false;
        }
        // The list is one comma-joined string, so the check below is a case-sensitive substring
        // test: any part of an entry, such as "qwe" or "1234", also counts as weak.
        String s = "asdasd,"
                + "asdfgh,"
                + "asdfghjkl,"
                + "Iloveyou,"
                + "qwerty,"
                + "Password,"
                + "Passwd,"
                + "Woaini,"
                + "Wodemima,"
                + "Woaiwojia,"
                + "zxcvbn,"
                + "tamade,"
                + "nimade,"
                + "123abc,"
                + "0123456, 0123456789,"
                + "100200,"
                + "102030,"
                + "121212,"
                + "111222,"
                + "115415,"
                + "123000,"
                + "123123,"
                + "123789,"
                + "12301230,"
                + "123321,"
                + "123456,"
                + "1234560,"
                + "123465,"
                + "1234567,"
                + "12345678,"
                + "123456789,"
                + "1234567890,"
                + "123123123,"
                + "1314520,"
                + "1314521,"
                + "147258369,"
                + "147852369,"
                + "159357,"
                + "168168,"
                + "201314,"
                + "211314,"
                + "321321,"
                + "456456,"
                + "4655321,"
                + "521521,"
                + "5201314,"
                + "520520,"
                + "741852,"
                + "741852963,"
                + "7758258,"
                + "7758521,"
                + "654321,"
                + "852963,"
                + "987654,"
                + "963852741," +
                "000000," +
                "11111111111111," +
                "112233," +
                "666666," +
                "888888," +
                "abcdef," +
                "abcabc," +
                "abc123," +
                "a1b2c3," +
                "aaa111," +
                "123qwe," +
                "qweasd," +
                "admin," +
                "password," +
                "p@ssword," +
                "passwd," +
                "iloveyou," +
                "1qaz2wsx," +
                "qwertyuiop," +
                "qq123456," +
                "1q2w3e4r," +
                "123456abc," +
                "abc123456," +
                "qazwsxedc," +
                "1q2w3e4r5t";
        return isSequence || s.indexOf(ps) >= 0;
    }

    /**
     * 闪登快速注册
     *
     * @param context Context
     * @param pwd     验证过的密码
     * @param code    验证码
     */
    public static String buildRegisterWithSmsCodeUrl(Context context, String account, String pwd, String code) {
        String url = null;
        // 加密密码(Md5)
        String pwdMd5 = "";
        // An empty password skips hashing and leaves pwdMd5 empty, which later selects the
        // random-password request.
        if (!TextUtils.isEmpty(pwd)) {
            try {
                pwdMd5 += URLEncoder.encode(LoginUtils.md5(pwd), "UTF-8");
                pwdMd5 = pwdMd5.toLowerCase();
            } catch (UnsupportedEncodingException e) {
                ErrorReporter.errorWithThrowable("RegisterUtils", "", e);
                return url;
            }
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("account", account);
        header.put("type", "2");//1:匹配邮箱  非1:手机

        // Without a password, the request sets is_rand_pass instead of sending a password field.
        if (TextUtils.isEmpty(pwdMd5)) {
            header.put("is_rand_pass", "1");
        } else {
            header.put("password", pwdMd5);
        }
        header.put("pwdmethod", "1");

        header.put("fields", "qid,username,loginemail");

        header.put("head_type", "m");//头像风格
         String mid = RegisterUtils.buildMid(context);
        header.put("mid", mid);
        // smscode carries the verification code; unlike buildRegisterUrl, no sc or uc fields are
        // sent.
        header.put("smscode", code);
        header.put("method", "CommonAccount.register");
        LogUtil2.debug("LoginModule.", "RegisterUtils", "getRegisterWithSmsCodeUrl params = " + header.keySet());
        url = PassportUrl.buildPassportUrl(header, AppInfo.getAppKey(context));
        LogUtil2.debug("LoginModule.", "RegisterUtils", "getRegisterWithSmsCodeUrl url = " + url);
        return url;
    }

    /**
     * 判断是否包含中文字符
     *
     * @param str 需要判断的字符串
     * @return 如包含中文字符，返回true，否则返回false
     */
    public static boolean containsChinese(String str) {
        boolean flag = false;
        // Null, empty or whitespace-only input returns false without scanning; otherwise the scan
        // stops at the first matching char.
        if (str != null && !"".equals(str.trim())) {
            for (int ii = 0; ii < str.length(); ii++) {
                char c = str.charAt(ii);
                flag = (c >= 0x4e00 && c <= 0x29FA5); // 大于等于0x4e00的字符视为中文
                if (flag) {
                    break;
                }
            }
        }
        return flag;
    }
}
