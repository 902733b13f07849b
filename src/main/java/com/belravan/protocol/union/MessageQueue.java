/*
 * Bounded ring buffer of messages shared between a producer and a consumer that waits with a
 * timeout. When the ring is full, add() overwrites the oldest message. All state is guarded by
 * lock, which is also handed to the latch used for waking consumers.
 */
package com.belravan.protocol.union;

import com.belravan.ext.util.Latch;
import com.belravan.io.TimeoutException;

public class MessageQueue {
  private Message[] elements;
  private int start;
  private int end;
  private boolean empty = true;
  private final Object lock = new Object();
  private Latch latch = new Latch(lock);

  public MessageQueue(int size) {

    if (size <= 0) throw new IllegalArgumentException();
    elements = new Message[size];
  }

  public void add(Message message) {

    synchronized (lock) {

      elements[end] = message;
      // When full, start advances past the overwritten entry. For example, with size 2 holding a
      // and b, adding c replaces a, and removes then return b, then c.
      if (!empty && end == start) {
        if (++start >= elements.length) start = 0;
      }
      if (++end >= elements.length) end = 0;
      empty = false;
      latch.setLatch();
    }
  }

  public Message remove(int timeout) throws TimeoutException, InterruptedException {

    synchronized (lock) {
      while (empty) {
        latch.resetLatch();
        latch.waitLatch(timeout);
        // If the queue is still empty after the wait, it is treated as a timeout.
        if (empty) throw new TimeoutException();
      }
      Message message = elements[start++];
      if (start >= elements.length) start = 0;
      // When start catches up with end, the ring is empty.
      if (start == end) empty = true;
      return message;
    }
  }

  public void interrupt() {

    latch.interrupt();
  }
}
