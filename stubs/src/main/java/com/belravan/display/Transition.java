/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.display;

public class Transition {
  public static final Transition DEFAULT = new Transition("default");
  public static final Transition LEFT_TO_RIGHT = new Transition("left to right");
  public static final Transition RIGHT_TO_LEFT = new Transition("right to left");

  private final String name;

  private Transition(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
