/*
 * Sends debug, info and error lines to the single Logger given to setLogger. Each line reads
 * className.method, followed by ": message" when the message is not null. Until a logger is set,
 * or after setLogger(null), every call writes nothing.
 */
package com.belravan.ext.util;

import com.belravan.penlet.Logger;

/**
 * Writes "Class.method: message" lines to the penlet's logger; without one, nothing is written.
 */
public final class Log {

  private static Logger logger;

  private Log() {
  }

  public static void setLogger(Logger newLogger) {
    logger = newLogger;
  }

  public static void debug(String className, String method, String message) {
    // The static field is read once into a local, so a setLogger(null) from another thread between
    // the check and the call cannot leave this call holding null.
    Logger current = logger;
    if (current != null) current.debug(format(className, method, message));
  }

  public static void info(String className, String method, String message) {
    Logger current = logger;
    if (current != null) current.info(format(className, method, message));
  }

  public static void error(String className, String method, String message) {
    Logger current = logger;
    if (current != null) current.error(format(className, method, message));
  }

  /**
   * For example, class Pen, method start and message null give "Pen.start". The same call with
   * message "ok" gives "Pen.start: ok".
   */
  private static String format(String className, String method, String message) {
    StringBuffer buf = new StringBuffer();
    buf.append(className).append('.').append(method);
    if (message != null) buf.append(": ").append(message);
    return buf.toString();
  }
}
