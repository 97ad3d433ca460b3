/*
 * Handles the answer to a recent-message query for SystemMessageMgr, writing straight into its
 * package-visible fields. It stamps the query time, merges new messages into the popup queue,
 * posts an immediate popup (handler code 2) and broadcasts their arrival. When the queue ends up
 * empty it schedules the next query (code 1) after a random interval. Finally it uploads any
 * cached read ids and clears queryTask.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.RecentMessageTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class QueryCallback implements HttpAsyncTask.ResponseCallback {
    final SystemMessageMgr manager;
    final Context context;

    QueryCallback(SystemMessageMgr manager2, Context context2) {
        this.manager = manager2;
        this.context = context2;
    }

    @Override
    public final void onResponse(int status, String originalData, Object result) {
        RecentMessageTask.RecentMessageResult recentMessageResult = (RecentMessageTask.RecentMessageResult) result;
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "query recent msg resutl entry!");
        // Stamped even for a null result, so startQuery and the popup handler measure the next
        // delay from this response.
        this.manager.lastQueryTime = System.currentTimeMillis();
        Intent intent;
        if (recentMessageResult != null) {
            List msgs = recentMessageResult.messages;
            if (msgs != null && msgs.size() > 0) {
                this.manager.hasNewMessages = true;
                // New messages go first; at most three are kept in the queue
                List after = new ArrayList();
                after.addAll(msgs);
                after.addAll(this.manager.messages);
                this.manager.messages.clear();
                // Example: two new messages and two already queued merge into four. The queue
                // keeps the two new ones and the first old one, and the fourth is dropped.
                int index = 0;
                Iterator iterator = after.iterator();
                while (iterator.hasNext()) {
                    this.manager.messages.add((SystemMessage) iterator.next());
                    index++;
                    if (index >= 3) {
                        break;
                    }
                }
                Message message = new Message();
                message.what = 2;
                // postQuery drops any pending code-2 message first, so only one popup waits at a
                // time.
                this.manager.postQuery(message, 0);
                intent = new Intent("action_receive_new_system_message");
                this.context.sendBroadcast(intent);
            }
            if (recentMessageResult.hasCustomerServiceMsg) {
                intent = new Intent("action_receive_new_service_message");
                this.context.sendBroadcast(intent);
            }
        }
        // Reached with an empty queue only when nothing new arrived and nothing was left over.
        // Otherwise the popup handler schedules the next query once the queue drains.
        if (this.manager.messages.isEmpty()) {
            this.manager.hasNewMessages = false;
            Message msg = new Message();
            msg.what = 1;
            long interval = this.manager.nextQueryInterval();
            LogUtil2.debug("SupportModule.", "SystemMessageMgr", "new query sysmsg interval = ", Long.valueOf(interval));
            this.manager.postQuery(msg, interval);
        }
        LogUtil2.debug("SupportModule.", "SystemMessageMgr", "check readed msg id cache!");
        Set readeds = this.manager.loadReadedIds();
        if (!(readeds == null || readeds.isEmpty())) {
            this.manager.uploadReadedIds(readeds);
        }
        // The code-1 handler starts a new query only while this is null.
        this.manager.queryTask = null;
    }
}
