/*
 * Mirrors each stroke written on paper into a shared drawing room on a Union server and lets the
 * user change line colour and thickness from a menu. Activation builds a UnionDrawClient and
 * registers for stroke and pen-tip events; deactivation closes the client and removes those
 * listeners. Each created stroke is made page-relative, scaled, and sent on a background worker as
 * one MOVE then one PATH, with the result shown on a text label. Menu events either open the
 * AppMenu or go to the menu on screen, and show() switches the display between that menu and the
 * label.
 */
package com.belravan.voyeurism;

import com.belravan.afp.PageInstance;
import com.belravan.display.AttributedText;
import com.belravan.display.Display;
import com.belravan.display.Transition;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.StrokeListener;
import com.belravan.ext.ui.Menu;
import com.belravan.ext.ui.RadioMenu;
import com.belravan.ext.ui.SelectionMenu;
import com.belravan.ext.util.AsyncWorker;
import com.belravan.ext.util.ExecutionException;
import com.belravan.ext.util.Log;
import com.belravan.geom.Rectangle;
import com.belravan.geom.Shape;
import com.belravan.geom.Stroke;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.penlet.Region;
import com.belravan.protocol.union.UPCException;
import com.belravan.storage.StrokeStorage;
import com.belravan.ui.MediaPlayer;
import com.belravan.ui.ScrollLabel;

import java.io.IOException;

