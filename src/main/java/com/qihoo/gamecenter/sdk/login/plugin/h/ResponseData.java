/*
 * Holds a status, -1 until set, and a body in one of three forms; getPayload returns the first
 * non-null of the serialized json, text, then raw.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import org.json.JSONObject;

public final class ResponseData {
    public int status = -1;
    public JSONObject json = null;
    public String text = null;
    public String raw = null;

    public final String getPayload() {
        if (this.json != null) {
            return this.json.toString();
        }
        if (this.text != null) {
            return this.text;
        }
        return this.raw;
    }
}
