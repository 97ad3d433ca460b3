/*
 * Keeps the list of payment channels, loading it from preferences or falling back to a built-in
 * default list. updatePayType runs one PayTypeTask at a time, tracked in the static pendingLoader.
 * On success, parseTypes turns the response into PayChannel objects and buildTypesJson filters
 * them against the defaults and serializes them. The result is stored under a preference key that
 * loadTypes reads back through parseTypes. parseTypes compares last_modified with the value kept
 * in PayPrefs, so it skips a response that has not changed since the last save.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.creditcard.PayTypeTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式更新与保存的工具类
 */
public final class PayTypeUtils {

    /**
     * 异步获取支付方式的任务
     */
    static PayTypeTask pendingLoader = null;

    /**
     * 通过传入的支付渠道列表构建一个JSON串，只保留默认支付方式中包含的渠道
     * */
    static String buildTypesJson(List types) {

        // Null or empty input returns null, and updatePayType then stores nothing.
        if (types == null || types.isEmpty()) {
            return null;
        }

        // A fresh default list is built on each call. Only channels that contains() finds in it
        // are kept, as decided by PayChannel's equals, so a server channel missing from the
        // defaults is dropped.
        final List defaultTypes = defaultTypes();
        JSONArray records = new JSONArray();
        for (Object type : types) {
            PayChannel record = (PayChannel) type;
            if (defaultTypes.contains(record)) {
                JSONObject object = buildTypeObject(record);
                if (null != object) {
                    records.put(object);
                }
            }
        }
        JSONObject result = new JSONObject();
        try {
            // last_modified is written as "0", so when loadTypes later parses this stored JSON,
            // the unchanged check in parseTypes is disabled and the records are always read.
            // error_code "0" passes parseTypes' check because optInt coerces numeric strings.
            result.put("last_modified", "0");
            result.put("error_code", "0");
            result.put("records", records);
        } catch (JSONException e) {
            LogUtil2.warn("PayModule.", PayTypeUtils.class.getSimpleName(), e.toString());
            // A failed put returns null, the same as empty input.
            return null;
        }
        return result.toString();
    }

