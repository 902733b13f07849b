package com.belravan.ext.util;

/**
 * A gate that waiters pass once it is set. Waiting is done on the lock object, so a caller that
 * already holds the lock releases it while it waits. After interrupt every wait, current or later,
 * throws InterruptedException.
 */
public class Latch {

  private final Object lock;
  private boolean set;
  private boolean interrupted;

  /*----- Constructors -----*/
  public Latch() {
    lock = this;
  }

  public Latch(Object lock) {
    if (lock == null) throw new NullPointerException();
    this.lock = lock;
  }

  /*----- Public Methods -----*/
  public void setLatch() {
    synchronized (lock) {
      set = true;
      lock.notifyAll();
    }
  }

  public void resetLatch() {
    synchronized (lock) {
      set = false;
    }
  }

  public void waitLatch() throws InterruptedException {
    waitLatch(0);
  }

  /**
   * Returns when the latch is set or, for a timeout above 0, when the time is up.
   */
  public void waitLatch(long timeout) throws InterruptedException {
    synchronized (lock) {
      long end = System.currentTimeMillis() + timeout;
      for (;;) {
        if (interrupted) throw new InterruptedException();
        if (set) return;
        if (timeout <= 0) {
          lock.wait();
        } else {
          long left = end - System.currentTimeMillis();
          if (left <= 0) return;
          lock.wait(left);
        }
      }
    }
  }

  public void interrupt() {
    synchronized (lock) {
      interrupted = true;
      lock.notifyAll();
    }
  }
}
