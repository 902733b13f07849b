/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.util;

public class ExceptionWithCause extends Exception {
  private final Throwable cause;

  public ExceptionWithCause(Throwable cause) {
    super(String.valueOf(cause));
    this.cause = cause;
  }

  public Throwable getCause() {
    return cause;
  }
}
