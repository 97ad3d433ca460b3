/*
 * One pay-history record built from a JSON object. parse returns null for null input. Missing keys
 * come back as empty strings, or 0 for the amount, rather than failing.
 */
package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/**
 * 一条充值记录(history_list_v2 的 records 项), 金额以分计
 */
public final class PayRecord {
    public String orderId;
    public long amount;
    public String bankCode;
    public String payTypeName;
    public String productName;
    public String appName;
    /** success 成功, 其它为未成功 */
    public String status;
    public String statusText;
    public String time;
    /** 列表中被选中(展开) */
    public boolean selected;

    public static PayRecord parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PayRecord record = new PayRecord();
        record.orderId = json.optString("order_id");
        // Amount in fen.
        record.amount = json.optLong("amount");
        record.bankCode = json.optString("bank_code");
        record.payTypeName = json.optString("pay_type_name");
        record.productName = json.optString("product_name");
        record.appName = json.optString("app_name");
        record.status = json.optString("status");
        record.statusText = json.optString("status_text");
        // Filled from create_time.
        record.time = json.optString("create_time");
        return record;
    }

    /**
     * Only the exact string "success" counts; an empty or missing status does not.
     */
    public boolean isSuccess() {
        return "success".equals(status);
    }
}
