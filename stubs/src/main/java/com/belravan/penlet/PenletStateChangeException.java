/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.penlet;

public class PenletStateChangeException extends Exception {
}
