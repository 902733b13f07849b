/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.event;

public interface MenuEventListener {
  /** Returns false to leave the event to the pen. */
  public boolean handleMenuEvent(MenuEvent event);
}
