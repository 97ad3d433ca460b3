/*
 * Builds small JSON stat strings through JsonUtil.mapToJson. buildTimedParams adds the
 * milliseconds since the last resetStartTime call, read from the shared static startTime.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import com.qihoo.gamecenter.sdk.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public final class StatHelper {

    private static long startTime = 0L;

    /**
     * 封装界面名及距开始计时的时长
     */
    public static String buildTimedParams(String uiName) {
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("ui", uiName);
        // Before any reset startTime is 0, so t equals the current epoch time in milliseconds.
        params.put("t", System.currentTimeMillis() - startTime);
        return JsonUtil.mapToJson(params);
    }

    public static void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static String buildParams(String uiName) {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("ui", uiName);
        return JsonUtil.mapToJson(params);
    }
}
