/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.penlet;

import com.belravan.afp.PageInstance;
import com.belravan.display.Display;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.StrokeListener;
import com.belravan.geom.Rectangle;
import com.belravan.geom.Stroke;
import com.belravan.storage.StrokeStorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

/**
 * The stand-in pen: loads the penlet named on the command line, starts it, and turns each typed
 * line into pen events until end of input, then stops it. Commands: "stroke X,Y X,Y ..." (pen
 * units on an open-paper page), and "up", "down", "left", "right" (Nav menu).
 */
public class Pen {
  private static final String[] NAV = { "left", "right", "up", "down" };
  private static final int[] NAV_IDS = {
    MenuEvent.MENU_LEFT, MenuEvent.MENU_RIGHT, MenuEvent.MENU_UP, MenuEvent.MENU_DOWN
  };

  private final Penlet penlet;
  private final PenletContext context;
  private final PrintStream out;
  private final PageInstance page = new PageInstance(new Rectangle(0, 0));
  private long lastStrokeId;

  public Pen(String penletClass, PrintStream out) throws Exception {
    this.out = out;
    penlet = (Penlet) Class.forName(penletClass).getDeclaredConstructor().newInstance();
    context = new PenletContext(new Display(out));
    penlet.context = context;
    penlet.logger = new Logger();
  }

  public static void main(String[] args) throws Exception {
    Pen pen = new Pen(args[0], System.out);
    pen.start();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      pen.command(line);
    }
    pen.stop();
    System.exit(0);
  }

  public void start() {
    context.invokeLater(new Runnable() {
      public void run() {
        try {
          penlet.initApp();
          penlet.activateApp(0, new Object[0]);
        } catch (PenletStateChangeException e) {
          throw new RuntimeException(e);
        }
      }
    });
  }

  /** Deactivates and destroys the penlet once the events before it have run. */
  public void stop() throws InterruptedException {
    final CountDownLatch stopped = new CountDownLatch(1);
    context.invokeLater(new Runnable() {
      public void run() {
        try {
          penlet.deactivateApp(0);
          penlet.destroyApp();
        } catch (PenletStateChangeException e) {
          e.printStackTrace();
        } finally {
          stopped.countDown();
        }
      }
    });
    stopped.await();
  }

  public void command(String line) {
    String[] words = line.trim().split("\\s+");
    if (words.length == 1) {
      for (int i = 0; i < NAV.length; i++) {
        if (NAV[i].equals(words[0])) {
          nav(NAV_IDS[i], NAV[i]);
          return;
        }
      }
    } else if ("stroke".equals(words[0])) {
      int[] xs = new int[words.length - 1];
      int[] ys = new int[words.length - 1];
      try {
        for (int i = 1; i < words.length; i++) {
          int comma = words[i].indexOf(',');
          xs[i - 1] = Integer.parseInt(words[i].substring(0, comma));
          ys[i - 1] = Integer.parseInt(words[i].substring(comma + 1));
        }
        stroke(new Stroke(xs, ys));
        return;
      } catch (RuntimeException e) {
        // Reported below as a line the pen does not know.
      }
    }
    out.println("pen: skipped unknown command: " + line);
  }

  private void nav(final int id, final String name) {
    context.invokeLater(new Runnable() {
      public void run() {
        if (!(penlet instanceof MenuEventListener)
            || !((MenuEventListener) penlet).handleMenuEvent(new MenuEvent(id))) {
          out.println("pen: " + name + " is left to the pen");
        }
      }
    });
  }

  private void stroke(final Stroke stroke) {
    context.invokeLater(new Runnable() {
      public void run() {
        if (!penlet.canProcessOpenPaperEvents()) return;
        Region region = new Region();
        long time = System.currentTimeMillis();
        for (int i = 0; i < context.penTipListeners.size(); i++) {
          ((PenTipListener) context.penTipListeners.elementAt(i)).penDown(time, region, page);
        }
        for (int i = 0; i < context.penTipListeners.size(); i++) {
          ((PenTipListener) context.penTipListeners.elementAt(i)).penUp(time, region, page);
        }
        long id = ++lastStrokeId;
        StrokeStorage.keep(id, stroke);
        for (int i = 0; i < context.strokeListeners.size(); i++) {
          ((StrokeListener) context.strokeListeners.elementAt(i)).strokeCreated(id, region, page);
        }
      }
    });
  }
}
