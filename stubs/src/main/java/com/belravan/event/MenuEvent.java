/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.event;

/** A Nav event; its id is the direction. */
public class MenuEvent extends Event {
  public static final int MENU_LEFT = 76;
  public static final int MENU_RIGHT = 82;
  public static final int MENU_UP = 85;
  public static final int MENU_DOWN = 68;

  public MenuEvent(int id) {
    super(id);
  }
}
