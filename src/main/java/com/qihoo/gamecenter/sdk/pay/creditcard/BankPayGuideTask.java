/*
 * Fetches the payment guide for one bank with a plain GET. The bank code given at construction is
 * appended as the bank_code query parameter, and the downloaded response text becomes the task
 * result.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;

/**
 * 获取银行支付引导说明 Task
 */
public final class BankPayGuideTask extends BaseTask{

    private String bankCode = "";

    public BankPayGuideTask(Context context, Intent intent, String bankCode) {
        super(context, intent);
        this.bankCode = bankCode;
    }

    @Override
    protected String request(String... params) {
        StringBuilder url = new StringBuilder("https://pay.service.example/page/mobile_pay_guide.json");
        url.append("?bank_code=").append(bankCode);
        
        return httpClient.download(url.toString());
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((String[]) params);
    }
}
