/*
 * Looks up the explanation text shown for a payment channel. It reads shared preferences first,
 * using a fixed prefix plus the channel's bank code as the key. When nothing is stored, it builds
 * a built-in table of channel descriptions and returns the matching entry, or null for an unknown
 * code. A background thread then seeds preferences with every built-in entry not yet stored. Every
 * call also starts a network task whose callback saves the server's "guide" text, so fresher text
 * only appears on a later call; saveExplain is the one write path both use.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.LegacyCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.creditcard.BankPayGuideTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PayExplain
{
    public static String getExplainText(final Context context, Intent intent, final PayChannel channel)
    {
        // For bank code "JCARD" the key becomes the prefix followed by "JCARD". The map keys, the
        // seeding loop and saveExplain build keys the same way, so all must keep the same prefix.
        // A null bankCode makes concat throw.
        String key = "com.qihoo.gamecenter.sdk.pay.explain.".concat(channel.bankCode);

        // 先从sp获取说明文字
        String text = PrefUtil.getString(context, key);
        // Covers both a missing key and an empty stored value. saveExplain never writes an empty
        // value, so this branch runs only until the channel's text has been saved once.
        if (TextUtils.isEmpty(text))
        {
            // 每个渠道包含名称、说明两项内容
            final Map<String, PayChannel> map = new HashMap<String, PayChannel>();

            PayChannel zfb = new PayChannel("zfb", "支付宝", "如检测您本地未安装支付宝，则自动为您安装");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(zfb.bankCode), zfb);

            PayChannel bi360 = new PayChannel("360bi", "360币", "•1元人民币兑换1个币；\n•若360币余额不足，请到https://pay.example/ "
                    + "为您的账户进行充值");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(bi360.bankCode), bi360);

            PayChannel szxCard = new PayChannel(
                    "SZX_CARD",
                    "移动充值卡",
                    "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"
                            + "•支持全国卡 \n•支持如下地方卡：\n广州地方卡（卡号17位，卡密18位）\n江苏地方卡（卡号16位，卡密17位）\n浙江地方卡（卡号10位，卡密8位）\n辽宁地方卡（卡号16位，卡密21位） \n福建地方卡（卡号16位，卡密17位）\n除此之外，其它地方卡均不支持 \n•不支持其它运营商发行的增值业务卡，例如彩铃卡等");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(szxCard.bankCode), szxCard);

            PayChannel ltCard = new PayChannel(
                    "LT_CARD",
                    "联通一卡付",
                    "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•支持全国卡（卡号15位，卡密19位）\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(ltCard.bankCode), ltCard);

            PayChannel dxCard = new PayChannel("DX_CARD", "电信充值卡",
                    "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n•不支持地方卡 •不支持其它运营商发行的增值业务卡，例如彩铃卡等");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(dxCard.bankCode), dxCard);

            PayChannel jcard = new PayChannel("JCARD", "骏网卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(jcard.bankCode), jcard);

            PayChannel qihuCard = new PayChannel(
                    "QIHUCARD",
                    "360币卡",
                    "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"
                            + "•请确保您的360币卡面值足以支付订单总额，否则将付款失败。\n•使用360币卡付款后产生的余额会直接存入您的360币账户。");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(qihuCard.bankCode), qihuCard);

            PayChannel mobileCard = new PayChannel(
                    "MOBILE_CARD",
                    "手机充值卡",
                    "1.移动充值卡说明\n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！ \n"
                            + "•支持全国卡 \n•支持如下地方卡：\n广州地方卡（卡号17位，卡密18位）\n江苏地方卡（卡号16位，卡密17位）\n"
                            + "浙江地方卡（卡号10位，卡密8位）\n辽宁地方卡（卡号16位，卡密21位）\n福建地方卡（卡号16位，卡密17位）\n"
                            + "除此之外，其它地方卡均不支持\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n"
                            + "\n2.联通充值卡说明 \n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•支持全国卡（卡号15位，卡密19位）\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n\n"
                            + "3.电信充值卡说明 \n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"
                            + "•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n•不支持地方卡\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(mobileCard.bankCode), mobileCard);

            PayChannel mobilePaypalm = new PayChannel("MOBILE_PAYPALM", "储蓄卡",
                    "•第一次使用储蓄卡支付需要输入您的：银行卡号、身份证号、姓名、手机号码，仅需设置一次，下次可直接支付。\n•当订单金额大于1000元时，建议您使用其它支付方式。");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(mobilePaypalm.bankCode), mobilePaypalm);

            PayChannel mobileUnpay = new PayChannel("MOBILE_UNPAY", "银行卡支付",
                    "•使用银联支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n•当订单金额大于2000元时，建议您使用其它支付方式。\n•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(mobileUnpay.bankCode), mobileUnpay);

            PayChannel mobileCredit = new PayChannel("MOBILE_CREDIT", "信用卡支付",
                    "•使用信用卡支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n•当订单金额大于2000元时，建议您使用其它支付方式。\n•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(mobileCredit.bankCode), mobileCredit);

            PayChannel creditMo9 = new PayChannel("CREDIT_MO9", "先玩后付",
                    "1、手机号+校验码完成支付<br/>2、七日内到{repayment_url}还款");
            map.put("com.qihoo.gamecenter.sdk.pay.explain.".concat(creditMo9.bankCode), creditMo9);

            // An unknown bank code leaves text null, and the caller gets null on this call.
            PayChannel known = map.get(key);
            text = known != null ? known.content : null;

            // Seeding runs off the calling thread. It writes only entries whose stored value is
            // empty, so it never overwrites a guide already saved by an earlier network callback.
            // It also stores the requested channel's default, so the next call is served from
            // preferences.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        for (PayChannel value : map.values())
                        {
                            if (TextUtils.isEmpty(PrefUtil.getString(context, "com.qihoo.gamecenter.sdk.pay.explain.".concat(value.bankCode))))
                            {
                                saveExplain(context, value);
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // Any failure while seeding is logged and swallowed. The text returned to
                        // the caller was chosen before the thread started, so it is unaffected.
                        LogUtil2.error("PayModule.", "PayExplainDbUtils", e.toString());
                    }
                }
            }).start();
        }

        // 尝试更新渠道说明，若取到则更新本地sp
        new BankPayGuideTask(context, intent, channel.bankCode).start(new LegacyCallback()
        {
            @Override
            public final void handleResult(String strResult, Context appContext)
            {
                // The raw response is set before getContent is asked for a JSON object. A null
                // object, for example from a failed request, means nothing is saved.
                setNetworkResult(strResult);
                JSONObject json = getContent();
                if (json != null)
                {
                    // A missing or empty "guide" leaves the stored text unchanged. The new
                    // PayChannel keeps the requester's bank code, so it is written under the same
                    // key that was read above.
                    String guide = json.optString("guide");
                    if (!TextUtils.isEmpty(guide))
                    {
                        PayChannel payChannel = new PayChannel(channel.bankCode, channel.name, guide);
                        saveExplain(appContext, payChannel);
                    }
                }
            }
        });

        // This is the value found before the network task completes, so a guide fetched now is
        // only seen on the next call.
        return text;

    }

    public static void saveExplain(Context context, PayChannel payChannel)
    {
        String key = "com.qihoo.gamecenter.sdk.pay.explain.".concat(payChannel.bankCode);
        String explain = payChannel.content;
        // Both the key and the text must be non-empty. Carriage returns are stripped, so "a\r\nb"
        // is stored as "a\nb".
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(explain))
        {
            PrefUtil.putString(context, key, explain.replaceAll("\\r+", ""));
        }
    }
}
