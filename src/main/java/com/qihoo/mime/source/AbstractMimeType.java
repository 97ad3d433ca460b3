/*
 * Base for MIME-typed sources: stores the full type string and splits it into type and subtype.
 */
package com.qihoo.mime.source;

public abstract class AbstractMimeType implements MimeType {
    private final String fullType;
    private final String subtype;
    private final String type;

    public AbstractMimeType(String mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.fullType = mimeType;
        // split "type/subtype" at the '/'
        int index = mimeType.indexOf(47);
        // Without a '/', the whole string is the type and subtype is null; "text/plain" gives
        // "text" and "plain".
        if (index != -1) {
            this.type = mimeType.substring(0, index);
            this.subtype = mimeType.substring(index + 1);
            return;
        }
        this.type = mimeType;
        this.subtype = null;
    }

    @Override
    public final String getFullType() {
        return this.fullType;
    }
}
