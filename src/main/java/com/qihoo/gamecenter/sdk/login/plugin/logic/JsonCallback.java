/*
 * Receives an asynchronous JSON result; LoginRequest.notifyResult skips onResult while completed
 * is true.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import org.json.JSONObject;

/**
 * 返回 JSON 对象的回调。
 */
public abstract class JsonCallback {
    /**
     * 获得异步任务的执行结果
     * @param result 执行结果的 JSON 对象
     */
    public abstract void onResult(JSONObject result);
    public boolean completed = false;
}
