/*
 * Copies a whole character stream, and closes streams while ignoring close errors.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils
{
  /**
   * Copies all characters; returns the count, or -1 if it exceeds Integer.MAX_VALUE.
   */
  public static int copy(Reader reader, Writer writer)
    throws IOException
  {
    char[] buffer = new char[4096];
    // The count is kept as a long so it cannot overflow; a copy longer than Integer.MAX_VALUE
    // characters still completes, and only its return value is -1. Neither stream is closed here.
    long l = 0L;
    while (true)
    {
      int read = reader.read(buffer);
      if (-1 == read)
        return l > 2147483647L ? -1 : (int) l;
      writer.write(buffer, 0, read);
      l += read;
    }
  }

  public static void closeQuietly(Closeable closeable)
  {
    if (closeable != null)
    {
      try
      {
        // Only IOException is swallowed; other exceptions propagate.
        closeable.close();
      }
      catch (IOException e)
      {
      }
    }
  }
}
