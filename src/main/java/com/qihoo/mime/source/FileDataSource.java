/*
 * Serves a file as a binary MIME data source: the name comes from the file, the length is read
 * from the file system at each call, and writeTo streams the bytes to an output stream.
 * Construction goes through the public char-flag constructor, which chains to the two-argument one
 * that validates the file; charset is always null.
 */
package com.qihoo.mime.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileDataSource extends AbstractMimeType {
    private final String charset;
    private final File file;
    private final String name;

    private FileDataSource(File file, String mimeType) {
        super(mimeType);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        this.name = file.getName();
        this.charset = null;
    }

    // the extra argument only selects the overload and is ignored
    private FileDataSource(File file, String mimeType, byte flag) {
        this(file, mimeType);
    }

    public FileDataSource(File file, String mimeType, char flag) {
        this(file, mimeType, (byte) 0);
    }

    /**
     * Copies the file in 4096-byte chunks until read returns -1, then flushes, and the input
     * stream is closed in finally even on failure. Any throwable, including IOException and the
     * IllegalArgumentException for a null stream, is rethrown unchanged without a throws clause.
     */
    @Override
    public final void writeTo(OutputStream out) {
        try {
            if (out == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            InputStream in = new FileInputStream(this.file);
            try {
                byte[] buffer = new byte[4096];
                while (true) {
                    int count = in.read(buffer);
                    if (count != -1) {
                        out.write(buffer, 0, count);
                    } else {
                        out.flush();
                        return;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getCharset() {
        return this.charset;
    }

    @Override
    public final String getTransferEncoding() {
        return "binary";
    }

    /**
     * File.length() reads the size anew on each call and returns 0 if the file does not exist.
     */
    @Override
    public final long getLength() {
        return this.file.length();
    }

    // rethrows checked I/O exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
