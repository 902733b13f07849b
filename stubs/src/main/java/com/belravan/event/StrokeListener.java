/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface StrokeListener {
  public void strokeCreated(long strokeId, Region region, PageInstance page);
}
