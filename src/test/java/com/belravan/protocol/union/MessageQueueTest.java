/*
 * Checks MessageQueue with a capacity of 2. A third add discards the oldest message, and remove on
 * an empty queue throws TimeoutException after about its timeout. remove also waits for an add
 * from another thread, and ends with InterruptedException once interrupt is called.
 */
package com.belravan.protocol.union;

import com.belravan.io.TimeoutException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MessageQueueTest {

  private static Message message(String id) {
    Message message = new Message();
    message.id = id;
    return message;
  }

  @Test
  public void fullQueueDropsTheOldest() throws Exception {
    MessageQueue queue = new MessageQueue(2);
    queue.add(message("a"));
    queue.add(message("b"));
    queue.add(message("c"));
    // After adding a, b and c to a queue of 2, a is gone, so b comes out first, then c.
    assertEquals("b", queue.remove(100).id);
    assertEquals("c", queue.remove(100).id);
  }

  @Test
  public void removeTimesOutWhenEmpty() throws Exception {
    MessageQueue queue = new MessageQueue(2);
    long start = System.currentTimeMillis();
    try {
      queue.remove(200);
      fail();
    } catch (TimeoutException e) {
      // Only a lower bound is checked, 10 ms short of the 200 ms asked for.
      assertTrue(System.currentTimeMillis() - start >= 190);
    }
  }

  @Test
  public void removeWaitsForAddAndEndsOnInterrupt() throws Exception {
    final MessageQueue queue = new MessageQueue(2);
    new Thread() {
      public void run() {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        queue.add(message("late"));
      }
    }.start();
    // The 5000 ms timeout far exceeds the 100 ms delay, so remove must return the late message
    // instead of timing out.
    assertEquals("late", queue.remove(5000).id);

    new Thread() {
      public void run() {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        queue.interrupt();
      }
    }.start();
    try {
      // interrupt comes after about 100 ms and must end this wait with InterruptedException long
      // before the timeout.
      queue.remove(5000);
      fail();
    } catch (InterruptedException e) {
      // Expected.
    }
  }
}
