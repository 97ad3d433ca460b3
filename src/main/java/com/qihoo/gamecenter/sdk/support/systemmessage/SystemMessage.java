/*
 * Holds one system message, filled from a JSON object, compared and hashed by its id alone, and
 * written back to JSON by toString.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import org.json.JSONObject;

public final class SystemMessage {
    public String msgId = null;
    public String title = null;
    public String content = null;
    public String time = null;
    public boolean important = false;
    /**
     * Status 2 is also the default when the key is missing, and status 3 marks the message
     * important.
     */
    public int status = 2;
    public String url = null;

    public final void parseJson(JSONObject json) {
        try {
            // Absent keys become empty strings rather than null.
            this.msgId = json.optString("id", "");
            this.title = json.optString("title", "");
            this.content = json.optString("content", "");
            this.time = json.optString("time", "");
            this.status = json.optInt("status", 2);
            this.important = this.status == 3;
            this.url = json.optString("url", "");
        } catch (Exception e) {
            LogUtil2.error("SupportModule.", "SystemMessage", e.toString());
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof SystemMessage) {
            SystemMessage message = (SystemMessage) obj;
            // Two messages with the same id are equal whatever their other fields, and two null
            // ids are equal. This matches hashCode, so hash sets keep one message per id.
            result = this.msgId == null ? message.msgId == null : this.msgId.equals(message.msgId);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return this.msgId == null ? 0 : this.msgId.hashCode();
    }

    @Override
    public final String toString() {
        // Returns null if building the JSON throws. important is not written because parseJson
        // derives it from status.
        String result = null;
        try {
            JSONObject json = new JSONObject();
            // Fields still null are left out, since JSONObject.put with a null value removes the
            // key.
            json.put("id", this.msgId);
            json.put("title", this.title);
            json.put("content", this.content);
            json.put("time", this.time);
            json.put("status", this.status);
            json.put("url", this.url);
            result = json.toString();
        } catch (Exception e) {
            LogUtil2.error("SupportModule.", "SystemMessage", e.toString());
        }
        return result;
    }
}
