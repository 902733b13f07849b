/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.event;

public class Event {
  private final int id;

  public Event(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
