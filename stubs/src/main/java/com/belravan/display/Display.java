/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.display;

import com.belravan.ui.ScrollLabel;

import java.io.PrintStream;

/** The pen's screen: the stand-in prints each new screen as one line. */
public class Display {
  private final PrintStream out;
  private Transition transition = Transition.DEFAULT;

  public Display(PrintStream out) {
    this.out = out;
  }

  public void setTransition(Transition transition) {
    this.transition = transition;
  }

  public void setCurrent(ScrollLabel label) {
    String slide = (transition == Transition.DEFAULT) ? "" : "  (slides " + transition + ")";
    out.println("screen: " + label + slide);
  }
}
