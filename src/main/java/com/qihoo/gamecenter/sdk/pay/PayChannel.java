/*
 * Data holder for one pay channel's settings, identified by bankCode alone. equals and hashCode
 * both use only bankCode, so two channels with the same code but different names or limits are
 * equal. They collapse into one entry in a set or map. Channels with a null bankCode are equal to
 * each other and hash to 0.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.text.TextUtils;

/**
 * 支付渠道(支付方式): 渠道码 bankCode 区分渠道, 金额以分计
 */
public final class PayChannel {
	/** 渠道码, 如 BANK_QUICKPAY、zfb、CREDIT_MO9、MOBILE_CARD、JCARD、360bi、SMS */
	public String bankCode;
	public String name;
	/** 渠道说明 */
	public String content;
	public int moneyType;
	public int minMoney;
	public int maxMoney;
	public String tip;
	public String actionText;
	public float rate;
	public String tpl;
	/** 可选金额 */
	public String[] options;
	/** 支持的银行, "code~name" */
	public String[] banks;
	public int moreTip;
	public int defaultMoney;

	public PayChannel() {
	}

	/**
	 * Leaves the money limits at zero and options and banks null.
	 */
	public PayChannel(String bankCode, String name, String content) {
		this.bankCode = bankCode;
		this.name = name;
		this.content = content;
	}

	/**
	 * Leaves content and banks unset.
	 */
	public PayChannel(String bankCode, String name, int moneyType, int minMoney, int maxMoney, String tip,
			String actionText, float rate, String tpl, String[] options, int moreTip, int defaultMoney) {
		this.bankCode = bankCode;
		this.name = name;
		this.moneyType = moneyType;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
		this.tip = tip;
		this.actionText = actionText;
		this.rate = rate;
		this.tpl = tpl;
		this.options = options;
		this.moreTip = moreTip;
		this.defaultMoney = defaultMoney;
	}

	/** 同一渠道码即同一渠道 */
	@Override
	public boolean equals(Object other) {
		// TextUtils.equals treats two null codes as equal.
		return other instanceof PayChannel && TextUtils.equals(bankCode, ((PayChannel) other).bankCode);
	}

	@Override
	public int hashCode() {
		return bankCode == null ? 0 : bankCode.hashCode();
	}
}
