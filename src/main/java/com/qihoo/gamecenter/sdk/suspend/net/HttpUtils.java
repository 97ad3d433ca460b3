/*
 * Builds signed, encrypted API requests on the shared Requester and turns decrypted replies into
 * Response objects. GET passes the caller's parameters, plus a nonce and a client type, through
 * RequestUtil.buildSignedUrl. POST signs visible and guarded parameters together, takes a
 * rewritten URL and a sign id from RequestUtil, and sends signid plus the guarded values as the
 * form body. Both fetch a cookie from QRemoteService for the current package and decrypt the reply
 * with a short nonce made for that request. httpPostRaw skips signing, cookies and decryption.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteManager;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.util.RequestUtil;
import com.qihoo.gamecenter.sdk.suspend.util.common.ParamEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/// 网络请求函数集
public final class HttpUtils {

    //接口请求的对象，
    private static final Requester agent = HttpAgentImpl.getInstance();
    private static final List pendingList = new ArrayList();

    /**
     * Binds a RequestTask to context, apiName and callback, starts it with params as its single
     * argument, and returns it so the caller keeps a handle.
     */
    public static RequestTask requestAsync(Context context, String apiName, Map params, Callback callback) {
        RequestTask task = new RequestTask(context, apiName, callback);
        task.execute(new Map[]{params});
        return task;
    }

    /**
     * 使用HTTP GET方法进行API的请求，参数将合并到URL中，返回结果解密后构造Response。
     * 该请求是同步的，请在异步环境使用。
     *
     * @return Response：接口返回结果的处理类，apiName为null或无返回时为null
     */
    public static Response httpGet(Context context, String apiName, Map paramIn) {
        return apiName == null ? null : get(context, apiName, paramIn);
    }

    /**
     * 使用HTTP POST方法进行API的请求，返回结果解密后构造Response。
     * 该请求是同步的，可能阻塞线程，请在异步环境使用。
     *
     * @param paramGuard 这些参数同时放在请求的BODY中提交，不需要时请传入null
     */
    public static Response httpPost(Context context, String apiName, Map paramVisiable, Map paramGuard) {
        return apiName == null ? null : post(context, apiName, paramVisiable, paramGuard);
    }

    /**
     * 使用HTTP Post方式直接提交encryptedParams中的参数，不附加公共参数，也不解密返回结果。
     * 该请求是同步的，请在异步环境使用。
     */
    public static String httpPostRaw(Context context, String apiName, List encryptedParams) {
        // A null apiName returns null with no network call; otherwise the result is the agent's
        // POST body text or null, sent with no Cookie header.
        String result = null;
        if (apiName != null) {
            result = agent.request(context, encryptedParams, apiName, null);
            Logger.logDebug("HttpUtils", "Http post result = " + result);
        }

        return result;
    }

    /**
     * Map keys and values must be Strings or the casts fail; entries whose value is null are
     * dropped by addPair and never reach the signed URL.
     */
    private static Response get(final Context context, String apiName, Map paramIn) {
        Response response = null;
        ArrayList values = new ArrayList();

        //处理参数
        if (paramIn != null) {
            Iterator keys = paramIn.keySet().iterator();

            while (keys.hasNext()) {
                String name = (String) keys.next();
                String value = (String) paramIn.get(name);
                addPair(values, name, value);
            }
        }

        //添加公共参数，
        addCommonParams(values);

        //加密参数，返回加密nonce
        String nonce = RequestUtil.createShortNonce();
        // The same short nonce later decrypts the reply, so one value must serve the whole
        // request.
        String signedUrl = RequestUtil.buildSignedUrl(apiName, values, nonce);

        // A null or empty cookie makes the agent omit the Cookie header; it stays empty if the
        // remote call throws RemoteException.
        String cookie = "";
        try {
            QRemoteService.prepare();
            cookie = QRemoteService.getCookie(RemoteManager.getInstance().getCurrentPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Logger.logDebug("HttpUtils", "curPkgName:" + RemoteManager.getInstance().getCurrentPackageName());
        // Only the cookie's length is logged, with null counted as 0.
        Logger.logDebug("HttpUtils", "cookie length = " + (cookie == null ? 0 : cookie.length()));

        // The agent's reply, which may be an errno -11 JSON string, is decrypted with the nonce; a
        // null after decryption yields a null Response.
        String result = agent.request(context, signedUrl, cookie);
        //解密得到数据
        result = RequestUtil.decrypt(result, nonce);
        Logger.logDebug("HttpUtils", "Http get result = " + result);

        if (result != null) {
            response = new Response(result);
        }

        return response;
    }

    /**
     * Common parameters go in before the visible ones here, the reverse of get, so the list order
     * handed to RequestUtil differs between the two paths.
     */
    private static Response post(final Context context, String apiName, Map paramVisiable, Map paramGuard) {
        Response response = null;
        if (apiName != null) {
            //添加公共参数
            ArrayList signedParams = new ArrayList();
            addCommonParams(signedParams);
            //处理参数
            if (paramVisiable != null) {
                Iterator keys = paramVisiable.keySet().iterator();

                while (keys.hasNext()) {
                    String name = (String) keys.next();
                    String value = (String) paramVisiable.get(name);
                    addPair(signedParams, name, value);
                }
            }

            // Guarded values go to the signer as extra parameters and are also sent again in the
            // body below.
            ArrayList extraParams = new ArrayList();
            if (paramGuard != null) {
                Iterator guardKeys = paramGuard.keySet().iterator();

                while (guardKeys.hasNext()) {
                    String name = (String) guardKeys.next();
                    String value = (String) paramGuard.get(name);
                    addPair(extraParams, name, value);
                }
            }
            //加密参数，返回加密nonce
            String nonce = RequestUtil.createShortNonce();
            List signed = RequestUtil.buildSignedParams(apiName, signedParams, extraParams, nonce);
            String signId = null;
            // Exactly two entries are expected: the first replaces apiName as the URL to post to,
            // the second is the sign id. Any other shape keeps the original apiName and leaves
            // signId null, so no signid field is sent.
            if (signed != null && 2 == signed.size()) {
                apiName = ((RequestUtil.Param) signed.get(0)).value;
                signId = ((RequestUtil.Param) signed.get(1)).value;
            }

            ArrayList bodyParams = new ArrayList();


            // signid is placed first, followed by the guarded values in the map's iteration order.
            addNameValue(bodyParams, "signid", signId);
            Iterator keys;
            if (paramGuard != null) {
                keys = paramGuard.keySet().iterator();

                while (keys.hasNext()) {
                    String name = (String) keys.next();
                    String value = (String) paramGuard.get(name);
                    addNameValue(bodyParams, name, value);
                }
            }

            // Cookie handling matches get: empty means no Cookie header, and a RemoteException
            // leaves it empty.
            String cookie = "";
            try {
                QRemoteService.prepare();
                cookie = QRemoteService.getCookie(RemoteManager.getInstance().getCurrentPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            //发送请求
            String result = agent.request(context, bodyParams, apiName, cookie);
            //解密数据
            result = RequestUtil.decrypt(result, nonce);
            Logger.logDebug("HttpUtils", "Http post result = " + result);

            if (result != null) {
                response = new Response(result);
            }
        }

        return response;
    }

    /**
     * Appends nonce, a fresh value from RequestUtil.generateUuid, and clienttype=gameunion to the
     * given list.
     */
    private static void addCommonParams(List paramList) {
        if (paramList == null) {
            paramList = new ArrayList();
        }

        addPair(paramList, "nonce", RequestUtil.generateUuid());

        addPair(paramList, "clienttype", "gameunion");
    }

    /**
     * Public helper that adds a ParamEntry and skips null values like the private helpers; a null
     * list with a non-null value throws NullPointerException.
     */
    public static void addParam(List paramList, String nameStr, String valueStr) {
        if (valueStr != null) {
            ParamEntry p = new ParamEntry();
            p.setName(nameStr);
            p.setValue(valueStr);
            paramList.add(p);
        }
    }

    /**
     * Builds RequestUtil.Param entries for signing; null values are skipped without notice.
     */
    private static void addPair(List pairs, String name, String value) {
        if (value != null) {
            pairs.add(new RequestUtil.Param(name, value));
        }
    }

    /**
     * Builds SimpleNameValuePair entries for the POST body, which the agent casts to
     * NameValuePair; null values are skipped.
     */
    private static void addNameValue(List pairs, String name, String value) {
        if (value != null) {
            pairs.add(new SimpleNameValuePair(name, value));
        }
    }

}
