/*
 * Abstract base for the protocol's checked errors.
 */
package com.belravan.protocol.union;

public abstract class UPCException extends Exception {
  public UPCException() {
    super();
  }

  public UPCException(String message) {
    super(message);
  }
}
