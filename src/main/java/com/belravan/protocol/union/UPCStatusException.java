/*
 * Protocol error that keeps a status string.
 */
package com.belravan.protocol.union;

public class UPCStatusException extends UPCException {
  private String status;
  public UPCStatusException(String status) {
    // For example, status "E" gives the message "Status: E".
    this(status, ("Status: " + status));
  }
  public UPCStatusException(String status, String message) {
    super(message);
    this.status = status;
  }
}
