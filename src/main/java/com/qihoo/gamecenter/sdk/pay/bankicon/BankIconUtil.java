/*
 * Turns a bank code into a logo drawable by reading the public int field on GSR named after the
 * code, falling back to the 0x4000000f id when the field or drawable is missing.
 */
package com.qihoo.gamecenter.sdk.pay.bankicon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;
import com.qihoo.gamecenter.sdk.pay.res.GSR;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * 银行卡图标工具类
 */
public final class BankIconUtil {

    /**
     * 根据银行码获取银行logo的id
     * 
     */
	public static int getBankIconId(String code) {
		// Kept when reflection fails, as for an unknown or null code.
		int icon = 0x4000000f;
		try {
			Field field = GSR.class.getField("bank_icon_"
					+ code.trim().toLowerCase());
			icon = Integer.valueOf(field.getInt(field));
		} catch (Exception e) {

		}
		return icon;
	}

    /**
     * 根据银行码获取银行logo的drawable对象
     * 
     */
    public static Drawable getBankIcon(Context context, String code) {
        Drawable icon = null;
        // Only ASCII letters, or an empty code, pass: "XYZ" is looked up while "XYZ01" returns
        // null at once.
        if (Pattern.compile("[a-zA-Z]*").matcher(code).matches()) {
            if (DrawableLoader.getInstance(context) != null) {
            	icon = DrawableLoader.getDrawable(getBankIconId(code));
				if (icon == null) {
					icon = DrawableLoader.getDrawable(0x4000000f);
				}
			}
		}
        return icon;
    }
}
