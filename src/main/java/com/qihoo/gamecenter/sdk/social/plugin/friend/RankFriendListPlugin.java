/*
 * Entry point for the friend leaderboard action. execute starts OfflineRankFriendListTask, which
 * reads the local cache, when CurrentUser.isExitEnabled() is true, and otherwise starts the online
 * RankFriendListTask. The static helpers are shared. fillFriendNicks rewrites display names in a
 * response and is also used by RankListPlugin. unwrapAllData reshapes a response for saving friend
 * contacts. RankFriendCacheKey builds the key that online results are stored under and offline
 * reads use. desKey is written by the online task before signing and read back when the response
 * is checked.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开放接口：游戏好友排行榜(兼容离线数据)
 * 返回数据中包含all成绩列表及self玩家自己成绩
 */
public final class RankFriendListPlugin implements ActionDispatcher.Executable
{
    Context context;
    /**
     * Set by RankFriendListTask to a fresh random hex value on each request. The same value must
     * reach both buildSignedUrl and checkRelationshipResult, so it is kept here between those two
     * calls; concurrent requests on one plugin share it.
     */
    String desKey;

    public RankFriendListPlugin(Context context)
    {
        this.context = context;
    }

    @Override
    public final void execute(final Context context, final Intent intent, final IDispatcherCallback callback)
    {
        LogUtil2.debug("SocialModule.", "Plugin.GetRankFriendListTask", "begin GetRankFriendListTask... ");
        /* 离线模式：读取本地缓存 */
        if (CurrentUser.isExitEnabled()) {
            LogUtil2.debug("SocialModule.", "GetRankFriendListTaskOfflineMode", "run Entry!");
            // The offline task gets the context passed to execute, while the online task reads the
            // context given to the constructor.
            new OfflineRankFriendListTask(context, intent, callback).execute();
            return;
        }
        /* 否则执行在线请求 */
        else {
            new RankFriendListTask(this,intent,callback).execute();
            return;
        }
    }
    
    /**
     * 取出data中的all列表，重新包装为{"data":all}；解析失败时原样返回
     */
    static String unwrapAllData(String payload) {
        // Example: {"errno":0,"data":{"self":{...},"all":[a,b]}} becomes {"data":[a,b]}, dropping
        // errno and self. Text that is not JSON, has no data object, or has no all array comes
        // back unchanged.
        try {
            JSONObject json = new JSONObject(payload);
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
                JSONArray all = data.optJSONArray("all");
                if (all != null) {
                    json = new JSONObject();
                    json.put("data", all);
                    payload = json.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return payload;
    }

    /**
     * 处理self及all列表中每一项的nick
     */
    protected static void fillFriendNicks(Context context, JSONObject json)
    {
        // Edits json in place. Any exception, such as a missing data object, stops processing
        // silently, and entries already handled keep their changes.
        try {
            JSONObject p = json.getJSONObject("data");
            String selfId = null;
            if (p != null) {
                JSONObject self = p.optJSONObject("self");
                if (self != null) {
                    String nick = self.optString("nick", null);
                    String phone = self.optString("phone", null);
                    if (!TextUtils.isEmpty(phone)) {
                        // Self's phone uses the cache-only lookup, while the list entries below
                        // use getPhoneFromMd5.
                        phone = CommonUtils.getPhoneFromMd5OnlyCache(context, phone);
                    }
                    // Must be read before the all loop runs, since it marks which list entry is
                    // the player.
                    selfId = self.optString("id", null); // 用于在all列表中识别自己
                    nick = CommonUtils.resolveDisplayName(context, nick, selfId, phone, null, true);
                    if (!TextUtils.isEmpty(nick)) {
                        self.put("nick", nick);
                    }
                    CommonUtils.renameUserFields(self);
                }
                JSONArray all = p.optJSONArray("all");
                if (all != null) {
                    int count = all.length();
                    for (int i=0; i<count; i++) {
                        JSONObject item = all.getJSONObject(i);
                        if (item != null) {
                            String nick = item.optString("nick", null);
                            String phone = item.optString("phone", null);
                            if (!TextUtils.isEmpty(phone)) {
                                phone = CommonUtils.getPhoneFromMd5(context, phone);
                            }
                            String id = item.optString("id", null);
                            // The entry whose id equals self's id gets the same true flag as self,
                            // so the player's own row is named the same way in both places. A null
                            // selfId matches no entry.
                            if(id!=null && id.equals(selfId)){
                                nick = CommonUtils.resolveDisplayName(context, nick, id, phone, null, true);
                            }
                            else{
                                nick = CommonUtils.resolveDisplayName(context, nick, id, phone, null, false);
                            }
                            if (!TextUtils.isEmpty(nick)) {
                                item.put("nick", nick);
                            }
                            CommonUtils.renameUserFields(item);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    //生成缓存key中传参的固定格式
    //加入更多筛选参数时，修改此处
    static final class RankFriendCacheKey{
        /**
         * Missing extras are appended as the text null. Example: start 0, count 20, topnid 5,
         * orderby 0 gives GetRankFriendListTaskCache_0_20_5_asc. Any orderby other than exactly 0,
         * including none, gives desc, the same rule the online request uses for the orderby it
         * sends.
         */
        public static String buildCacheKey(Intent intent){
            StringBuilder b = new StringBuilder();
            String start = intent.getStringExtra("start");
            String count = intent.getStringExtra("count");
            String topnid = intent.getStringExtra("topnid");
            String orderby = intent.getStringExtra("orderby");
            if( TextUtils.isEmpty(orderby) || !"0".equals(orderby) )
            {
                orderby = "desc";
            }
            else
            {
                orderby = "asc";
            }
            b.append("GetRankFriendListTaskCache_")
            .append(start)
            .append("_")
            .append(count)
            .append("_")
            .append(topnid)
            .append("_")
            .append(orderby);
            return b.toString();
        }
    }
}