    /**
     * 解析JSON支付方式，返回一个支付渠道列表
     * 
     * */
    public static ArrayList parseTypes(Context context, String json) {

        // The returned list is never null. It is empty when the JSON does not parse, when
        // error_code is missing or non-zero, when nothing changed since the last save, or when
        // there are no records.
        ArrayList types = new ArrayList();

        JSONObject result = JsonUtil.parseObject(json);
        if (null != result) {

            // A missing error_code defaults to -1 and counts as a failure.
            if (result.optInt("error_code", -1) != 0) {
                return types;
            }

            // optLong gives 0 when the key is absent, and 0 turns off both the unchanged check
            // below and the save at the end.
            final long lastModified = result.optLong("last_modified");
            final JSONArray records = result.optJSONArray("records");

            // 与上次保存的修改时间相同则不再解析
            if (lastModified != 0 && lastModified == PayPrefs.getLastModified(context)) {
                // An unchanged response returns an empty list. Through updatePayType this makes
                // buildTypesJson return null, so the saved copy stays as it is.
                return types;
            }

            if (records != null && records.length() > 0) {

                int length = records.length();
                for (int idx = 0; idx < length; idx++) {
                    JSONObject record = records.optJSONObject(idx);
                    PayChannel type = new PayChannel();
                    type.bankCode = record.optString("bank_code").trim();
                    type.name = record.optString("name");
                    type.moneyType = record.optInt("money_type");
                    type.minMoney = record.optInt("min_money");
                    type.maxMoney = record.optInt("max_money");
                    type.tip = record.optString("tip");
                    type.actionText = record.optString("action_text");
                    type.tpl = record.optString("tpl");
                    type.moreTip = record.optInt("more_tip",0);
                    type.rate = Float.valueOf(record.optString("rate"));
                    type.defaultMoney = record.optInt("default_money");

                    // 解析option， 如果option存在就设置
                    JSONArray options = record.optJSONArray("options");
                    if (options != null) {
                        int size = options.length();
                        String[] array = null;
                        // An empty JSON array leaves options unset. A non-empty array whose
                        // entries are all empty still sets a zero-length array, because empty
                        // strings are dropped one by one.
                        if (size > 0) {
                            List<String> optionList = new ArrayList<String>();
                            for (int i = 0; i < size; i++) {
                                String option = options.optString(i);
                                if (!TextUtils.isEmpty(option)) {
                                    optionList.add(option);
                                }
                            }
                            array = optionList.toArray(new String[optionList.size()]);
                            LogUtil2.debug("QiHooPayType", "set pay options ： " + (array == null ? "options is null" : Arrays.toString(array)));
                            type.options = array;
                        }
                    }

                    // 解析banks， 如果banks存在就设置
                    JSONArray banks = record.optJSONArray("banks");
                    if (banks != null) {
                        int size = banks.length();
                        String[] array = null;
                        if (size > 0) {
                            List<String> bankList = new ArrayList<String>();
                            for (int i = 0; i < size; i++) {
                                JSONObject object = banks.optJSONObject(i);
                                if (object == null) {
                                    continue;
                                }
                                // Entries that are not objects, or that lack a code or name, are
                                // skipped.
                                String code = object.optString("code");
                                String name = object.optString("name");
                                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name)) {
                                    continue;
                                }
                                // Each bank is packed as code~name, so {"code":"A1","name":"Bank
                                // A"} becomes "A1~Bank A". buildTypeObject splits it back on "~".
                                bankList.add(code + "~" + name);
                            }
                            array = bankList.toArray(new String[bankList.size()]);
                            type.banks = array;
                        }
                    }

                    types.add(type);
                }

                // 保存lastModified以便进行比对
                if (lastModified != 0) {
                    // The timestamp is saved only after all records were added. It is also skipped
                    // when records is empty, so an empty response does not mark that time as seen.
                    PayPrefs.setLastModified(context, lastModified);
                }
            }
        }
        return types;
    }

    /**
     * 获取默认的几种支付方式： <br>
     * 银行卡、支付宝、先玩后付、充值卡、骏网卡、360币
     */
    private static List defaultTypes() {
        // The constructor arguments are positional, and their meanings are defined by PayChannel.
        List types = new ArrayList();
        PayChannel bank = new PayChannel(
                "BANK_QUICKPAY",
                "银行卡",
                0,
                100,
                500000,
                null,
                "立即支付",
                1.0F,
                "360bi",
                new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                0, 5000);

        PayChannel alipay = new PayChannel(
                "zfb",
                "支付宝",
                0,
                100,
                10000000,
                "确认无误后去支付宝付款",
                "去支付宝付款",
                1.0F,
                "360bi",
                new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                0, 5000);

        PayChannel card = new PayChannel(
                "MOBILE_CARD",
                "充值卡",
                0,
                100,
                50000,
                "所选面值与卡实际面值不符时，卡内余额将充入360币",
                "立即付款",
                1.0F,
                "CARD",
                new String[]{"1000", "2000", "3000", "5000", "10000", "30000", "50000"},
                1, 5000);

        PayChannel jcard = new PayChannel(
                "JCARD",
                "骏网卡",
                0,
                100,
                300000000,
                null,
                "立即付款",
                1.0F,
                "JCARD",
                new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                0, 5000);
        PayChannel qihooCoin = new PayChannel(
                "360bi",
                "360币",
                1,
                100,
                9999900,
                "若余额不足，请去电脑上充值：https://pay.example",
                "用360币支付",
                1.0F,
                "360bi",
                new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"},
                0, 5000);

        PayChannel delaybuy = new PayChannel(
                "CREDIT_MO9",
                "先玩后付",
                0,
                100,
                500000,
                "先玩后付，先消费后还款，不扣话费",
                "查询信用额度",
                1.0F,
                "mo9",
                null,
                0,
                3000);

        // The list follows this add order, not the order of the declarations: the credit channel
        // comes third, before the card channels.
        types.add(bank);
        types.add(alipay);
        types.add(delaybuy);
        types.add(card);
        types.add(jcard);
        types.add(qihooCoin);

        return types;
    }

    /**
     * 加载本地保存的或者默认的几种支付方式 <br>
     * 
     * */
    public static List loadTypes(Context context) {
        // The stored string always comes from buildTypesJson, so its records are already filtered
        // to the defaults.
        String json = PrefUtil.getString(context, "com.qihoo.gamecenter.sdk.pay.types_v105");
        if (TextUtils.isEmpty(json)) {
            return defaultTypes();
        } else {
            // The stored JSON is used as it is, even when its records array is empty. In that case
            // parseTypes returns an empty list, not the defaults.
            return parseTypes(context, json);
        }
    }

    /**
     * Returns null for a null record or when any put fails, and buildTypesJson skips null results.
     */
    private static JSONObject buildTypeObject(PayChannel record) {
        JSONObject result = null;
        if (record != null) {
            result = new JSONObject();
            try {
                result.put("bank_code", record.bankCode);
                result.put("name", record.name);
                result.put("money_type", record.moneyType);
                result.put("rate", record.rate);
                result.put("tpl", record.tpl);
                result.put("min_money", record.minMoney);
                result.put("max_money", record.maxMoney);
                result.put("tip", record.tip);
                result.put("action_text", record.actionText);
                result.put("more_tip", record.moreTip);
                // CREDIT_MO9 is always written with default_money 3000, whatever its own
                // defaultMoney field holds.
                if(record.bankCode.equals("CREDIT_MO9")){
                    result.put("default_money", 3000);
                }else{
                    result.put("default_money", record.defaultMoney);
                    
                }
                // Empty option strings are dropped. A null or zero-length array leaves out the
                // "options" key, so parseTypes leaves options unset when it reads the result back.
                String[] options = record.options;
                if (options != null) {
                    if (options.length > 0) {
                        JSONArray optionArr = new JSONArray();
                        for (String option : options) {
                            if (!TextUtils.isEmpty(option)) {
                                optionArr.put(option);
                            }
                        }

                        result.put("options", optionArr);
                    }
                }

                String[] banks = record.banks;
                if (banks != null) {
                    if (banks.length > 0) {
                        JSONArray bankArrayArr = new JSONArray();
                        for (String bank : banks) {
                            if (TextUtils.isEmpty(bank)) {
                                continue;
                            }
                            // Only entries with exactly one code and one name survive. "A1" and
                            // "A1~B~C" are skipped, and so is "A1~", because split drops the
                            // trailing empty string.
                            String[] codeAndName = bank.split("~");
                            if (codeAndName.length != 2) {
                                continue;
                            }
                            JSONObject bankObj = new JSONObject();
                            bankObj.put("code", codeAndName[0]);
                            bankObj.put("name", codeAndName[1]);
                            bankArrayArr.put(bankObj);

                        }
                        // The key is written even when every entry was skipped, giving an empty
                        // array.
                        result.put("banks", bankArrayArr);
                    }
                }

            } catch (JSONException e) {
                // One failing put discards the whole object, not just that field.
                LogUtil2.error("PayModule.", PayTypeUtils.class.getSimpleName(), e.toString());
                result = null;
            }
        }
        return result;
    }

    /**
     * 异步请求支付方式，成功后保存到本地
     */
    public static void updatePayType(final Context context, Intent intent, String statParam) {
        LogUtil2.debug("PayModule.", PayTypeUtils.class.getSimpleName()," --> updatePayType --> statParam", statParam);
        // A non-null pendingLoader means a request is in flight, so further calls do nothing until
        // the callback clears it.
        if (pendingLoader == null) {
            // The task gets the application context, while the callback below writes preferences
            // through the context that was passed in.
            pendingLoader = new PayTypeTask(context.getApplicationContext(), intent);
            pendingLoader.start(new CancelableCallback() {
                @Override
                public final void onResult(int status, String message, JSONObject object) {
                    // Only status 0 with a non-null object is stored. Every other result just
                    // falls through to clearing pendingLoader.
                    if (status == 0 && object != null) {
                        String payType = object.toString();
                        // Round trip: the response becomes a PayChannel list and then filtered
                        // JSON. An empty or unchanged response yields null, and nothing is
                        // written.
                        String json = buildTypesJson(parseTypes(context, payType));
                        if (!TextUtils.isEmpty(json)) {
                            PrefUtil.putString(context, "com.qihoo.gamecenter.sdk.pay.types_v105", json);
                        }
                    }
                    // Cleared on every outcome, so a later updatePayType call can start a new
                    // task.
                    pendingLoader = null;
                }
            }, statParam);
        }
    }
}
