/*
 * Drives a two-item top Menu whose Color item enters a RadioMenu of Black and Blue. Each Nav press
 * goes through handleMenuEvent, and the tests check both the menu returned and the last screen
 * line the Display printed. One listener, on both the top and colour menus, appends shown, changed
 * and selected events to a string, so the order of those calls is checked too.
 */
package com.belravan.ext.ui;

import com.belravan.Output;
import com.belravan.display.Display;
import com.belravan.display.Transition;
import com.belravan.event.MenuEvent;
import com.belravan.ui.MediaPlayer;
import com.belravan.voyeurism.Voyeurism;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class MenuTest {
  private final Output screen = new Output();
  private final Display display = new Display(screen.stream);
  // The penlet sets the menus' default images and sounds, and the player finds them in its jar.
  private final MediaPlayer player = MediaPlayer.newInstance(new Voyeurism());
  private final StringBuffer events = new StringBuffer();
  /**
   * Selected index 0 makes the colour menu open on Black, drawn with the selected image.
   */
  private final RadioMenu colours = new RadioMenu(new String[] { "Black", "Blue" }, 0, display);
  private final Menu top = new Menu();

  public MenuTest() {
    top.add("Color", colours);
    top.add("Thickness", new RadioMenu(new String[] { "Thin" }, 0, display));
    colours.setMetadata("color");
    colours.setMetadata(0, "black");
    colours.setMetadata(1, "blue");
    Menu.MenuListener listener = new Menu.MenuListener() {
      public void itemChanged(Menu menu, int index, int oldIndex, boolean fromAPM) {
        events.append("changed " + oldIndex + ">" + index + ";");
      }

      public void itemSelected(Menu menu, int index) {
        // Combines menu-level and item-level metadata, so selecting index 1 in colours records
        // "selected color=blue".
        events.append("selected " + menu.getMetadata() + "=" + menu.getMetadata(index) + ";");
      }

      public void menuShown(Menu menu) {
        events.append("shown;");
      }
    };
    top.addMenuListener(listener);
    colours.addMenuListener(listener);
  }

  private Menu press(Menu menu, int id) {
    return menu.handleMenuEvent(new MenuEvent(id), display, player);
  }

  private String lastScreen() {
    String[] lines = screen.toString().split("\n");
    // Display prints one line per screen, so the last line is what is showing now.
    return lines[lines.length - 1];
  }

  @Test
  public void movesEntersAndGoesBack() {
    top.show(display, Transition.DEFAULT);
    assertEquals("screen: Color", lastScreen());
    assertSame(top, press(top, MenuEvent.MENU_DOWN));
    assertEquals("screen: Thickness", lastScreen());
    // Up adds labels.size() - 1, here 1, so (1 + 1) % 2 brings current back to 0, Color.
    assertSame(top, press(top, MenuEvent.MENU_UP));
    assertSame(colours, press(top, MenuEvent.MENU_RIGHT));
    assertEquals("screen: (radio-dot.arw)    Black  (slides right to left)", lastScreen());
    assertSame(colours, press(colours, MenuEvent.MENU_DOWN));
    // Moving only changes current and does not select, so Blue is drawn with the not-selected
    // image.
    assertEquals("screen: (empty-dot.arw)    Blue", lastScreen());
    assertSame(top, press(colours, MenuEvent.MENU_LEFT));
    assertEquals("screen: Color  (slides left to right)", lastScreen());
    assertNull(top.getParent());
    // Left on a menu with no parent shows nothing and returns the same menu, so no event follows
    // the last "shown".
    assertSame(top, press(top, MenuEvent.MENU_LEFT));
    assertEquals("shown;changed 0>1;changed 1>0;shown;changed 0>1;shown;", events.toString());
  }

  @Test
  public void selectingTellsTheListenerAndMarksTheItem() {
    // top was never shown and its current is 0, so right enters colours. The first event is then
    // colours' "shown", with none from top.
    Menu shown = press(top, MenuEvent.MENU_RIGHT);
    shown = press(shown, MenuEvent.MENU_DOWN);
    // Right on a plain item selects it: RadioMenu marks Blue, redraws it with the selected image,
    // then tells listeners, and colours stays the current menu.
    assertSame(colours, press(shown, MenuEvent.MENU_RIGHT));
    assertEquals("screen: (radio-dot.arw)    Blue", lastScreen());
    assertEquals("shown;changed 0>1;selected color=blue;", events.toString());
  }
}
