package com.belravan.ext.util;

import com.belravan.util.ExceptionWithCause;

/**
 * Thrown by AsyncWorker.get when the background work failed; getCause() is that failure.
 */
public class ExecutionException extends ExceptionWithCause {

  public ExecutionException(Throwable cause) {
    super(cause);
  }
}
