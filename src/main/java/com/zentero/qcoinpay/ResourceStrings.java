/*
 * Holds the fixed Chinese text for each StringIds constant in a static EnumMap, filled once at
 * class load and read through get.
 */
package com.zentero.qcoinpay;

import java.util.EnumMap;
import java.util.Map;

final class ResourceStrings {
	/**
	 * Each of the fifteen StringIds constants has a put below; a new constant needs one too, or
	 * get returns null for it.
	 */
	private static final Map<StringIds, String> texts = new EnumMap<StringIds, String>(StringIds.class);

	static {
		texts.put(StringIds.result_msg_title, "支付成功");
		texts.put(StringIds.result_msg_order, "订单号：");
		texts.put(StringIds.sms_auto_input, "已自动填入短信验证码");
		texts.put(StringIds.request_sms_failed, "获取验证码失败，请稍后重试");
		texts.put(StringIds.request_sms_success, "验证码已发送，请查收短信");
		texts.put(StringIds.confirm, "确定");
		texts.put(StringIds.cancel, "取消");
		texts.put(StringIds.dialog_exit, "确定放弃本次支付吗？");
		texts.put(StringIds.app_title, "360币支付");
		texts.put(StringIds.error_set_pwd_none, "请填写完整");
		texts.put(StringIds.error_set_identify, "请输入正确的短信验证码");
		texts.put(StringIds.error_set_pwd_length, "支付密码长度为6-18位");
		texts.put(StringIds.error_set_pwd_same_username, "支付密码不能与用户名相同");
		texts.put(StringIds.error_set_pwd_pwddif, "两次输入的支付密码不一致");
		texts.put(StringIds.error_set_pwd_two_format, "支付密码须由字母、数字、符号中的至少两种组成");
	}

	private ResourceStrings() {
	}

	static String get(StringIds id) {
		return texts.get(id);
	}
}
