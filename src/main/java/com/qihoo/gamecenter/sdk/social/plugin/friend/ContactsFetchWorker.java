/*
 * Builds and sends the signed request for the full friend list on behalf of a Worker, acting as
 * the supplier that LoginRetryHelper calls to get a ResponseData. The app key and a fresh nonce go
 * into the first parameter list, and the current user's secondary extra goes in as access_token.
 * These are signed with a newly generated hex key, and the same key is passed to
 * checkRelationshipResult to check the reply.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

import java.util.ArrayList;
import java.util.List;

final class ContactsFetchWorker
        implements LoginRetryHelper.ParsedResultSupplier
{
    ContactsFetchWorker(InviteAvailableListTask.Worker owner) {
        outer = owner;
    }

    @Override
    public final ResponseData get() {
        InviteAvailableListTask.Worker owner = outer;
        List<LoginUtils.ParamPair> pairs1 = new ArrayList<LoginUtils.ParamPair>();
        String appid = AppKeyUtil.getAppKey(owner.context, owner.intent);
        String nonce = CommonUtils.generateUuid();
        String access_token = CurrentUser.getSecondaryExtra();
        pairs1.add(new LoginUtils.ParamPair("appid", appid));
        pairs1.add(new LoginUtils.ParamPair("nonce", nonce));
        List<LoginUtils.ParamPair> pairs2 = new ArrayList<LoginUtils.ParamPair>();
        pairs2.add(new LoginUtils.ParamPair("access_token", access_token));
        // A new key is made on each get call, and that same key must reach both buildSignedUrl and
        // checkRelationshipResult, or the reply cannot be checked against the request.
        String deskey = CommonUtils.generateRandomHex();
        String url = CommonUtils.buildSignedUrl("http://friends-api.example/9/friend/getallfriend?", pairs1, pairs2, pairs2, deskey);
        String result = ServerAgentWrap.fetchByUrl(owner.context, url);
        LogUtil2.debug("SocialModule.", "Plugin.getInviteAvailableList.Worker", new Object[] { "appid=", appid });
        LogUtil2.debug("SocialModule.", "Plugin.getInviteAvailableList.Worker", new Object[] { "nonce=", nonce });
        LogUtil2.debug("SocialModule.", "Plugin.getInviteAvailableList.Worker", new Object[] { "url=", url });
        LogUtil2.debug("SocialModule.", "Plugin.getInviteAvailableList.Worker", new Object[] { "result=", result });
        ResponseData responseData = null;
        // The request has already been sent even when shouldFetch was cleared in the meantime.
        // Only the reply check is skipped, and null tells the caller there is nothing to use.
        if (!owner.shouldFetch) {
            responseData = null;
        } else {
            responseData = CommonUtils.checkRelationshipResult("Plugin.getInviteAvailableList.Worker", owner.context, result, deskey, url);
        }
        return responseData;
    }

    final InviteAvailableListTask.Worker outer;
}
