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
        String clientTns = null;
        if (apiName != null) {
            clientTns = agent.request(context, encryptedParams, apiName, null);
            Logger.logDebug("HttpUtils", "Http post result = " + clientTns);
        }

        return clientTns;
    }

    private static Response get(final Context context, String apiName, Map paramIn) {
        Response rd = null;
        ArrayList values = new ArrayList();

        //处理参数
        if (paramIn != null) {
            Iterator uncode = paramIn.keySet().iterator();

            while (uncode.hasNext()) {
                String ctns = (String) uncode.next();
                String pValue = (String) paramIn.get(ctns);
                addPair(values, ctns, pValue);
            }
        }

        //添加公共参数，
        addCommonParams(values);

        //加密参数，返回加密nonce
        String nonce = RequestUtil.createShortNonce();
        String sigendLink = RequestUtil.buildSignedUrl(apiName, values, nonce);

        String uncode1 = "";
        try {
            QRemoteService.prepare();
            uncode1 = QRemoteService.getCookie(RemoteManager.getInstance().getCurrentPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Logger.logDebug("HttpUtils", "curPkgName:" + RemoteManager.getInstance().getCurrentPackageName());
        Logger.logDebug("HttpUtils", "cookie length = " + (uncode1 == null ? 0 : uncode1.length()));

        String ctns1 = agent.request(context, sigendLink, uncode1);
        //解密得到数据
        ctns1 = RequestUtil.decrypt(ctns1, nonce);
        Logger.logDebug("HttpUtils", "Http get result = " + ctns1);

        if (ctns1 != null) {
            rd = new Response(ctns1);
        }

        return rd;
    }

    private static Response post(final Context context, String apiName, Map paramVisiable, Map paramGuard) {
        Response rd = null;
        if (apiName != null) {
            //添加公共参数
            ArrayList nonce = new ArrayList();
            addCommonParams(nonce);
            //处理参数
            if (paramVisiable != null) {
                Iterator sigendNvs = paramVisiable.keySet().iterator();

                while (sigendNvs.hasNext()) {
                    String uncode = (String) sigendNvs.next();
                    String nm = (String) paramVisiable.get(uncode);
                    addPair(nonce, uncode, nm);
                }
            }

            ArrayList ctns2 = new ArrayList();
            if (paramGuard != null) {
                Iterator uncode1 = paramGuard.keySet().iterator();

                while (uncode1.hasNext()) {
                    String nm1 = (String) uncode1.next();
                    String vl = (String) paramGuard.get(nm1);
                    addPair(ctns2, nm1, vl);
                }
            }
            //加密参数，返回加密nonce
            String nonce1 = RequestUtil.createShortNonce();
            List sigendNvs1 = RequestUtil.buildSignedParams(apiName, nonce, ctns2, nonce1);
            String uncode2 = null;
            if (sigendNvs1 != null && 2 == sigendNvs1.size()) {
                apiName = ((RequestUtil.Param) sigendNvs1.get(0)).value;
                uncode2 = ((RequestUtil.Param) sigendNvs1.get(1)).value;
            }

            ArrayList np = new ArrayList();


            addNameValue(np, "signid", uncode2);
            Iterator token;
            if (paramGuard != null) {
                token = paramGuard.keySet().iterator();

                while (token.hasNext()) {
                    String ctns = (String) token.next();
                    String value = (String) paramGuard.get(ctns);
                    addNameValue(np, ctns, value);
                }
            }

            String uncode3 = "";
            try {
                QRemoteService.prepare();
                uncode3 = QRemoteService.getCookie(RemoteManager.getInstance().getCurrentPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            //发送请求
            String ctns3 = agent.request(context, np, apiName, uncode3);
            //解密数据
            ctns3 = RequestUtil.decrypt(ctns3, nonce1);
            Logger.logDebug("HttpUtils", "Http post result = " + ctns3);

            if (ctns3 != null) {
                rd = new Response(ctns3);
            }
        }

        return rd;
    }

    private static void addCommonParams(List paramList) {
        if (paramList == null) {
            paramList = new ArrayList();
        }

        addPair(paramList, "nonce", RequestUtil.generateUuid());

        addPair(paramList, "clienttype", "gameunion");
    }

    public static void addParam(List paramList, String nameStr, String valueStr) {
        if (valueStr != null) {
            ParamEntry p = new ParamEntry();
            p.setName(nameStr);
            p.setValue(valueStr);
            paramList.add(p);
        }
    }

    private static void addPair(List pairs, String name, String value) {
        if (value != null) {
            pairs.add(new RequestUtil.Param(name, value));
        }
    }

    private static void addNameValue(List pairs, String name, String value) {
        if (value != null) {
            pairs.add(new SimpleNameValuePair(name, value));
        }
    }

}
