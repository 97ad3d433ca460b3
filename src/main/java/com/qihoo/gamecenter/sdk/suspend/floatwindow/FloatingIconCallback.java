/*
 * Handles events and item clicks from the floating icon menu. onEvent sends show statistics for
 * entries of the config list read from FloatConfigStore, split by position between event 1 and
 * event 4. onItemClick takes the FloatConfigEntity attached to the clicked menu item, checks the
 * network, builds a JSON parameter string and starts the entry's configured activity, then sends a
 * click statistic.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.suspend.config2.FloatConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.remote.FloatConfigStore;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.util.StatSender;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏联运浮标图标点击时的事件回调处理类
 */
public final class FloatingIconCallback implements FloatingIconListener {
    /**
     * Entity of the last clicked item; read only within onItemClick.
     */
    private FloatConfigEntity selectedEntity;
    private Context context;

    public FloatingIconCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onEvent(int eventId) {
        if (1 == eventId) {
            List<FloatConfigEntity> floatItems = FloatConfigStore.getInstance().getConfigList();
            if (null != floatItems && floatItems.size() > 0) {
                int size = floatItems.size();
                // Lists of up to five are reported in full; longer lists report only indices 0 to
                // 3 here and the rest on event 4. Example: five entries send five stats, seven
                // entries send four.
                if (size > 5)
                    size = 4;
                for (int i = 0; i < size; ++i) {
                    FloatConfigEntity fcd = floatItems.get(i);
                    StatSender.sendStat("360FloatSdk_show_after_click_" + fcd.key, fcd.packageName, context);
                }
            }
        } else if (4 == eventId) {
            List<FloatConfigEntity> floatItems = FloatConfigStore.getInstance().getConfigList();
            if (null != floatItems && floatItems.size() > 0) {
                int size = floatItems.size();
                // Example: seven entries send stats for indices 4, 5 and 6; lists of five or fewer
                // send nothing here.
                if (size > 5) {
                    for (int i = 4; i < size; ++i) {
                        FloatConfigEntity fcd = floatItems.get(i);
                        StatSender.sendStat("360FloatSdk_show_after_click_" + fcd.key, fcd.packageName, context);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(FloatingIconListener.MenuData iconData) {
        if (null == context || null == iconData) {
            return;
        }

        if (null != iconData.objParam && iconData.objParam instanceof FloatConfigEntity) {
            this.selectedEntity = (FloatConfigEntity) iconData.objParam;
            boolean hasNetwork = ConnectionTools.isNetworkConnected(context);

            //如果不是setting功能
            if (!"float_setting".equals(selectedEntity.key)) {
                // Without a network only the alarm_clock entry may go on; the others show a toast
                // and stop. A float_setting item neither launches nor reports a click.
                if (!hasNetwork && !"alarm_clock".equals(selectedEntity.key)) {
                    Toast.makeText(context, "网络环境不通，无法使用该功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject cpImageP = null;
                try {
                    JSONObject json = new JSONObject();
                    // Assigned before any put, so the log line and intent below still get a JSON
                    // object if parsing itemParam throws; that object then keeps params as an
                    // empty string.
                    cpImageP = json;

                    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so the flag is
                    // true in landscape.
                    boolean hDirection = context.getResources().getConfiguration().orientation == 2;
                    json.put("screen_orientation", hDirection);
                    json.put("params", "");
                    if (!TextUtils.isEmpty(selectedEntity.itemParam)) {
                        // itemParam must hold JSON object text; otherwise the exception leaves
                        // params as the empty string.
                        json.put("params", new JSONObject(selectedEntity.itemParam));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.logDebug("GameUnionFloatingIconCallbackImpl", "JSON:[" + cpImageP.toString() + "]");

                try {
                    String packageName = selectedEntity.packageName;
                    String onClick = selectedEntity.onClick;
                    String className = selectedEntity.activityName;
                    String paramJson = cpImageP.toString();

                    // The activity is started only when all three names are present; otherwise
                    // nothing launches, but the click stat is still sent.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(onClick) && !TextUtils.isEmpty(className)) {
                        Logger.logDebug("GameUnionFloatingIconCallbackImpl", "packgename:[" + packageName + "] .activityName:[" + className + "] . paramJson:[" + paramJson + "]");
                        Intent intent = new Intent();
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an
                        // activity from a context that is not an Activity.
                        intent.addFlags(268435456);
                        intent.putExtra("params", paramJson);
                        intent.putExtra("pkg_name", packageName);
                        // onClick names the package that holds the activity and activityName its
                        // class; the pkg_name extra carries the game's package.
                        intent.setComponent(new ComponentName(onClick, className));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                StatSender.sendStat("360FloatSdk_click_" + selectedEntity.key, selectedEntity.packageName, context);
            }
        } else {
            Logger.logDebug("GameUnionFloatingIconCallbackImpl", "menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
        }
    }
}
