/*
 * Sends HTTP GET and POST requests through Apache HttpClient from one lazily created Requester
 * instance. Both paths apply the proxy returned by NetworkUtil, if any, 15-second connect and read
 * timeouts, no redirects, form and UTF-8 headers, a fixed desktop-browser User-Agent, and an
 * optional Cookie header. GET builds and shuts down its own client on every call and reads the
 * whole body as UTF-8. It turns SSL, encoding, protocol and I/O failures into a small JSON string
 * with errno -11, then checks the result's errno. POST hands back the raw HttpResponse, which
 * request reads into a UTF-8 string, or null when there is no response or reading fails.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求代理类
 * 该类采用apache httpclient实现，公共接口request（GET与POST），请求时根据当前网络设置代理服务器
 */
public final class HttpAgentImpl implements Requester {

    //多线程
    private static Lock lock = new ReentrantLock();
    private final HttpUtil helper = new HttpUtil();
    /**
     * Created on the first getInstance call and shared afterwards; only creation is guarded by the
     * lock.
     */
    private static Requester instance = null;

    private HttpAgentImpl() {
    }

    /**
     * 得到Http处理类实例
     */
    public static Requester getInstance() {
        // Checked once without the lock so later calls skip locking, and again inside it so two
        // threads that both pass the first check create only one instance.
        if (instance == null) {
            try {
                lock.lock();
                if (instance == null) {
                    instance = new HttpAgentImpl();
                }
            } finally {
                // Unlocking in finally keeps the static lock from staying held if the constructor
                // throws.
                lock.unlock();
            }
        }
        return instance;
    }

    @Override
    public final String request(Context context, String url, String uncode) {
        // The URL travels as apiName and the third argument becomes the Cookie header value; the
        // result is the body text, an errno -11 JSON string, or null if execute produced no
        // response.
        return doGet(context, url, uncode);
    }

    /**
     * 执行POST请求
     *
     * @param context 上下文环境
     * @param values  Value键值表
     */
    @Override
    public final String request(Context context, List values, String apiName, String uncode) {
        // doPost catches its own IOExceptions and returns null, so readResponseBody must accept a
        // null response.
        HttpResponse httpResp = doPost(context, values, apiName, uncode);
        return readResponseBody(httpResp);
    }

