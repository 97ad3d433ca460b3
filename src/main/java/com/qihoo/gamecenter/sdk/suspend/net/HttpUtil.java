/*
 * Gathers HTTP helpers for the request code. Each instance takes a handler from
 * RequestHandlerFactory and holds a one-element trust manager array. That array sends every check
 * to the platform's default X509TrustManager, which defaultTrustManager looks up afresh on each
 * call. encodeUrl percent-encodes only characters needing more than one byte. createHttpClient
 * builds an Apache DefaultHttpClient.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import com.qihoo.gamecenter.sdk.suspend.net.handler.HttpRequestHandler;
import com.qihoo.gamecenter.sdk.suspend.net.handler.RequestHandlerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 通用httpget请求封装
 */
public final class HttpUtil {

	private HttpRequestHandler connectionHelper = RequestHandlerFactory.getHandler();

    /**
     * 证书校验交给系统默认的信任管理器
     */
     TrustManager[] trustManagers = new TrustManager[] { 
		new X509TrustManager() {
			public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// Each check fetches the default manager anew; if that lookup fails, its
				// CertificateException propagates and the chain counts as rejected.
				defaultTrustManager().checkClientTrusted(chain, authType);
			}
			public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				defaultTrustManager().checkServerTrusted(chain, authType);
			}
			public final X509Certificate[] getAcceptedIssuers() {
				try {
					// This method declares no checked exception, so a failed lookup becomes an
					// empty issuer array.
					return defaultTrustManager().getAcceptedIssuers();
				} catch (CertificateException e) {
					return new X509Certificate[0];
				}
			}
		} 
	};

	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust store.
			factory.init((KeyStore) null);
			// The first X509TrustManager found is returned. A GeneralSecurityException is
			// rewrapped as CertificateException, and a factory without any X509 manager also ends
			// in one.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}
	
	/**
	 * 对字串中的每一个字转化为 utf-8 编码形式<br>
	 * 
	 * @param str 字符串
	 * @return 转码后的字串
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeUrl(String str) throws UnsupportedEncodingException {
		// Spaces become %20 first; '%', '2' and '0' are single-byte, so the loop keeps them and
		// ASCII separators such as '&' and '=' unchanged.
		String ustr = str.replaceAll(" ", "%20");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ustr.length(); i++) {
			char c = ustr.charAt(i);
			// getBytes uses the platform default charset: a one-byte result keeps the char,
			// anything longer is UTF-8 percent-encoded, so with a UTF-8 default "a 中" becomes
			// "a%20%E4%B8%AD".
			byte b[] = String.valueOf(c).getBytes();
			if (b == null || b.length <= 0) {
				throw new UnsupportedEncodingException();
			} else if (b.length == 1) {
				sb.append(c);
			} else {
				sb.append(URLEncoder.encode(new String(b), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Callers must check for null, which is returned when the client constructor throws.
	 */
	static HttpClient createHttpClient() {
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return httpClient;
    }

}
