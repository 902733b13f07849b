package com.belravan.ext.ui;

import com.belravan.display.Display;
import com.belravan.display.Transition;
import com.belravan.event.MenuEvent;
import com.belravan.ui.MediaPlayer;
import com.belravan.ui.ScrollLabel;

import java.util.Vector;

/**
 * A Nav menu that shows its current item. Up and down move between the items, right enters the
 * item's submenu or selects a plain item, and left goes back to the parent menu.
 */
public class Menu {

  /*----- Nested Types -----*/
  public interface MenuListener {
    public void itemChanged(Menu menu, int index, int oldIndex, boolean fromAPM);

    public void itemSelected(Menu menu, int index);

    public void menuShown(Menu menu);
  }

  /*----- Private Fields -----*/
  private static String defaultSelectAPM;
  private static String defaultBackAPM;
  private static String defaultForwardAPM;
  static int defaultIconSpacing;

  private Vector labels = new Vector();
  private Vector submenus = new Vector();
  private Vector metadata = new Vector();
  private Vector listeners = new Vector();
  private Object menuMetadata;
  private Menu parent;
  int current;

  /*----- Public Static Methods -----*/
  public static void setDefaultSelectAPM(String apm) {
    defaultSelectAPM = apm;
  }

  public static void setDefaultBackAPM(String apm) {
    defaultBackAPM = apm;
  }

  public static void setDefaultForwardAPM(String apm) {
    defaultForwardAPM = apm;
  }

  public static void setDefaultIconSpacing(int spacing) {
    defaultIconSpacing = spacing;
  }

  /*----- Public Methods -----*/
  /**
   * Adds an item; submenu is null for a plain item, which is selected rather than entered.
   */
  public void add(String label, Menu submenu) {
    labels.addElement(label);
    submenus.addElement(submenu);
    metadata.addElement(null);
    if (submenu != null) submenu.parent = this;
  }

  public Menu getParent() {
    return parent;
  }

  public void setMetadata(Object data) {
    menuMetadata = data;
  }

  public Object getMetadata() {
    return menuMetadata;
  }

  public void setMetadata(int index, Object data) {
    metadata.setElementAt(data, index);
  }

  public Object getMetadata(int index) {
    return metadata.elementAt(index);
  }

  public void addMenuListener(MenuListener listener) {
    if (listener != null) listeners.addElement(listener);
  }

  public void show(Display display, Transition transition) {
    draw(display, transition);
    for (int i = 0; i < listeners.size(); i++) {
      ((MenuListener) listeners.elementAt(i)).menuShown(this);
    }
  }

  /**
   * Returns the menu showing after the event: this one, a submenu that was entered, or the
   * parent that left went back to.
   */
  public Menu handleMenuEvent(MenuEvent ev, Display display, MediaPlayer player) {
    int id = ev.getId();
    if (id == MenuEvent.MENU_UP || id == MenuEvent.MENU_DOWN) {
      int oldIndex = current;
      int step = (id == MenuEvent.MENU_DOWN) ? 1 : labels.size() - 1;
      current = (current + step) % labels.size();
      draw(display, Transition.DEFAULT);
      for (int i = 0; i < listeners.size(); i++) {
        ((MenuListener) listeners.elementAt(i)).itemChanged(this, current, oldIndex, false);
      }
    } else if (id == MenuEvent.MENU_RIGHT) {
      Menu submenu = (Menu) submenus.elementAt(current);
      if (submenu != null) {
        player.play(defaultForwardAPM);
        submenu.show(display, Transition.RIGHT_TO_LEFT);
        return submenu;
      }
      player.play(defaultSelectAPM);
      select(current);
    } else if (id == MenuEvent.MENU_LEFT && parent != null) {
      player.play(defaultBackAPM);
      parent.show(display, Transition.LEFT_TO_RIGHT);
      return parent;
    }
    return this;
  }

  /*----- Package Methods -----*/
  void draw(Display display, Transition transition) {
    ScrollLabel label = new ScrollLabel();
    drawItem(label, current, (String) labels.elementAt(current));
    display.setTransition(transition);
    display.setCurrent(label);
  }

  void drawItem(ScrollLabel label, int index, String text) {
    label.draw(text, 0, 2, true);
  }

  void select(int index) {
    for (int i = 0; i < listeners.size(); i++) {
      ((MenuListener) listeners.elementAt(i)).itemSelected(this, index);
    }
  }
}