    /**
     * Returns null for a null response or on any exception while reading, such as a missing
     * entity; a null from readStream makes the String constructor throw, and that is caught here
     * as well.
     */
    private static String readResponseBody(HttpResponse httpResp) {
        if (null != httpResp) {
            InputStream in = null;
            try {
                //获得服务器返回的数据流
                in = httpResp.getEntity().getContent();
                return new String(readStream(in), "UTF-8");
            } catch (Exception e) {
                Logger.logException("HttpServerAgentImpl", e);
            } finally {
                // The stream is closed whether or not decoding succeeded; a failure to close is
                // only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.logException("HttpServerAgentImpl", e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 执行GET请求
     */
    private String doGet(final Context context, String apiName, String uncode) {
        // rsp stays null only when execute returns no response; each caught failure replaces it
        // with errorJson output.
        String rsp = null;
        InputStream in = null;
        HttpClient httpClient = null;
        try {
            Logger.logDebug("HttpServerAgentImpl", "doGetHttpResp url = " + apiName);
            //创建请求客户端
            httpClient = new DefaultHttpClient();

            //设置代理方式等待
            HttpParams params = httpClient.getParams();
            // The proxy is set only when NetworkUtil returns one; otherwise the client uses its
            // default direct route.
            HttpHost proxy = NetworkUtil.getProxyHost(context);
            if (null != proxy) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            //设置连接超时时间
            int connectionTimeOut = 15000;
            //设置回复超时
            int soTimeOut = 15000;
            // Both limits are 15000 ms: one for opening the connection, one for waiting on data
            // from the socket.
            HttpConnectionParams.setConnectionTimeout(params, connectionTimeOut);
            HttpConnectionParams.setSoTimeout(params, soTimeOut);

            //禁止重定向
            HttpClientParams.setRedirecting(params, false);

            //创建get请求
            HttpGet httpGet = new HttpGet(HttpUtil.encodeUrl(apiName));
            httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpGet.setHeader("Charset", "UTF-8");
            // The uncode argument is sent verbatim as the Cookie header; null or empty omits the
            // header.
            if (!TextUtils.isEmpty(uncode)) {
                httpGet.setHeader("Cookie", uncode);
            }
            httpGet.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.125 Safari/533.4");
            //获得HttpResponse
            HttpResponse httpResp = httpClient.execute(httpGet);

            //获得服务器返回的数据流
            if (null != httpResp) {
                // The status is only logged, so a non-2xx reply still has its body read and
                // returned as-is.
                Logger.logDebug("HttpServerAgentImpl", "doGetHttpResp st = " + httpResp.getStatusLine().getStatusCode());

                in = httpResp.getEntity().getContent();
                byte[] body = readStream(in);
                // Turning readStream's null into an IOException routes a read failure to the errno
                // -11 handler below instead of a null-pointer failure in the String constructor.
                if (body == null) {
                    throw new IOException("response body read failed");
                }
                rsp = new String(body, "UTF-8");
            }
        } catch (SSLHandshakeException e) {
            Logger.logException("HttpServerAgentImpl", e);
            // All four handlers produce the same code with the exception's message, e.g. a message
            // m becomes {"errno":-11,"errmsg":"m"}.
            rsp = errorJson(-11, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.logException("HttpServerAgentImpl", e);
            rsp = errorJson(-11, e.getMessage());
        } catch (ClientProtocolException e) {
            Logger.logException("HttpServerAgentImpl", e);
            rsp = errorJson(-11, e.getMessage());
        } catch (IOException e) {
            Logger.logException("HttpServerAgentImpl", e);
            rsp = errorJson(-11, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.logException("HttpServerAgentImpl", e);
                }
            }
            if (httpClient != null) {
                // The client is never reused, so shutting its connection manager down releases its
                // connections after each call.
                httpClient.getConnectionManager().shutdown();
            }
        }
        // Runs after cleanup, so it sees either the body, the error JSON, or null.
        showLoginPage(context, rsp);
        return rsp;
    }

    /**
     * Parses rsp as a JSON object and reads errno, which counts as 0 when missing; when it equals
     * 4001 a Runnable is posted to the main thread's Looper. Text that is not JSON only logs a
     * debug line, and null input is swallowed by the second catch.
     */
    private void showLoginPage(final Context context, String rsp) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(rsp);
            int errno = jo.optInt("errno");
            if (4001 == errno) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } catch (JSONException e) {
            Logger.logDebug("HttpServerAgentImpl", "JudgeShowLogin is not parsable.");
        } catch (Exception e) {
        }

    }

    /**
     * 执行POST请求
     *
     * @param context 上下文环境
     * @param values  Value键值表
     */
    private HttpResponse doPost(final Context context, List values, String apiName, String uncode) {
        // Returns null when building the entity or executing throws an IOException, which is only
        // logged; a null values list sends a POST with no body.
        HttpResponse httpResp = null;
        try {
            //创建请求客户端
            HttpClient httpClient = HttpUtil.createHttpClient();

            //设置代理方式等待
            HttpParams params = httpClient.getParams();
            HttpHost proxy = NetworkUtil.getProxyHost(context);
            if (null != proxy) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            //设置连接超时时间
            int connectionTimeOut = 15000;
            //设置回复超时
            int soTimeOut = 15000;
            HttpConnectionParams.setConnectionTimeout(params, connectionTimeOut);
            HttpConnectionParams.setSoTimeout(params, soTimeOut);

            //禁止重定向
            HttpClientParams.setRedirecting(params, false);

            //创建post请求
            HttpPost httpPost = new HttpPost(HttpUtil.encodeUrl(apiName));
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.setHeader("Charset", "UTF-8");
            if (!TextUtils.isEmpty(uncode)) {
                httpPost.setHeader("Cookie", uncode);
            }
            httpPost.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.125 Safari/533.4");

            //如果数据不为空
            if (null != values) {
                // Every element must be a NameValuePair or the cast throws ClassCastException,
                // which nothing here catches; each name and value is logged before encoding.
                for (int i = 0; i < values.size(); i++) {
                    NameValuePair vl = (NameValuePair)values.get(i);
                    Logger.logDebug("PostContent", vl.getName() + "---" + vl.getValue());
                }
                //设置Post提交的字段
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(values, "utf-8");
                //设置请求地址和字段
                httpPost.setEntity(entity);
            }

            //获得HttpResponse
            httpResp = httpClient.execute(httpPost);
        } catch (SSLHandshakeException e) {
            Logger.logException("HttpServerAgentImpl", e);
        } catch (IOException e) {
            Logger.logException("HttpServerAgentImpl", e);
        }
        return httpResp;
    }

    /**
     * 获得数据流转换为数据
     */
    private static byte[] readStream(InputStream in) {
        // Starts at zero capacity and appends up to 1024 bytes per read until read returns -1 or
        // 0; an I/O error mid-stream discards the partial data and returns null.
        ByteArrayBuffer baBuffer = new ByteArrayBuffer(0);
        byte[] data = new byte[1024];
        int readSize = 0;
        try {
            while ((readSize = in.read(data)) > 0) {
                baBuffer.append(data, 0, readSize);
            }
        } catch (IOException e) {
            Logger.logException("HttpServerAgentImpl", e);
            return null;
        }
        return baBuffer.toByteArray();
    }

    /**
     * Builds the JSON by hand; String.valueOf turns a null message into the text null and
     * JSONObject.quote escapes quotes and control characters, so errorJson(-11, "x") gives
     * {"errno":-11,"errmsg":"x"}.
     */
    private static String errorJson(int errno, String errmsg) {
        StringBuilder builder = new StringBuilder();
        builder.append('{').append('\"').append("errno").append('\"');
        builder.append(':').append(errno);
        builder.append(',').append('\"').append("errmsg").append('\"');
        builder.append(':').append(JSONObject.quote(String.valueOf(errmsg)));
        builder.append('}');
        return builder.toString();
    }
}
