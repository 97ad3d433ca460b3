/*
 * Runs one friend fetch off the calling thread for a Worker. It asks LoginRetryHelper for a parsed
 * response and turns its JSON into the worker's result through parseFriends. When nothing usable
 * comes back, it stores an empty but successful JSON instead, then calls finishFetch.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

import org.json.JSONObject;

final class ContactsFetchThread extends Thread
{
    ContactsFetchThread(InviteAvailableListTask.Worker owner) {
        outer = owner;
    }

    @Override
    public final void run() {
      // A cleared shouldFetch also skips finishFetch, so the worker gets no completion call from
      // this thread.
      if (!outer.shouldFetch) {
        return;
      }
      InviteAvailableListTask.Worker owner = outer;
      owner.result = null;
      ResponseData responseData = LoginRetryHelper.requestParsedResult(owner.context, new ContactsFetchWorker(owner));
      if ((responseData != null) && (responseData.json != null)) {
        owner.result = (InviteAvailableListTask.Worker.parseFriends(responseData.json));
      }
      // Fall back to an empty successful result
      if (owner.result == null) {
        try {
          owner.result = (new JSONObject("{\"errno\" : 0,\"errmsg\" : \"ok\",\"data\" : {\"friends\" : [],\"weibofriends\" : [ ],\"invitedfriends\" : []}}"));
        } catch (Exception e) {

        }
      }
      owner.finishFetch();
    }
      final InviteAvailableListTask.Worker outer;
}
