package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.NameAndPinyinDbHelper;

import java.util.List;
import java.util.Set;

public final class ContactsPinyinMgr$1 extends AsyncTask {
    final ContactsPinyinMgr owner;
    final Context context;
    final List names;

    public ContactsPinyinMgr$1(ContactsPinyinMgr paramContactsPinyinMgr, Context paramContext, List paramList) {
        this.owner = paramContactsPinyinMgr;
        this.context = paramContext;
        this.names = paramList;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        long vTick = System.currentTimeMillis();
        NameAndPinyinDbHelper vInstance = NameAndPinyinDbHelper.getInstance(this.context);
        List localList1 = this.names;
        Set vUnknownCache = vInstance.getUnknownNames(localList1);
        if ((vUnknownCache != null) && (vUnknownCache.size() > 0)) {
            List res = ContactsPinyinMgr.convertContacts(this.context,this.names);
            if ((res != null) && (res.size() > 0) && !isCancelled()) {
                Context localContext = this.context;
                NameAndPinyinDbHelper.getInstance(localContext).insertNames(res);
                List localList2 = this.names;
                LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "input cnt: " + localList2.size() + " output cnt: " + res.size());
            } else {
                List localList3 = this.names;
                LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "input cnt: " + localList3.size() + " no output!!");
            }
            long l = System.currentTimeMillis() - vTick;
            LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "convert name to pinyin cost :" + l);
        } else {
            LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "no unknown names!");
            NameAndPinyinDbHelper vInstance1 = NameAndPinyinDbHelper.getInstance(this.context);
            vInstance1.deleteUnusedData();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object ob) {
    }
}
