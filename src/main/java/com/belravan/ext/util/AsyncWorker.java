/*
 * Runs doInBackground() once on its own thread and stores the result or the thrown exception. A
 * small state machine moves from PENDING through RUNNING to DONE, with each change made by
 * compare-and-set. A latch releases threads blocked in get(). When finished, done() runs through
 * the context's invokeLater, or directly on the worker thread if there is no context. Because
 * isDone() also requires workerThread to be null, waiters are only let through after the result
 * has been stored.
 */
package com.belravan.ext.util;

import com.belravan.penlet.PenletContext;

import java.util.Hashtable;

public abstract class AsyncWorker implements Runnable {

  private static final int
    PENDING = 0,
    RUNNING = 1,
    DONE = 2,
    CANCELLED = 3;

  private AtomicInt state;
  private final Latch latch;
  private final Hashtable props;
  private PenletContext context;
  private Object result;
  private Throwable exception;
  private Thread workerThread;

  /*----- Constructors -----*/
  public AsyncWorker(PenletContext context) {
    // The state starts at PENDING, so only the first run() call proceeds.
    state = new AtomicInt(PENDING);
    latch = new Latch();
    props = new Hashtable();
    this.context = context;
  }

  /*----- Public Methods -----*/
  public void execute() {
    new Thread(this).start();
  }
  
  protected abstract Object doInBackground() throws Exception;

  protected void done() {
  }

  private void callDoneOnEDT() {
    // With a null context, done() runs on the worker thread itself.
    if (context == null) done();
    else {
      context.invokeLater(new Runnable() {
        public void run() {
          done();
        }
      });
    }
  }

  private void acquireShared() throws InterruptedException {
    // Waits only while not done. Once released, later callers pass straight through.
    if (!isDone()) latch.waitLatch();
  }

  private void releaseShared() {
    workerThread = null;
    latch.setLatch();
  }

  public final void run() {

    // Any second run(), whether from execute() or a direct call, returns at once.
    if (!state.compareAndSet(PENDING, RUNNING)) return;
    workerThread = Thread.currentThread();
    try {
      if (state.get() == RUNNING) set(doInBackground());
      else releaseShared();

    } catch (Throwable e) {
      setException(e);
    }
  }

  public final boolean isDone() {
    int x = state.get();
    // State DONE alone is not enough, because set() changes the state before storing the result.
    // Requiring workerThread to be null waits for releaseShared().
    return (x == DONE || x == CANCELLED) && workerThread == null;
  }

  public void set(Object result) {

    // Change the state.
    for (;;) {
      int oldState = state.get();
      // When the state is already DONE, the first outcome wins and this call changes nothing.
      if (DONE == oldState) return;
      if (CANCELLED == oldState) {
        releaseShared();
        return;
      }
      // This retries if another thread changed the state between the read and the swap.
      if (state.compareAndSet(oldState, DONE)) break;
    }

    // Save the result and release listeners.
    this.result = result;
    releaseShared();
    callDoneOnEDT();
  }

  /**
   * Works like set(), but records the failure and clears the result, so get() rethrows it wrapped
   * in an ExecutionException.
   */
  private void setException(Throwable e) {

    // Change the state.
    for (;;) {
      int oldState = state.get();
      if (DONE == oldState) return;
      if (CANCELLED == oldState) {
        releaseShared();
        return;
      }
      if (state.compareAndSet(oldState, DONE)) break;
    }

    // Save the cause and release listeners.
    exception = e;
    result = null;
    releaseShared();
    callDoneOnEDT();
  }

  public Object get() throws InterruptedException, ExecutionException {

    // Get the result or exception.
    acquireShared();
    try {
      // A cancelled state takes priority over both the exception and the result.
      if (state.get() == CANCELLED) throw new IllegalStateException("Cancelled");
      if (exception != null) throw new ExecutionException(exception);
      return result;

    } finally {
      releaseShared();
    }
  }

  public String toString() {

    StringBuffer buf = new StringBuffer();
    buf.append("AsyncWorker[");
    buf.append("thread=").append(workerThread).append(" ");
    buf.append("props=").append(props);
    buf.append("]");
    return new String(buf);
  }

  /** Suboptimal since there is no CAS in MIDP. */
  private static final class AtomicInt {

    private int value;

    public AtomicInt(int initialValue) {
      value = initialValue;
    }

    public synchronized int get() {
      return value;
    }

    /**
     * The compare and the write happen under one lock, so they act as a single step.
     */
    public synchronized boolean compareAndSet(int expect, int update) {
      if (expect != value) return false;
      value = update;
      return true;
    }
  }
}