public class Voyeurism extends Penlet
         implements MenuEventListener, PenTipListener, StrokeListener {
    private AppMenu appMenu;
    private Menu currentMenu;

    static {
        // These defaults are set once, when the class loads, before initApp creates any menu.
        RadioMenu.setDefaultSelectedImage(
            "/images/radio-dot.arw");
        RadioMenu.setDefaultNotSelectedImage(
            "/images/empty-dot.arw");
        SelectionMenu.setDefaultSelectedImage("/images/selection-check2.arw");
        SelectionMenu.setDefaultNotSelectedImage("/images/empty-check2.arw");
        Menu.setDefaultSelectAPM("/audio/SL_Select.wav");
        Menu.setDefaultBackAPM("/audio/SL_Back.wav");
        Menu.setDefaultForwardAPM("/audio/SL_Forward.wav");
        Menu.setDefaultIconSpacing(4);
    }

    private ScrollLabel label;
    private Display display;
    private MediaPlayer player;
    private boolean menuShowing;

    private UnionDrawClient drawClient;
    private boolean listenersAdded;

    public void initApp() throws PenletStateChangeException {
        Log.setLogger(logger);
        Log.info("Voyeurism", "initApp", null);

        label = new ScrollLabel();
        display = context.getDisplay();
        player = MediaPlayer.newInstance(this);

        context.playDefaultLeftAPM(false);
        context.playDefaultRightAPM(false);

        appMenu = new AppMenu(this);
    }

    public void activateApp(int reason, Object[] args) {
        Log.info("Voyeurism", "activateApp", "reason=" + reason);

        // Reset first, so that if setup below throws, for example on a non-numeric union.port,
        // deactivateApp does not remove listeners that were never added.
        listenersAdded = false;
        show("Connecting...");

        // The client only stores its settings and picks a colour here. The connection is made by
        // the first message sent. The system properties union.host and union.port override the server.
        String host = System.getProperty("union.host");
        String port = System.getProperty("union.port");
        // Without overrides the client uses port 80, and 10000 is passed as its timeout.
        drawClient = new UnionDrawClient(host != null ? host : "tryunion.com",
            port != null ? Integer.parseInt(port) : 80, 10000);

        context.addStrokeListener(this);
        context.addPenTipListener(this);
        listenersAdded = true;

        show("Draw!");
    }

    public void deactivateApp(int reason) {
        Log.info("Voyeurism", "deactivateApp", "reason=" + reason);

        // Workers already running keep their own reference and get IOException("Closed") on their
        // next send.
        if (drawClient != null) {
            drawClient.close();
            drawClient = null;
        }
        if (listenersAdded) {
            context.removePenTipListener(this);
            context.removeStrokeListener(this);
        }
    }

    public void destroyApp() throws PenletStateChangeException {
        Log.info("Voyeurism", "destroyApp", null);
    }

    public boolean canProcessOpenPaperEvents() {
        return true;
    }

    void show(Object obj) {
        show(obj, Transition.DEFAULT);
    }

    /**
     * A null object is ignored and a null transition becomes DEFAULT. A Menu becomes currentMenu
     * and is shown. Anything else goes to the scroll label, with Strings parsed as enriched text
     * and other objects drawn through toString. menuShowing records which of the two is on screen,
     * and penDown and handleMenuEvent depend on it.
     */
    void show(Object obj, Transition transition) {
        if (obj == null) {
            return;
        }
        if (transition == null) {
            transition = Transition.DEFAULT;
        }

        if (obj instanceof Menu) {
            Menu menu = (Menu) obj;
            currentMenu = menu;
            menu.show(display, transition);
            menuShowing = true;
        } else {
            if (obj instanceof String) {
                obj = AttributedText.parseEnriched((String) obj, null);
            }
            if (obj instanceof AttributedText) {
                label.draw((AttributedText) obj, true);
            } else if (obj != null) {
                label.draw(obj.toString(), 0,
                    2, true);
            }
            display.setTransition(transition);
            display.setCurrent(label);
            menuShowing = false;
        }
    }

    public void penUp(long offset, Region region, PageInstance page) {
        // No implementation.
    }

    public void penDown(long offset, Region region, PageInstance page) {
        // Touching the paper while the menu is showing switches back to draw mode.
        if (menuShowing) {
           show("Draw!");
        }
    }

    public void singleTap(long offset, int x, int y) {
        // No implementation.
    }

    public void doubleTap(long offset, int x, int y) {
        // No implementation.
    }

    public void strokeCreated(long strokeId, Region dotPatternRegion, PageInstance page) {
        StrokeStorage strokeStorage = new StrokeStorage(page);
        final Stroke stroke = strokeStorage.getStroke(strokeId);
        // The crop region's corner is the origin subtracted from every vertex, so the coordinates
        // sent are relative to the page.
        final Rectangle pageRegion = page.getCropRegion();
        processStroke(stroke, pageRegion.getX(), pageRegion.getY(), null);
    }

    /**
     * Called first with a null worker to start the send, then again from done() with the finished
     * worker to show the outcome.
     */
    private void processStroke(final Stroke stroke,
                               final int originX,
                               final int originY,
                               AsyncWorker worker) {
        if (worker == null) {
            // The worker keeps this client, as deactivateApp drops the field.
            final UnionDrawClient drawClient = this.drawClient;
            new AsyncWorker(getContext()) {
                protected Object doInBackground() throws Exception {
                    // Each stroke runs on a worker of its own: its MOVE and PATH go out together.
                    synchronized (drawClient) {
                        return sendStroke();
                    }
                }

                private Object sendStroke() throws Exception {
                    // Scale the vertices relative to the page origin
                    // for UPC transmission.
                    StringBuffer coords = new StringBuffer();
                    int size = stroke.getNumberOfVertices();
                    for (int i = 0; i < size; i++) {
                        // Offset from the origin, divided by 9.407408 and truncated: a vertex 940
                        // units right of the origin gives 940 / 9.407408 ≈ 99.92, sent as 99.
                        int x = (int) ((stroke.getX(i) - originX) / 9.407408f);
                        int y = (int) ((stroke.getY(i) - originY) / 9.407408f);
                        // The first vertex goes out at once as MOVE; later ones collect in coords,
                        // so three vertices give MOVE x0,y0 and then PATH "x1,y1,x2,y2".
                        if (i == 0) {
                            try {
                                drawClient.moveTo("test.room.dp", x, y);
                            } catch (IOException e) {
                                Log.error("Voyeurism", "processStroke", "MOVE error: " + e);
                                // Logged and rethrown so that the second pass shows the failure.
                                throw e;
                            } catch (UPCException e) {
                                Log.error("Voyeurism", "processStroke", "MOVE error: " + e);
                                throw e;
                            }
                        } else {
                            // Vertex 1 is the first pair, so only later pairs need a separating
                            // comma.
                            if (i > 1) {
                                coords.append(',');
                            }
                            coords.append(x).append(',').append(y);
                        }
                    }
                    // A one-vertex stroke leaves coords empty, so only the MOVE is sent.
                    if (coords.length() > 0) {
                        try {
                            drawClient.path("test.room.dp", coords.toString());
                        } catch (IOException e) {
                            Log.error("Voyeurism", "processStroke", "PATH error: " + e);
                            throw e;
                        } catch (UPCException e) {
                            Log.error("Voyeurism", "processStroke", "PATH error: " + e);
                            throw e;
                        }
                    }
                    return null;
                }

                protected void done() {
                    processStroke(stroke, originX, originY, this);
                }
            }.execute();
        } else {
            // Success restores the Draw! label, I/O and server status failures show Draw error!,
            // and unchecked exceptions and errors are rethrown.
            try {
                worker.get();
                show("Draw!");
            } catch (ExecutionException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof IOException) {
                    show("Draw error!");
                } else if (cause instanceof UPCException) {
                    show("Draw error!");
                } else if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    public boolean handleMenuEvent(MenuEvent ev) {
        Log.info("Voyeurism", "handleMenuEvent", "ev=" + ev);

        int id = ev.getId();
        // MENU_LEFT is passed on when no menu is showing or the top menu is showing. Every other
        // event is consumed.
        if (MenuEvent.MENU_LEFT == id &&
            (!menuShowing ||
             currentMenu.getParent() == null))
        {
            return false;   // Leave event handling to underlying layers
        }
        else
        {
            // With a menu on screen, the event goes to that menu and the menu it returns becomes
            // current, unless currentMenu was replaced during the call, for example by show(), in
            // which case the replacement is kept.
            if (menuShowing) {
                Menu prevMenu = currentMenu;
                Menu newMenu = currentMenu.handleMenuEvent(
                    ev, display, player);
                if (prevMenu == currentMenu) {
                    currentMenu = newMenu;
                }
            } else {
                // With no menu on screen, the event opens the main menu with a click sound;
                // MENU_RIGHT slides it in from right to left.
                player.play("/audio/SL_NavCenter.wav");
                Transition transition=null;
                switch (id) {
                case MenuEvent.MENU_RIGHT:
                    transition = Transition.RIGHT_TO_LEFT;
                    break;
                case MenuEvent.MENU_LEFT:
                    transition = Transition.LEFT_TO_RIGHT;
                    break;
                default:
                    transition = Transition.DEFAULT;
                }
                show(appMenu.mainMenu, transition);
            }
            return true;
        }
    }

    /**
     * Used by AppMenu's listener. It is null before the first activation and after deactivateApp,
     * until the next activation.
     */
    UnionDrawClient getDrawClient() {
        return drawClient;
    }
}
