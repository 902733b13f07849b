/*
 * Wraps an output stream with a fixed-size buffer that collects small writes and passes them on in
 * one call once it fills. flush() pushes the buffered bytes and then flushes the target. Large
 * array writes bypass the buffer, but the buffered bytes are written first so the output order is
 * kept.
 */
package com.belravan.ext.io;

import java.io.IOException;
import java.io.OutputStream;

public class BufferedOutputStream extends OutputStream {
  /*----- Protected Fields -----*/
  protected OutputStream out;
  protected byte[] buf;
  protected int count;

  /*----- Constructors -----*/
  public BufferedOutputStream(OutputStream out, int bufferSize) {
    if (out == null) throw new NullPointerException();
    if (bufferSize <= 0) throw new IllegalArgumentException("Buffer size must be > 0");
    this.out = out;
    buf = new byte[bufferSize];
  }

  /*----- Private Methods -----*/
  private void flushBuffer() throws IOException {
    if (count > 0) {
      out.write(buf, 0, count);
      count = 0;
    }
  }

  /*----- Public Methods -----*/
  public synchronized void write(int b) throws IOException {
    if (count >= buf.length) flushBuffer();
    buf[count++] = (byte) b;
  }

  public synchronized void write(byte[] b, int off, int len) throws IOException {
    if (len >= buf.length) {
      // Pending bytes go out before the large block; otherwise they would end up after it.
      flushBuffer();
      out.write(b, off, len);
    } else {
      // For example, with a 1024 buffer, count 1000 and len 100, only 24 bytes fit, so the buffer
      // is flushed before copying.
      if (len > buf.length - count) flushBuffer();
      System.arraycopy(b, off, buf, count, len);
      count += len;
    }
  }

  public synchronized void flush() throws IOException {
    flushBuffer();
    out.flush();
  }

  public void close() throws IOException {
    try {
      // A failed flush is ignored so that the target is still closed.
      flush();
    } catch (IOException e) {
    }
    out.close();
  }
}
