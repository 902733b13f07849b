/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.penlet;

/** An area of the paper; the stand-in pen has only open paper. */
public class Region {
}
