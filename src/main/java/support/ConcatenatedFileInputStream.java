/*
 * Reads an enumeration of File objects one after another as one continuous stream. At most one
 * file is open at a time. The constructor opens the first file. Each read moves to the next file
 * once the current one reports end of stream, and -1 is returned only after the last file.
 * Non-File elements cause a ClassCastException when reached.
 */
package support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class ConcatenatedFileInputStream extends InputStream {

  private InputStream current;
  private final Enumeration streams;

  public ConcatenatedFileInputStream(Enumeration streams) throws IOException {
    this.streams = streams;
    openNextStream();
  }

  /**
   * The previous file is closed before the next one opens. When the enumeration runs out, current
   * becomes null, which marks end of stream.
   */
  final void openNextStream() throws IOException {
    if (current != null) {
      current.close();
    }
    if (streams.hasMoreElements()) {
      current = new FileInputStream((File) streams.nextElement());
    } else {
      current = null;
    }
  }

  @Override
  public final void close() throws IOException {
    super.close();
    if (current != null) {
      current.close();
      current = null;
    }
  }

  @Override
  public final int read() throws IOException {
    int val;
    while (current != null) {
      val = current.read();
      if (val != -1) {
        return val;
      }
      openNextStream();
    }
    return -1;
  }

  @Override
  public final int read(byte[] buffer, int off, int len) throws IOException {
    if (current == null) {
      return -1;
    } else if (buffer == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > buffer.length - off) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }
    int val;
    do {
      val = current.read(buffer, off, len);
      if (val > 0) {
        return val;
      }
      openNextStream();
    } while (current != null);
    return -1;
  }
}
