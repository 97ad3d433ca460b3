/*
 * Holds one bound bank card as sent by the server in JSON, read back through getters and
 * adjustable through setters. parse builds an instance only when both bindid and cardlastno are
 * present, fills the other fields with optString, optInt and optLong defaults, and then hands the
 * ui_fields array to parseUiFields. That step keeps only the card input names listed in
 * CARD_FIELDS, so uiFields tells the UI which of those inputs the card still needs.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信用卡绑定列表的bean
 */
public class BoundCard {

    private String bindId; // 绑定的id
    private String cardLastNo; // 银行卡末四位
    private String cardNumber; // 银行卡信息完整
    private String cardType; // 银行卡类型
    private String channelType;
    private String bankName; // 银行名称
    private String bankType; // 银行编码
    private String subBankCode; // 分行
    private int active; // 是否已经激活
    private int highRisk;
    private long orderLimit; // 限额
    private long dailyLimit; // 日累计
    private long monthLimit; // 月累计
    private String cardPhone;    //手机号

    /**
     * Ordered by CARD_FIELDS and sized to the server list, so trailing slots with no match stay
     * null; stays null if ui_fields was absent.
     */
    private String[] uiFields; // 需要界面进行输入的字段

    /**
     * Whitelist and output order for uiFields; any other name from the server is dropped.
     */
    public static final String[] CARD_FIELDS = { "card_no", "accname", "idno",
            "card_phone", "card_pwd", "card_expire", "cvv2"};
    
    private long timeout = Long.MAX_VALUE; // 超时时间

    public static BoundCard parse(JSONObject json) {
        if (json != null) {
            String bindId = json.optString("bindid");
            String cardLastNo = json.optString("cardlastno");
            // optString gives "" for a missing key, so an absent or empty bindid or cardlastno
            // both make parse return null.
            if (TextUtils.isEmpty(bindId) || TextUtils.isEmpty(cardLastNo))
                return null;

            String bankName = json.optString("bank");
            String bankType = json.optString("banktype");
            // active falls back to 0 and highrisk to -1 when the keys are missing, so isActive is
            // false for an absent flag.
            int active = json.optInt("active", 0);
            int highRisk = json.optInt("highrisk", -1);
            String cardType = json.optString("cardtype"); // 银行卡类型
            String channelType = json.optString("channel_type");
            String cardNo = json.optString("card_no");
            String cardPhone = json.optString("cardphone");
            String subBankCode = json.optString("sub_bank_code"); // 分行
            JSONArray fields = json.optJSONArray("ui_fields");
            BoundCard bean = new BoundCard();
            bean.bindId = bindId;
            bean.cardLastNo = cardLastNo;
            bean.bankName = bankName;
            bean.bankType = bankType;
            bean.highRisk = highRisk;
            // Limits missing from the JSON default to 300000 per order and 500000 per day and per
            // month.
            bean.orderLimit = json.optLong("limit", 300000);
            bean.dailyLimit = json.optLong("daylimit", 500000);
            bean.monthLimit = json.optLong("monthlimit", 500000);
            bean.active = active;
            bean.cardType=cardType;
            bean.channelType=channelType;
            bean.cardNumber=cardNo;
            bean.cardPhone=cardPhone;
            bean.subBankCode = subBankCode;
            bean.parseUiFields(fields);
            return bean;
        }
        return null;
    }

    public final long getOrderLimit() {
        return orderLimit;
    }

    public final void setHighRisk(int highRisk) {
        this.highRisk = highRisk;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public final void setSubBankCode(final String subBankCode) {
        this.subBankCode = subBankCode;
    }
    
    /**
     * Copies the array to strings, then for each CARD_FIELDS name scans every server entry, so
     * output follows CARD_FIELDS order and a duplicated name appears once per copy. Example:
     * ["cvv2","card_no","x"] gives ["card_no","cvv2",null]. A null array leaves uiFields
     * unchanged.
     */
    public final void parseUiFields(JSONArray fields) {
        if (fields != null) {
            String[] filters = new String[fields.length()];
            for (int i = 0; i < fields.length(); i++) {
                filters[i] = fields.optString(i);
            }

            uiFields = new String[fields.length()];
            int j = 0;
            // 筛选出有效字段
            for (int i = 0; i < CARD_FIELDS.length; i++) {
                for (int k = 0; k < filters.length; k++) {
                    if (CARD_FIELDS[i].equals(filters[k])) {
                        uiFields[j++] = CARD_FIELDS[i];
                    }
                }
            }
        }
    }

    public final long getMonthLimit() {
        return monthLimit;
    }

    public final void setActive(int active) {
        this.active = active;
    }

    public final void setCardLastNo(String cardLastNo) {
        this.cardLastNo = cardLastNo;
    }

    public final String getSubBankCode() {
        return subBankCode;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public final String[] getUiFields() {
        return uiFields;
    }

    public final String getCardPhone() {
        return cardPhone;
    }
    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final String getBindId() {
        return bindId;
    }

    public final void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public final String getCardLastNo() {
        return cardLastNo;
    }

    public final void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public final String getBankName() {
        return bankName;
    }

    public final String getBankType() {
        return bankType;
    }

    /**
     * Any value other than 1, including the default 0, counts as inactive.
     */
    public final boolean isActive() {
        return active == 1;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final String getChannelType() {
        return channelType;
    }

    public final String getCardType() {
        return cardType;
    }
    
    /**
     * Only the two quick-pay codes get a name; anything else, including the "" that parse stores
     * for a missing cardtype, gives 未知卡.
     */
    public final String getCardTypeName(){
        String type = "未知卡";
        if(cardType.equals("CREDIT_QUICKPAY")){
            type = "信用卡";
        }else if(cardType.equals("DEBIT_QUICKPAY")){
            type = "储蓄卡";
        }
        return type;
    }

    /**
     * Dumps each field except subBankCode and timeout, one per line; each uiFields entry ends with
     * ", " and a null array prints as [].
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("bindId=" + bindId);
        sb.append("\ncardLastNo=" + cardLastNo);
        sb.append("\ncardNumber=" + cardNumber);
        sb.append("\ncardType=" + cardType);
        sb.append("\nchannelType=" + channelType);
        sb.append("\nbankName=" + bankName);
        sb.append("\nbankType=" + bankType);
        sb.append("\nhighRisk=" + highRisk);
        sb.append("\nactive=" + active);
        sb.append("\ncardPhone=" + cardPhone);

        sb.append("\norderLimit=" + orderLimit);
        sb.append("\ndailyLimit=" + dailyLimit);
        sb.append("\nmonthLimit=" + monthLimit);
        
        sb.append("\nuiFiels=[");
        if (uiFields != null) {
            for (int i = 0; i < uiFields.length; i++) {
                sb.append(uiFields[i] + ", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
