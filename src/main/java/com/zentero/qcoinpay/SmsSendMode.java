/*
 * SMS send modes, as plain constants with no fields or methods.
 */
package com.zentero.qcoinpay;

enum SmsSendMode {
	pay, bindphone, avoid_smscode_amt, set_qcoin_paypwd, reset_qcoin_paypwd
}
