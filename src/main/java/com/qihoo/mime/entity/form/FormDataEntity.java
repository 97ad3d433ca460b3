/*
 * Builds a multipart/form-data HTTP body from named parts, each a MimeType. Parts are added in
 * order with addPart. writeTo then writes each part's headers and content after a boundary line
 * and ends with the closing boundary. getContent renders the same bytes into memory, and the
 * entity reports no length of its own.
 */
package com.qihoo.mime.entity.form;

import com.qihoo.mime.source.MimeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data 的请求体
 */
public final class FormDataEntity extends AbstractHttpEntity {
    /**
     * The boundary is "----" plus the 32 hex characters of a random UUID with its dashes removed.
     * It is fixed per entity, so the Content-Type header and every delimiter written by writeTo
     * agree.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    /**
     * names and bodies are parallel lists: the name at index i belongs to the body at index i.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<MimeType> bodies = new ArrayList<MimeType>();

    public FormDataEntity() {
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public final void addPart(String name, MimeType body) {
        names.add(name);
        bodies.add(body);
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < bodies.size(); i++) {
            MimeType body = bodies.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
            // The filename attribute is written only when the part has a name.
            if (body.getName() != null) {
                head.append("; filename=\"").append(body.getName()).append('"');
            }
            head.append("\r\nContent-Type: ").append(body.getFullType());
            if (body.getCharset() != null) {
                head.append("; charset=").append(body.getCharset());
            }
            // The empty line after the last header separates the headers from the part content.
            head.append("\r\nContent-Transfer-Encoding: ").append(body.getTransferEncoding()).append("\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            body.writeTo(out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter is the boundary with a trailing "--".
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.flush();
    }

    @Override
    public final InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public final long getContentLength() {
        // -1 tells HttpClient that the length is unknown.
        return -1;
    }

    @Override
    public final boolean isRepeatable() {
        return true;
    }

    @Override
    public final boolean isStreaming() {
        return false;
    }
}
