/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.penlet;

import com.belravan.display.Display;
import com.belravan.event.PenTipListener;
import com.belravan.event.StrokeListener;

import java.util.Vector;

/**
 * What the pen gives a penlet. Pen events and everything posted with invokeLater run in order on
 * one event thread.
 */
public class PenletContext {
  private final Display display;
  final Vector strokeListeners = new Vector();
  final Vector penTipListeners = new Vector();
  private final Vector events = new Vector();

  PenletContext(Display display) {
    this.display = display;
    Thread thread = new Thread("pen events") {
      public void run() {
        for (;;) {
          try {
            nextEvent().run();
          } catch (InterruptedException e) {
            return;
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
  }

  private Runnable nextEvent() throws InterruptedException {
    synchronized (events) {
      while (events.isEmpty()) events.wait();
      Runnable event = (Runnable) events.elementAt(0);
      events.removeElementAt(0);
      return event;
    }
  }

  public void invokeLater(Runnable event) {
    synchronized (events) {
      events.addElement(event);
      events.notify();
    }
  }

  public Display getDisplay() {
    return display;
  }

  /** The stand-in pen plays no sounds of its own, so there is nothing to turn off. */
  public void playDefaultLeftAPM(boolean play) {
  }

  public void playDefaultRightAPM(boolean play) {
  }

  public void addStrokeListener(StrokeListener listener) {
    strokeListeners.addElement(listener);
  }

  public void removeStrokeListener(StrokeListener listener) {
    strokeListeners.removeElement(listener);
  }

  public void addPenTipListener(PenTipListener listener) {
    penTipListeners.addElement(listener);
  }

  public void removePenTipListener(PenTipListener listener) {
    penTipListeners.removeElement(listener);
  }
}
