/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.geom;

/** A stroke's vertices in pen units. */
public class Stroke extends Shape {
  private final int[] xs;
  private final int[] ys;

  public Stroke(int[] xs, int[] ys) {
    this.xs = xs;
    this.ys = ys;
  }

  public int getNumberOfVertices() {
    return xs.length;
  }

  public int getX(int index) {
    return xs[index];
  }

  public int getY(int index) {
    return ys[index];
  }
}
