package com.qihoo.gamecenter.sdk.pay.explain;

import android.view.View;

/**
 * 支付界面的事件: 65285 关闭, 65286 换其它支付方式(参数: 金额), 65291 支付, 65294 客服,
 * 65295 选择支付方式(参数: 序号)
 */
public interface PayEventListener {
	void handleEvent(int eventCode, View source, Object... params);
}
