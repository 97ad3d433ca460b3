/*
 * Declares the string-returning HTTP operations offered to callers: GET, string and form POSTs,
 * variants that take a decryption key, a download, and a GET with a control flag.
 */
package com.qihoo.gamecenter.sdk.common.http;

import java.util.ArrayList;

public interface HttpApi {

    String get(String url);

    String post(String url, String body);

    String postWithKey(String url, String body, String decryptKey);
    
    String download(String url);

    @Deprecated
    String postFormLegacy(ArrayList params, String url, String decryptKey);

    String postForm(ArrayList params, String url);
    
    String postFormWithKey(ArrayList params, String url, String decryptKey);

    String getWithFlag(String url, int controlFlag);
}
