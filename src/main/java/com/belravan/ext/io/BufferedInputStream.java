/*
 * Wraps an input stream with a fixed-size byte buffer. Reads are served from the buffer, and the
 * buffer is refilled from the source only when it is empty. The source and buffer fields are
 * volatile and are nulled by close(), so every access goes through a snapshot that throws
 * IOException("Closed") once they are gone. Reads, skip and available are synchronized on the
 * stream. close() is not synchronized.
 */
package com.belravan.ext.io;

import java.io.IOException;
import java.io.InputStream;

public class BufferedInputStream extends InputStream {

  protected volatile InputStream in;
  protected volatile byte[] buf;
  protected int count, pos;

  /*----- Constructors -----*/
  public BufferedInputStream(InputStream in, int bufferSize) {
    if (in == null) throw new NullPointerException();
    if (bufferSize <= 0) throw new IllegalArgumentException("Buffer size must be > 0");
    this.in = in;
    buf = new byte[bufferSize];
  }

  /*----- Private Methods -----*/
  private void fill() throws IOException {
    byte[] buffer = getBuf();
    // End of stream (-1) becomes count 0, so callers see an empty buffer rather than a negative
    // count.
    count = Math.max(0, getIn().read(buffer, 0, buffer.length));
    pos = 0;
  }

  private byte[] getBuf() throws IOException {
    byte[] buffer = buf;
    // The field is copied into a local first, so a concurrent close() cannot null it between this
    // check and its use.
    if (buffer == null) throw new IOException("Closed");
    return buffer;
  }

  private InputStream getIn() throws IOException {
    InputStream input = in;
    if (input == null) throw new IOException("Closed");
    return input;
  }

  /*----- Public Methods -----*/
  public synchronized int read() throws IOException {

    if (pos >= count) {
      fill();
      // A refill that produced no bytes means end of stream.
      if (pos >= count) return -1;
    }
    return getBuf()[pos++] & 0xff;
  }

  private int readInternal(byte[] b, int off, int len) throws IOException {

    int avail = count - pos;
    if (avail <= 0) {
      // When the buffer is empty and the request is at least a whole buffer, the copy is skipped.
      // For example, with a 1024 buffer and len 4096, the source's read is returned directly,
      // including its -1.
      if (len >= getBuf().length) return getIn().read(b, off, len);
      fill();
      avail = count - pos;
      if (avail <= 0) return -1;
    }
    // Only what is already buffered is copied, so one call never triggers more than one refill.
    int cnt = Math.min(avail, len);
    System.arraycopy(getBuf(), pos, b, off, cnt);
    pos += cnt;
    return cnt;
  }

  public synchronized int read(byte[] b, int off, int len) throws IOException {

    // If the source InputStream is gone then we can't continue reading from it.
    InputStream input = getIn();
    // getIn() runs first, so a closed stream throws even for a zero-length request.
    if (len == 0) return 0;

    // Dummy use of the args to prevent compiler warnings.
    int dummy = b[off] + b[len-1] + b[off+len-1];

    int n = 0;
    for(;;) {
      int nread = readInternal(b, off + n, len - n);
      // A result of -1 or 0 is reported only when nothing has been copied yet; otherwise the
      // partial count is returned.
      if (nread <= 0) return (n == 0) ? nread : n;
      n += nread;
      if (n >= len) return n;
      // If not closed but no more avail in the source InputStream,
      // return what we have.
      input = in;
      // Stops once the source reports nothing available, so a partial read is returned instead of
      // blocking on the next refill.
      if (input != null && input.available() <= 0) return n;
    }
  }

  public synchronized long skip(long n) throws IOException {

    getIn();
    if (n <= 0) return 0;
    long avail = count - pos;
    // Buffered bytes are skipped first; only an empty buffer delegates to the source.
    if (avail <= 0) return getIn().skip(n);
    long skipped = (avail < n) ? avail : n;
    pos += skipped;
    return skipped;
  }

  public synchronized int available() throws IOException {

    // Adds the source's estimate to the unread buffered bytes.
    return getIn().available() + Math.max(0, count - pos);
  }

  public void close() throws IOException {

    InputStream input = in;
    // A second close finds in null and does nothing.
    if (input != null) {
      input.close();
      in = null;
      buf = null;
      pos = 0;
      count = 0;
    }
  }
}
