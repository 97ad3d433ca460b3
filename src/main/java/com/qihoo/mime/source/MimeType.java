/*
 * One multipart part: its type, optional file name and charset, transfer encoding, length and
 * content.
 */
package com.qihoo.mime.source;

import java.io.IOException;
import java.io.OutputStream;

/**
 * multipart 中一个部分的内容
 */
public interface MimeType {
    String getFullType();

    void writeTo(OutputStream out) throws IOException;

    String getName();

    String getCharset();

    String getTransferEncoding();

    long getLength();
}
