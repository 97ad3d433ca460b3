/*
 * Keys of the page texts, each mapped to its Chinese text in ResourceStrings.
 */
package com.zentero.qcoinpay;

enum StringIds {
	result_msg_title, result_msg_order, sms_auto_input, request_sms_failed, request_sms_success, confirm, cancel,
	dialog_exit, app_title, error_set_pwd_none, error_set_identify, error_set_pwd_length, error_set_pwd_same_username,
	error_set_pwd_pwddif, error_set_pwd_two_format
}
