package com.belravan.protocol.union;

/**
 * One UPC message: its id (such as "u66") and its arguments in order.
 */
public class Message {

  public String id;
  public String[] args;

  /**
   * Returns the argument at index, or null when the message has no such argument.
   */
  public String get(int index) {
    if (args == null || index < 0 || index >= args.length) return null;
    return args[index];
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(MessageTypes.toString(id)).append('[');
    for (int i = 0; args != null && i < args.length; i++) {
      if (i > 0) buf.append(", ");
      buf.append(args[i]);
    }
    return buf.append(']').toString();
  }
}
