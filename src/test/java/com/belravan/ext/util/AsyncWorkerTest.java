/*
 * Checks AsyncWorker.get against a background task. get must return the task's result, and a
 * thrown exception must come back as an ExecutionException whose cause is that same exception.
 * When the calling thread is already interrupted, get throws InterruptedException, yet a later get
 * from another thread must still wait for the result.
 */
package com.belravan.ext.util;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class AsyncWorkerTest {

  @Test
  public void getReturnsTheResult() throws Exception {
    AsyncWorker worker = new AsyncWorker(null) {
      protected Object doInBackground() throws Exception {
        Thread.sleep(100);
        return "done";
      }
    };
    worker.execute();
    assertEquals("done", worker.get());
  }

  @Test
  public void failureComesBackWithItsCause() throws Exception {
    final IOException failure = new IOException("down");
    AsyncWorker worker = new AsyncWorker(null) {
      protected Object doInBackground() throws Exception {
        throw failure;
      }
    };
    worker.execute();
    try {
      worker.get();
      fail();
    } catch (ExecutionException e) {
      assertSame(failure, e.getCause());
    }
  }

  @Test
  public void interruptedGetLeavesLaterGetsWaitingForTheResult() throws Exception {
    final Latch release = new Latch();
    final AsyncWorker worker = new AsyncWorker(null) {
      protected Object doInBackground() throws Exception {
        release.waitLatch();
        return "done";
      }
    };
    worker.execute();
    // The interrupt flag is set before get while the task is still blocked on the latch, so this
    // get must end with InterruptedException rather than a result.
    Thread.currentThread().interrupt();
    try {
      worker.get();
      fail();
    } catch (InterruptedException e) {
    }
    final Object[] got = new Object[1];
    Thread later = new Thread() {
      public void run() {
        try {
          got[0] = worker.get();
        } catch (Exception e) {
        }
      }
    };
    later.start();
    // After 300 ms the second thread must still be alive, which shows its get did not return
    // before the task finished.
    later.join(300);
    assertTrue("get returned before the result", later.isAlive());
    // Releasing the latch lets the task return "done", which the waiting get must then hand back.
    release.setLatch();
    later.join();
    assertEquals("done", got[0]);
  }
}
