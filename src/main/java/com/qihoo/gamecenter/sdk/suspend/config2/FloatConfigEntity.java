/*
 * Holds one floating menu entry from the server's config response and turns that response into a
 * list of entries. parse reads the top-level errno, then data.conf, and builds one entity per
 * element with its key, value, position, UI fields and a generated request code, plus optional
 * menu and settings display fields. FloatWindowManager fills in packageName and attaches the
 * entries to menu items, and FloatingIconCallback acts on the entry attached to a clicked item.
 */
package com.qihoo.gamecenter.sdk.suspend.config2;

import com.qihoo.gamecenter.sdk.suspend.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮标配置信息实体类
 */
public final class FloatConfigEntity {
    public String menuIcon;
    public String settingIcon;
    public String menuName;
    public String key;        // 事件id
    public String onClick;    //点击后调起的activity所在package
    public String activityName; //点击后调起的activity
    public String packageName; //当前游戏包名
    /**
     * Set by parse to 256 plus the 1-based index, so each entry in one response gets a distinct
     * value; FloatWindowManager uses it as the menu item id.
     */
    public int requestCode;     //requestcode
    public String itemParam;
    private int uiType;
    private int uiLevel;
    private int position;       //位置信息
    private String value;       //配置项目的value
    private String settingMenuName;

    /**
     * 返回FloatConfigEntity列表
     */
    static ArrayList parse(String jsonRaw) {
        Logger.logDebug("CurrgameConfigEntity", jsonRaw);
        ArrayList floatItems = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(jsonRaw);
            // A nonzero errno returns null rather than an empty list, so callers can tell a
            // server-reported error from an empty config; a missing errno reads as 0.
            int errNo = jsonObject.optInt("errno");
            if (errNo != 0) {
                floatItems = null;
            } else {
                // A missing data or conf field, or an empty conf array, leaves the returned list
                // empty.
                if (jsonObject.has("data")) {
                    JSONObject d = jsonObject.getJSONObject("data");
                    if (d.has("conf")) {
                        JSONArray confArray = d.getJSONArray("conf");
                        if (null != confArray && confArray.length() > 0) {
                            int size = confArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject conf = (JSONObject) confArray.get(i);
                                FloatConfigEntity cd = new FloatConfigEntity();
                                cd.key = conf.optString("m_key");
                                cd.value = conf.optString("m_val");
                                cd.position = conf.optInt("pos");
                                cd.uiLevel = conf.optInt("ui_level");
                                cd.uiType = conf.optInt("ui_type");
                                // Example: the third element (i = 2) gets 256 + 3 = 259.
                                cd.requestCode = 256 + (i + 1);
                                // float_conf and float_setting are optional; without them the
                                // matching display fields stay null.
                                if (conf.has("float_conf")) {
                                    JSONObject floatConf = conf.getJSONObject("float_conf");
                                    cd.menuIcon = floatConf.optString("menuIcon");
                                    cd.menuName = floatConf.optString("menuName");
                                    cd.onClick = floatConf.optString("onclick");
                                    cd.activityName = floatConf.optString("activityname");
                                    cd.itemParam = floatConf.optString("itemParam");
                                }
                                if (conf.has("float_setting")) {
                                    JSONObject floatSetting = conf.getJSONObject("float_setting");
                                    cd.settingIcon = floatSetting.optString("menuIcon");
                                    cd.settingMenuName = floatSetting.optString("menuName");
                                }
                                floatItems.add(cd);
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            // On malformed JSON the entries added before the failure are kept, so the result may
            // be partial; if the root itself does not parse, the list is empty.
            Logger.logException("CurrgameConfigEntity", je);
        }
        return floatItems;
    }
}
