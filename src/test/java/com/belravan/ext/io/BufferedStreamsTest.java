/*
 * Checks BufferedOutputStream and BufferedInputStream with an 8-byte buffer. A hundred bytes,
 * written as a single byte and then in pieces smaller and larger than the buffer, must come out in
 * order and complete. Reads in chunks of up to 30 must return the same bytes, then -1. A read
 * after close must throw an IOException whose message is "Closed".
 */
package com.belravan.ext.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class BufferedStreamsTest {

  @Test
  public void bytesPassInOrderThroughBothStreams() throws IOException {
    byte[] data = new byte[100];
    for (int i = 0; i < data.length; i++) data[i] = (byte) (200 + i);
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    BufferedOutputStream out = new BufferedOutputStream(sink, 8);
    out.write(data[0]);
    out.write(data, 1, 5);
    out.write(data, 6, 20);
    out.write(data, 26, 70);
    out.write(data, 96, 4);
    // The last write of 4 bytes fits in the 8-byte buffer and is still held, so only the first 96
    // bytes (100 minus 4) may have reached the sink before flush.
    assertEquals(96, sink.size());
    out.flush();
    assertArrayEquals(data, sink.toByteArray());

    BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(data), 8);
    byte[] read = new byte[100];
    read[0] = (byte) in.read();
    int n = 1;
    while (n < 100) n += in.read(read, n, Math.min(30, 100 - n));
    assertArrayEquals(data, read);
    // All 100 bytes are consumed, so the next single-byte read must report end of stream.
    assertEquals(-1, in.read());
  }

  @Test
  public void readAfterCloseThrowsClosed() throws IOException {
    BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(new byte[4]), 8);
    in.close();
    try {
      in.read();
      fail();
    } catch (IOException e) {
      assertEquals("Closed", e.getMessage());
    }
  }
}
