/*
 * Holds the fields of an SMS billing command read from a Bundle, checks their fixed lengths and
 * builds the message text by joining them. isValid and getCommand cover only the three required
 * IDs. checkParam and getSmsCmd cover all eight fields, including extraData, which callers set
 * directly. sendSms sends the full command only when every length matches.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class SmsPayInfo {

    /**
     * 计费点编码
     * 长度为 4
     */
    private String fid;
    /**
     * 附加数据
     * 长度为 16
     */
	public String extraData;
    
    
	/**
	 * 信息资费类型
	 * 2 位长度
	 */
	private String feeType;
	
	/**
	 * 合作运营商ID
	 * 长度为 6
	 */
	private String cpId;
	
	/**
	 * 合作运营商服务ID
	 * 长度为 12
	 */
	private String cpServiceId;
	
	/**
	 * 消费代码
	 * 长度为 12
	 */
	private String consumerCode;
	
	
	/**
	 * 套餐包编码
	 * 长度为 12
	 */
    private String packageId;
    /**
     * 长度为 6
     */
    private String cpSign;
    

    /**
     * cpId, cpServiceId and consumerCode have no default and may be null, which isValid then
     * rejects; the other fields fall back to fixed strings when missing or empty. The bundle
     * itself must not be null.
     */
    public SmsPayInfo(Bundle arguments) {
    	this.feeType = getStringOrDefault(arguments, "fee_type", "12");
    	this.cpId = arguments.getString("cp_id");
    	this.cpServiceId = arguments.getString("cp_serviceid");
    	this.consumerCode = arguments.getString("consumer_code");
    	this.fid = getStringOrDefault(arguments, "fid", "1000");
    	this.packageId = getStringOrDefault(arguments, "package_id", "000000000000");
    	this.cpSign = getStringOrDefault(arguments, "cp_sign", "000000");
    }

    /**
     * An empty string is treated the same as a missing key.
     */
    private static String getStringOrDefault(Bundle bundle, String key, String defaultValue) {
        String stringValue = bundle.getString(key);
        return TextUtils.isEmpty(stringValue) ? defaultValue : stringValue;
    }

    /**
     * Null counts as a wrong length, so unset fields fail every check.
     */
    private static boolean hasWrongLength(String value, int length) {
       if (value == null || value.length() != length) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the three required IDs; e.g. a 6-character cpId, 12-character service ID and
     * 12-character consumer code pass even while extraData is unset.
     */
    public final boolean isValid() {
        if (hasWrongLength(cpId, 6)) {
        	return false;
        } else if (hasWrongLength(cpServiceId, 12)) {
        	return false;
        } else if (hasWrongLength(consumerCode, 12)) {
        	return false;
        }
        return true;
    }

    /**
     * Joins the three required IDs, 30 characters when isValid holds; lengths are not checked
     * here, so a null field appears as the text "null".
     */
    public final String getCommand() {
        StringBuilder builder = new StringBuilder();
        builder.append(cpId).append(cpServiceId).append(consumerCode);
        LogUtil2.debug("PayModule.", "CmccSms", "getPayInfo1=", builder.toString());
        return builder.toString();
    }

    /**
     * When every check passes the command is 2+6+12+12+4+12+6+16 = 70 characters.
     */
    private boolean checkParam() {
        boolean valid = true;
        if (hasWrongLength(feeType, 2)) {
            valid = false;
        } else if (!isValid()) {
            valid = false;
        } else if (hasWrongLength(fid, 4)) {
            valid = false;
        } else if (hasWrongLength(packageId, 12)) {
            valid = false;
        } else if (hasWrongLength(cpSign, 6)) {
            valid = false;
        } else if (hasWrongLength(extraData, 16)) {
            valid = false;
        }
        return valid;
    }
    
    private String getSmsCmd() {
        StringBuilder cmd = new StringBuilder();

        cmd.append(feeType).append(cpId);
        cmd.append(cpServiceId).append(consumerCode);
        cmd.append(fid).append(packageId);
        cmd.append(cpSign).append(extraData);
    
        String msg = cmd.toString();
        LogUtil2.debug("PayModule.", "CmccSms", "getPaySmsMsg=", msg);
        return msg;
    }

    /**
     * If any length check fails, nothing is sent and nothing is reported.
     */
    public final void sendSms(){
    	if(checkParam()){
    		String msg=getSmsCmd();
    		if(!TextUtils.isEmpty(msg)){
    			SmsManager sms = SmsManager.getDefault();
    			// No sent or delivery intents are passed, so the outcome is not tracked here.
    			sms.sendTextMessage("106588992", null,msg, null, null);
    		}
    	}
    }
}
