package com.qihoo.gamecenter.sdk.pay.callback;

/**
 * 支付回调接口
 * 
 */
public interface PaymentListener {
}
