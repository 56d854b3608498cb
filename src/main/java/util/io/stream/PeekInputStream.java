/*
 * Reads bytes from a wrapped stream, optionally capped at a byte budget, returning any byte held
 * in peeked before the source. End of stream throws EOFException rather than returning -1, and
 * readByte, readBytes and readFully all go through read(), so they share the cap.
 */
package util.io.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PeekInputStream extends InputStream {
  private InputStream source;
  private Integer peeked;
  // Number of bytes still allowed from the source; -1 means no limit.
  private int remaining = -1;

  public PeekInputStream(InputStream source) {
    this.source = source;
  }

  private int readSource() throws IOException {
    // Each byte taken lowers the budget; at zero the source is not read and end of stream is
    // reported.
    if (remaining != -1) {
      if (remaining == 0) {
        return -1;
      }
      --remaining;
    }
    return source.read();
  }

  @Override public int available() throws IOException {
    if (remaining != -1) {
      // This can exceed what the source actually holds.
      return remaining;
    }
    return source.available();
  }

  @Override public void close() throws IOException {
    source.close();
  }

  @Override public int read() throws IOException {
    int result;
    if (peeked == null) {
      result = readSource();
    } else {
      result = peeked;
      peeked = null;
    }
    // Callers of this method therefore never see -1.
    if (result == -1) {
      throw new EOFException();
    }
    return result;
  }

  public byte[] readBytes(int count) throws IOException {
    byte[] result = new byte[count];
    readFully(result, 0, count);
    return result;
  }

  public byte readByte() throws IOException {
    return (byte) (read() & 255);
  }

  public void readFully(byte[] b, int off, int len) throws IOException {
    while (len != 0) {
      // The inherited bulk read calls read() per byte. An EOFException on the first byte
      // propagates, while a later one just shortens the count, so each pass copies at least one
      // byte.
      int amount = read(b, off, len);
      if (amount == -1)
        throw new EOFException();
      len -= amount;
      off += amount;
    }
  }
}
