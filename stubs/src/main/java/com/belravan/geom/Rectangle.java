/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.geom;

public class Rectangle extends Shape {
  private final int x;
  private final int y;

  public Rectangle(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}
