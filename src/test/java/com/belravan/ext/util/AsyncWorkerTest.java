package com.belravan.ext.util;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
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
}
