/*
 * Low-level helpers behind the HTTP executor: they open a response body as a stream (gunzipped
 * when the entity says gzip), read it fully into bytes or UTF-8 text, collect Set-Cookie values
 * and percent-encode non-ASCII URL characters. Reading failures are turned into unchecked throws
 * through rethrow rather than declared, so callers such as the response handlers catch them as
 * plain Exceptions.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

public final class HttpHelper {
    private static String TAG = "HttpHelper";

    /**
     * Returns null for a null entity. Only a Content-Encoding containing "gzip" is unwrapped; any
     * other encoding is returned as the raw stream.
     */
    public static InputStream getContentStream(HttpEntity entity) {
        InputStream instream = null;
        if (entity != null) {
            try {
                instream = entity.getContent();
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    String contentEncodingValue = contentEncoding.getValue();
                    LogUtil2.debug("CommonModule.", TAG, "Content Encoding = ", contentEncodingValue);
                    if (!TextUtils.isEmpty(contentEncodingValue) && contentEncodingValue.contains("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }
                }
            } catch (Exception e) {
                throw rethrow(e);
            }
        }
        return instream;
    }
    
    /**
     * Returns null for a null or empty URL. Spaces become %20, and each char whose default-charset
     * form (UTF-8 on Android) takes more than one byte is percent-encoded as UTF-8, while
     * single-byte characters, reserved ones included, are kept. For example "a b/中" gives
     * "a%20b/%E4%B8%AD".
     */
    public static String encodeUrl(String url) throws UnsupportedEncodingException {
        LogUtil2.debug("CommonModule.", TAG, "encodeUrl = ", url);
        String encodeUrl = null;
        if (TextUtils.isEmpty(url)) {
            return encodeUrl;
        }
        String tmpUrl = url.replaceAll(" ", "%20");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tmpUrl.length(); i++) {
            char charAt = tmpUrl.charAt(i);
            byte[] bytes = String.valueOf(charAt).getBytes();
            if ((bytes != null) && (bytes.length > 0)) {
                if (bytes.length == 1) {
                    sb.append(charAt);
                } else {
                    sb.append(URLEncoder.encode(new String(bytes), "UTF-8"));
                }
            } else {
                throw new UnsupportedEncodingException();
            }
        }
        encodeUrl = sb.toString();
        return encodeUrl;
    }

    /**
     * Returns null for a null stream, otherwise every byte up to the first read that returns zero
     * or less, collected in 1 KB chunks.
     */
    public static byte[] readBytes(final InputStream inputStream) {
        LogUtil2.debug("CommonModule.", TAG, "stream2String is = ", (inputStream == null) ? "null" : "yes");
        byte[] ba = null;
        ByteArrayBuffer bab = null;
        if (inputStream != null) {
             bab = new org.apache.http.util.ByteArrayBuffer(0);
             byte[] in = new byte[1024];
             int numRead = 0;
             try {
                 while ((numRead = inputStream.read(in)) > 0) {
                     bab.append(in, 0, numRead);
                 }
             } catch (IOException e) {
                 throw rethrow(e);
             }
             ba = bab.toByteArray();
        }
        return ba;
    }

    /**
     * The array has one slot per Set-Cookie header; slots for empty values stay null, and
     * buildCookie skips them later.
     */
    public static String[] getCookies(HttpResponse res) {
        Header[] headers = res.getHeaders("set-cookie");
        String cookies[] = null;
        if (headers != null) {
            cookies = new String[headers.length];
            for (int i = 0; i < headers.length; i++) {
                String cookie = headers[i].getValue();
                if (!TextUtils.isEmpty(cookie)) {
                    cookies[i] = cookie;
                    LogUtil2.debug("CommonModule.", TAG, "getHttpCookie, cookie = ", cookie);
                }
            }
        }
        return cookies;
    }

    /**
     * Decodes as UTF-8 whatever the response declares, and returns null when the stream is null.
     */
    public static String streamToString(final InputStream inputStream) throws UnsupportedEncodingException {
        String result = null;
        byte[] bytes = readBytes(inputStream);
        LogUtil2.debug("CommonModule.", TAG, "stream2String bytes's length = ", (bytes != null ? bytes.length : 0));
        String charSet = "UTF-8";
        if (!TextUtils.isEmpty(charSet)) {
            charSet = "UTF-8";
        }
        if (bytes != null) {
           result = new String(bytes, charSet);
        }
        return result;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type lets callers write "throw rethrow(e)", which tells the compiler the method
        // ends there.
        throw (T) thrown;
    }
}
