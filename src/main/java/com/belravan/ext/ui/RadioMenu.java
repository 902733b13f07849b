package com.belravan.ext.ui;

import com.belravan.display.Display;
import com.belravan.display.Transition;
import com.belravan.ui.ScrollLabel;

/**
 * A menu of plain items of which one is selected. Each item is drawn with the selected or the
 * not-selected image before its label; selecting an item makes it the selected one.
 */
public class RadioMenu extends Menu {

  private static String defaultSelectedImage;
  private static String defaultNotSelectedImage;

  private Display display;
  private int selected;

  /*----- Constructors -----*/
  public RadioMenu(String[] labels, int selected, Display display) {
    for (int i = 0; i < labels.length; i++) {
      add(labels[i], null);
    }
    this.selected = selected;
    this.display = display;
    // The menu opens on the selected item.
    current = selected;
  }

  /*----- Public Static Methods -----*/
  public static void setDefaultSelectedImage(String image) {
    defaultSelectedImage = image;
  }

  public static void setDefaultNotSelectedImage(String image) {
    defaultNotSelectedImage = image;
  }

  /*----- Package Methods -----*/
  void drawItem(ScrollLabel label, int index, String text) {
    String image = (index == selected) ? defaultSelectedImage : defaultNotSelectedImage;
    label.draw(image, defaultIconSpacing, text, true);
  }

  void select(int index) {
    selected = index;
    draw(display, Transition.DEFAULT);
    super.select(index);
  }
}
