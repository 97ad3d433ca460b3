/*
 * Holds static payment settings: the payment host, a pay-enabled flag, whether SMS pay is allowed,
 * the credit amount threshold and whether multi-card reload is on. parseConfig fills most of these
 * from a server JSON reply. It also seeds CreditConfig's bind cache from the reply's bind_cards
 * block. Other classes read the settings through static getters, as CreditConfig does with
 * isRefreshMultiBind during status polling and CmccSmsPayUtil with isSmsPayEnable.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayConfig {
    
	/**
	 * Default host; getHost falls back to the same value when this is later set to null or empty.
	 */
	private static String host = "www.mo9.com.cn";
	private static boolean payEnabled = false;
	
	
    /**
     * Default used until parseConfig reads credit_verify_amount.
     */
    private static int creditVerifyAmount = 20000;

    private static boolean sDebugMode;

    private static boolean sEnabledSmsPay;

    private static boolean shouldRefreshMultiBind;

    static {
        // Copies LogUtil2's flag once at class load, so later changes to that flag are not seen
        // here.
        sDebugMode = LogUtil2.debugFlag;
        sEnabledSmsPay = false;
        // Multi-bind reload starts on, matching the default of 1 that parseConfig uses for
        // credit_reload_multi.
        shouldRefreshMultiBind = true;
    }

    /**
     * 设置支付域名
     */
    public static void setHost(String host) {
		PayConfig.host = host;
	}
    
    /**
     * 设置是否支持支付
     */
    public static void setPayEnabled(boolean payEnabled) {
		PayConfig.payEnabled = payEnabled;
	}

    /**
     * 是否支持支付
     */
    public static boolean isPayEnabled() {
		return payEnabled;
	}
    
    /**
     * 取支付域名
     */
    public static String getHost() {
    	// Because of the empty check, setHost("") or setHost(null) still yields the default host.
    	return TextUtils.isEmpty(host) ? "www.mo9.com.cn" : host;
	}
    
    /**
     * 解析支付配置
     */
    public static void parseConfig(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject result = new JSONObject(response);
                // Only an error_code of exactly 0 applies settings; a missing code reads as -1 and
                // leaves every setting and the card cache unchanged.
                if (result.optInt("error_code", -1) == 0) {
                    /*
                     * 是否支持短信支付
                     */
                    sEnabledSmsPay = result.optInt("can_use_sms", 0) == 1;
                    LogUtil2.debug("PayModule.", "PayConfig", "sSmsPayEnable=", Boolean.valueOf(sEnabledSmsPay));
                    
                    /*
                     * 信用卡快捷支付验证码需要的金额临界点
                     */
                    creditVerifyAmount = result.optInt("credit_verify_amount", 20000);
                    LogUtil2.debug("PayModule.", "PayConfig", "sCreditVerifyAmount=", Integer.valueOf(creditVerifyAmount));

                    // A missing key reads as 1, so reloading stays on.
                    shouldRefreshMultiBind = result.optInt("credit_reload_multi", 1) == 1;
                    LogUtil2.debug("PayModule.", "PayConfig", "sShouldRefreshMultiBind=", Boolean.valueOf(shouldRefreshMultiBind));
                   
                    /*
                     * 绑定卡查询结果
                     */
                    ArrayList boundCards = null;
                    // Without a bind_cards object the flag stays false and the list stays null, so
                    // CreditConfig's cache is emptied below.
                    boolean bindCardSucc = false;
            		JSONObject bindCardsObj=result.optJSONObject("bind_cards");
            		if(null != bindCardsObj){
            			// Only succ equal to 1 counts as success; a missing key reads as 0.
            			bindCardSucc = bindCardsObj.optInt("succ",0)==1 ? true : false;
            			
            			/*
            			 * 已经绑定过的信用卡列表
            			 */
            			JSONArray cardsArray = bindCardsObj.optJSONArray("cards");
            			if(null!=cardsArray){
            				int size = cardsArray.length();
                            boundCards = new ArrayList(size);
                            for(int i=0; i<size;++i){
                            	JSONObject cardJson=cardsArray.optJSONObject(i);
                            	// Entries for which BoundCard.parse returns null are skipped, so
                            	// the list can be shorter than the array.
                            	BoundCard card=BoundCard.parse(cardJson);
                            	if(null!=card){
                            		boundCards.add(card);
                            		LogUtil2.debug("PayModule.", "PayConfig",card.toString());
                            	}
                            }
            			}
            		}
                    
                    LogUtil2.debug("PayModule.", "PayConfig", "sBindQuerySucc=", Boolean.valueOf(bindCardSucc));
                    // These two calls overwrite whatever an earlier queryBindCards stored.
                    CreditConfig.setBindSucc(bindCardSucc);
                    CreditConfig.setBindCards(boundCards);
                }
            }
        } catch (JSONException ex) {
            // Only the JSONObject constructor can throw here, since the opt calls do not, so a
            // malformed reply changes no setting.
            LogUtil2.error("PayModule.", "PayConfig", ex.toString());
        }
    }

    public static boolean isSmsPayEnable() {
        return sEnabledSmsPay;
    }

    public static boolean isRefreshMultiBind() {
        return shouldRefreshMultiBind;
    }
}
