/*
 * Receives the result of uploading a comma-joined list of read message ids, and updates the
 * manager's cached read-id set for exactly that list.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MarkReadTask;

final class ReadedCallback implements HttpAsyncTask.ResponseCallback {
    final SystemMessageMgr manager;
    final String ids;

    ReadedCallback(SystemMessageMgr manager2, String ids2) {
        this.manager = manager2;
        this.ids = ids2;
    }

    @Override
    public final void onResponse(int status, String originalData, Object result) {
        boolean success;
        MarkReadTask.MarkReadResult markReadResult = (MarkReadTask.MarkReadResult) result;
        // A null result or any non-zero error code counts as failure.
        if (markReadResult == null || markReadResult.errorCode != 0) {
            success = false;
        } else {
            success = true;
        }
        // Ids the server did not confirm stay cached for a later upload
        if (!success) {
            this.manager.cacheReadedMsgId(this.ids);
            return;
        }
        // On success every id in the list leaves the cache, and the set is saved again if any of
        // them was present.
        this.manager.removeReadedMsgId(this.ids);
    }
}
