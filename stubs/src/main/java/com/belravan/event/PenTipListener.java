/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface PenTipListener {
  public void penDown(long time, Region region, PageInstance page);

  public void penUp(long time, Region region, PageInstance page);

  public void singleTap(long time, int x, int y);

  public void doubleTap(long time, int x, int y);
}
