/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.storage;

import com.belravan.afp.PageInstance;
import com.belravan.geom.Stroke;

import java.util.Hashtable;

/** The pen's strokes by id; the stand-in pen keeps each new stroke here. */
public class StrokeStorage {
  private static final Hashtable strokes = new Hashtable();

  public StrokeStorage(PageInstance page) {
  }

  public static void keep(long id, Stroke stroke) {
    strokes.put(Long.valueOf(id), stroke);
  }

  public Stroke getStroke(long id) {
    return (Stroke) strokes.get(Long.valueOf(id));
  }
}
