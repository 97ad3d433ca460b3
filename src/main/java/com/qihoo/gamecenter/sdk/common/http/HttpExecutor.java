/*
 * Sends HTTP GET and POST requests through Apache HttpClient and turns every outcome into one
 * result string built from an error code, a message and the response text. Each public entry point
 * builds an HttpGet or HttpPost from an encoded URL and hands it to execute2. execute2 picks a
 * client, applies a WAP gateway proxy and default headers, runs the request, lets a
 * ResponseHandler turn the response into text and may decrypt that text. Cookies from each
 * response are kept on the instance and sent with the next request, so one executor carries a
 * cookie session across its calls. downloadFile takes the same path with a handler that writes the
 * body to a file.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.ErrorMessages.ERROR_CODE;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class HttpExecutor {
    private Context context;
    private String userAgent = null;

    /**
     * Replaced by the Set-Cookie values of each response that arrives, and read by buildCookie to
     * fill the Cookie header of later requests on this instance.
     */
    public String[] cookies;

    /**
     * The user agent is read once here and is added by execute2 to any request that has no
     * User-Agent header of its own.
     */
    private HttpExecutor(Context context) {
        this.context = context;
        if (TextUtils.isEmpty(this.userAgent)) { 
            this.userAgent = AppInfo.getUserAgent(this.context);
        }
    }
    
    public static HttpExecutor create(Context context) {
        return new HttpExecutor(context);
    }

    /**
     * Uses a null key, so the body is only decrypted when PassportUrl recognises the URL.
     */
    public final String get(String url) {
        return getWithHandler(url, new StringResponseHandler(), null);
    }

    /**
     * If the params cannot be form-encoded, the entity stays null and the request is still sent,
     * without a body.
     */
    public final String postForm(String url, ArrayList params, String key) {
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (Exception e) {
            LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
        }
        return postEntityWithKey(url, entity, key);
    }

    /**
     * The empty key makes execute2 try passport-URL decryption instead of key decryption.
     */
    public final String postEntity(String url, HttpEntity entity) {
        return postEntityWithKey(url, entity, "");
    }
    
    public final String postEntityWithKey(String url, HttpEntity entity, String key) {
        return doPost(url, entity, new StringResponseHandler(), key);
    }
    
    public final String postString(String url, String body) {
        return getWithHandler(url, new StringResponseHandler(), body);
    }
        
    /**
     * The last argument is not sent; execute2 uses it as the response decryption key.
     */
    private String doPost(String url, HttpEntity entity, ResponseHandler handler, String body) {
        HttpPost req = null;
        try {
            req = new HttpPost(HttpHelper.encodeUrl(url));
        } catch (Exception e) {
            LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
        }
        // If the URL could not be turned into a request, req stays null and execute2 reports the
        // illegal-argument code 6.
        if (req != null && entity != null) {
            req.setEntity(entity);
            Header contentType = entity.getContentType();
            LogUtil2.debug("CommonModule.", "HttpExecutor", "doPost --> content type = ", (contentType == null) ? "null" : contentType.getValue());
            // Copying the entity's content type onto the request keeps execute2 from replacing it
            // with its form-urlencoded default.
            if (contentType != null) {
                req.setHeader(contentType);
            }
            
        }
        return execute2(req, handler, body);
    }

    /**
     * The third argument is not sent; execute2 uses it as the decryption key, and empty or null
     * means only passport-URL decryption is tried.
     */
    final String getWithHandler(String url, ResponseHandler handler, String body) {
        HttpGet request = null;
        try {
            request = new HttpGet(HttpHelper.encodeUrl(url));
        } catch (Exception e) {
            LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
        }
        return execute2(request, handler, body);
    }

    /**
     * Returns JsonUtil.buildResultString(errorCode, errorMsg, content). Codes: 0 means some
     * response arrived, whatever its status; 1 means no response; 2 is any other failure; 3 is
     * SSL; 4 is a connect or socket timeout; 5 is the WAP tip; 6 means the request was invalid.
     */
    private String execute2(final HttpUriRequest request, final ResponseHandler handler, final String key) {
        // The loop runs at most twice. On a matching host the first pass uses the
        // local-certificate client and leaves isApnConnectErrorTip false. An SSLException sets
        // useLocal false, so the loop condition holds and a second pass runs with the default
        // client, which sets isApnConnectErrorTip true and ends the loop. Any other outcome ends
        // it after one pass.
        boolean useLocal = true;
        String retContent = null;
        // Stays 1 only when the client returns a null response without throwing.
        int errorCode = 1;
        String errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_req_fail);
        boolean isApnConnectErrorTip = false;

        // After an SSL failure with the local certificate, the request is retried once without it
        do {
            HttpClientFactory httpClient = null;
            try {
                // Thrown here so the IllegalArgumentException catch maps a request that failed to
                // build to code 6.
                if (request == null || request.getURI() == null) {
                    throw new IllegalArgumentException("the 'request' is invalid");
                }
                // Only hosts containing this suffix use the local-certificate client, and only
                // until an SSL failure clears useLocal.
                if (useLocal && request.getURI().getHost().contains(".service.example")) {
                    httpClient = HttpClientFactory.getLocalCertClient();
                } else {
                    httpClient = HttpClientFactory.getDefaultClient();
                    // Once the default client is in use no retry is possible, and this flag ends
                    // the loop.
                    isApnConnectErrorTip = true;
                }
                
                HttpParams params = httpClient.getParams();
                HttpHost proxy = null;
                String apnProxy = getApnProxy(this.context);
                // WAP access points need the carrier's gateway as proxy
                if (!TextUtils.isEmpty(apnProxy)) {
                    LogUtil2.debug("CommonModule.", "HttpExecutor", "getApnProxy : ", apnProxy);
                    String tmpAPN = apnProxy.toLowerCase();
                    if (tmpAPN.startsWith("uniwap") || tmpAPN.startsWith("3gwap")) {
                        proxy = new HttpHost("10.0.0.172", 80);
                    } else if (tmpAPN.startsWith("cmwap")) {
                        proxy = new HttpHost("10.0.0.172", 80);
                    } else if (tmpAPN.startsWith("ctwap")) {
                        proxy = new HttpHost("10.0.0.200", 80);
                    }
                }
                if (proxy != null) {
                    // Set on the client params, so it applies to this client's requests.
                    params.setParameter("http.route.default-proxy", proxy);
                }

                // Redirects are not followed, so a 3xx response goes straight to the handler.
                HttpClientParams.setRedirecting(params, false);
                
                // Headers that the caller or doPost already set are kept, and only missing ones
                // get these defaults.
                if (!request.containsHeader("User-Agent")) {
                    request.setHeader("User-Agent", this.userAgent);
                }
                if (!request.containsHeader("Content-Type")) {
                    LogUtil2.debug("CommonModule.", "HttpExecutor", "Http Content-Type --> application/x-www-form-urlencoded");
                    request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                }
                if (!request.containsHeader("Accept-Encoding")) {
                    LogUtil2.debug("CommonModule.", "HttpExecutor", "Http Accept-Encoding --> gzip, deflate");
                    request.setHeader("Accept-Encoding", "gzip, deflate");
                }
                // Built from the previous response's cookies on this instance; an empty result
                // adds no header.
                String cookie = buildCookie();
                if (!request.containsHeader("Cookie") && !TextUtils.isEmpty(cookie)) {
                    LogUtil2.debug("CommonModule.", "HttpExecutor", "Http Cookie --> ", cookie);
                    request.setHeader("Cookie", cookie);
                }

                HttpResponse response = httpClient.execute(request);

                int statusCode = -1;
                // A non-null response counts as success (code 0) even for error status codes; the
                // handler decides what the body means.
                if (response != null) {
                    statusCode = response.getStatusLine().getStatusCode();
                    // Replaces rather than merges: the next request sends only the cookies from
                    // this latest response.
                    this.cookies = HttpHelper.getCookies(response);
                    errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_req_success);
                    errorCode = 0;
                }
                LogUtil2.debug("CommonModule.", "HttpExecutor", "execute --> HttpStatusCode = ", statusCode);

                if (handler != null) {
                    retContent = handler.handle(response, statusCode);
                    LogUtil2.debug("CommonModule.", "HttpExecutor", "retContent=", retContent);
                    String url = request.getURI().toURL().toString();
                    LogUtil2.debug("CommonModule.", "HttpExecutor", "url=", url);
                    // With no key, the passport decryption result is used only if it is non-empty,
                    // so plain bodies pass through unchanged. With a key, the body goes through
                    // EncryptUtil.decrypt.
                    if (TextUtils.isEmpty(key)) {
                        String decry = PassportUrl.decryptIfPassportUrl(url, retContent);
                        LogUtil2.debug("CommonModule.", "HttpExecutor", "decry=", decry);
                        retContent = TextUtils.isEmpty(decry) ? retContent : decry;
                        LogUtil2.debug("CommonModule.", "HttpExecutor", "retContent=", retContent);
                    } else {
                        LogUtil2.debug("CommonModule.", "HttpExecutor", "content=", retContent);
                        if (!TextUtils.isEmpty(key)) {
                            retContent = EncryptUtil.decrypt(retContent, key);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                errorCode = 6;
                errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_illegal_args);
            } catch (SSLException e) {
                LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                // Clearing useLocal is what triggers the retry with the default client.
                errorCode = 3;
                errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_ssl_exception);
                useLocal = false;
            } catch (ConnectTimeoutException e) {
                LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                // Listed before the generic Exception catch, so timeouts get code 4 rather than
                // code 2.
                errorCode = 4;
                errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_time_out);
            } catch (SocketTimeoutException e) {
                LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                errorCode = 4;
                errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_time_out);
            } catch (Exception e) {
                LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                errorCode = 2;
                errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_io_exception);
            } finally {
                if (null != httpClient) {
                    // Runs on every pass, including failed ones, so a retry starts with a client
                    // obtained afresh from the factory.
                    httpClient.shutdown();
                }
            }

            LogUtil2.debug("CommonModule.", "HttpExecutor", "useLocalCertificate=", Boolean.valueOf(useLocal));
            LogUtil2.debug("CommonModule.", "HttpExecutor", "retryNoCertificate=", Boolean.valueOf(isApnConnectErrorTip));

        } while (!useLocal && !isApnConnectErrorTip);
        
        boolean isNonJSON = false;
        try {
            // Content counts as JSON only when the request succeeded and the text parses as a
            // JSONObject. Empty text or any failure code counts as non-JSON.
            if ((errorCode == 0) && (!TextUtils.isEmpty(retContent))) {
                new JSONObject(retContent);
                isNonJSON = false;
            } else {
                isNonJSON = true;
            }
        } catch (Exception e) {
            LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
            isNonJSON = true;
        }

        // On a WAP access point, a failure or a non-JSON body is reported as code 5 in place of
        // the earlier code, since a carrier gateway may have answered instead of the server.
        if (isNonJSON && AppInfo.isWapApn(this.context)) { 
            errorCode = 5;
            errorMsg = ErrorMessages.getMessage(ERROR_CODE.http_apn_wap_tips);
        }

        LogUtil2.debug("CommonModule.", "HttpExecutor", "execute()  --> errorCode = ", (errorCode + ",  errorMsg = "), errorMsg, ", content = ", retContent);
        return JsonUtil.buildResultString(errorCode, errorMsg, retContent);
    }

    /**
     * Joins the stored cookies into one header value, skipping empty entries and the literal
     * "null" and ending each with a semicolon. For example ["a=1", null, "b=2;"] gives "a=1;b=2;".
     */
    private String buildCookie() {
        String myCookie = "";
        if (this.cookies != null && this.cookies.length > 0) {
            int len = this.cookies.length;
            for (int i = 0; i < len; i++) {
                String httpCookie = this.cookies[i];
                if (!TextUtils.isEmpty(httpCookie)) {
                    if (!httpCookie.equalsIgnoreCase("null")) {
                        if (!httpCookie.endsWith(";")) {
                            httpCookie = httpCookie.concat(";");
                        }
                        myCookie = myCookie.concat(httpCookie);
                    }
                }
            }
        }
        LogUtil2.debug("CommonModule.", "HttpExecutor", "the attached httpCookie = ", myCookie);
        return myCookie;
    }

    /**
     * Returns the extra info of the active network, which execute2 matches against WAP APN
     * prefixes. Returns empty when no network is available or the lookup throws, and may return
     * null when the platform gives no extra info; the caller's isEmpty check covers both.
     */
    private static String getApnProxy(Context context) {
        String proxy = "";
        ConnectivityManager conMan;
        conMan = (ConnectivityManager) context.getSystemService("connectivity");
        try {
            NetworkInfo network = conMan.getActiveNetworkInfo();
            if ((network != null) && (network.isAvailable())) {
                proxy = network.getExtraInfo();
            }
        } catch (Exception e) {
            LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
            proxy = "";
        }
        return proxy;
    }

    /**
     * The handler's "success" or "fail" text becomes the content that execute2 wraps into its
     * result string. The null key means only passport-URL decryption is tried on that text.
     */
    public final String downloadFile(String url, final String path) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public String handle(final HttpResponse response, int statusCode) {
    
                boolean success = false;
                String result = "fail";
    
                if (response != null) {
                    InputStream instream = null;
                    FileOutputStream fout = null;
    
                    try {
                        // Only a 200 response writes the file; any other status leaves success
                        // false, so an existing file at path is deleted.
                        if (statusCode == 200) {
                            File apkFile = new File(path);
                            if (!apkFile.exists())
                                apkFile.createNewFile();
                            fout = new FileOutputStream(apkFile);
                            instream = HttpHelper.getContentStream(response.getEntity());
                            byte[] buffer = new byte[2048];
                            long count = 0;
                            int len;
                            while ((len = instream.read(buffer)) > 0) {
                                fout.write(buffer, 0, len);
                                count += len;
                            }
                            long totalLength = response.getEntity().getContentLength();
                            // The declared length is checked only when it is known and the body is
                            // not content-encoded, because a gzip body decompresses to a different
                            // byte count. For example, a declared length of 5000 with 4096 bytes
                            // read fails.
                            success = totalLength < 0 || response.getEntity().getContentEncoding() != null || totalLength == count;
                        }
                    } catch (Exception e) {
                        LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                    } finally {
                        if (instream != null) {
                            try {
                                instream.close();
                            } catch (IOException e) {
                                LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                            }
                        }
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                                LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                            }
                        }
                    }
    
                    // A failed or short download removes the file, so a partial file is never left
                    // at path. A null response returns "fail" without touching the file.
                    if (success) {
                        result = "success";
                    } else {
                        try {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                return result;
            }
        };
    
        return getWithHandler(url, handler, null);
    }

    /**
     * Reads the whole body as UTF-8 text, gunzipping it if needed. Returns null when the response
     * is null or reading fails, and ignores the status code, so error pages come back as content
     * too.
     */
    public static final class StringResponseHandler implements ResponseHandler {
        @Override
        public final String handle(final HttpResponse response,  int statusCode) {
            String result = null;
            if (response != null) {
                InputStream ins = null;
                try {
                    ins = HttpHelper.getContentStream(response.getEntity());
                    result = HttpHelper.streamToString(ins);
                } catch (Exception e) {
                    LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            LogUtil2.error("CommonModule.", "HttpExecutor", e.toString());
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Turns a response and its status code (-1 when the response is null) into the text that
     * execute2 then decrypts and wraps.
     */
    public interface ResponseHandler {
        String handle(final HttpResponse response,  int statusCode);
    }
}
