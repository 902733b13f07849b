/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.penlet;

/** The penlet's log: the stand-in writes it to stderr. */
public class Logger {
  public void debug(String message) {
    System.err.println("DEBUG " + message);
  }

  public void info(String message) {
    System.err.println("INFO  " + message);
  }

  public void error(String message) {
    System.err.println("ERROR " + message);
  }
}
