/*
 * Maps each request result code to the Chinese message shown to the user. A null code throws
 * NullPointerException at the switch.
 */
package com.qihoo.gamecenter.sdk.common.http;

/**
 * 网络请求结果的提示文字
 */
public final class ErrorMessages {

	public enum ERROR_CODE {
		http_req_fail, http_req_success, http_illegal_args, http_ssl_exception, http_time_out, http_io_exception, http_apn_wap_tips
	}

	public static String getMessage(ERROR_CODE code) {
		switch (code) {
		case http_req_success:
			return "请求成功";
		case http_illegal_args:
			return "请求参数错误";
		case http_ssl_exception:
			return "安全连接失败";
		case http_time_out:
			return "网络连接超时，请稍后重试";
		case http_io_exception:
			return "网络异常，请检查网络后重试";
		case http_apn_wap_tips:
			return "当前为WAP接入点，请切换到NET接入点后重试";
		// http_req_fail reaches this generic failure text, as would any enum constant without its
		// own case.
		default:
			return "请求失败";
		}
	}
}
