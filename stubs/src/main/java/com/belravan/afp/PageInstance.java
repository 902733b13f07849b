/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.afp;

import com.belravan.geom.Rectangle;

public class PageInstance {
  private final Rectangle cropRegion;

  public PageInstance(Rectangle cropRegion) {
    this.cropRegion = cropRegion;
  }

  public Rectangle getCropRegion() {
    return cropRegion;
  }
}
