package com.belravan.protocol.union;

/** UPC stream contains a message that the client doesn't expect. */
public class UPCFormatException extends UPCException {

  /**
   * Thrown by the handshake for an unexpected message or an incompatible server.
   */
  public UPCFormatException(String message) {
    super(message);
  }
}
