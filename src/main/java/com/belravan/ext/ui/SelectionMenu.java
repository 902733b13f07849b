package com.belravan.ext.ui;

/**
 * A menu whose items are each checked or not; so far only its default images are set.
 */
public class SelectionMenu extends Menu {

  private static String defaultSelectedImage;
  private static String defaultNotSelectedImage;

  public static void setDefaultSelectedImage(String image) {
    defaultSelectedImage = image;
  }

  public static void setDefaultNotSelectedImage(String image) {
    defaultNotSelectedImage = image;
  }
}
