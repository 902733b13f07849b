/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.ui;

import com.belravan.display.AttributedText;

/** A line of text for the display; toString is what the stand-in display shows. */
public class ScrollLabel {
  private String text = "";

  public void draw(AttributedText text, boolean scroll) {
    this.text = text.toString();
  }

  public void draw(String text, int x, int y, boolean scroll) {
    this.text = text;
  }

  /** Draws the image resource, then the text spacing pixels to its right. */
  public void draw(String image, int spacing, String text, boolean scroll) {
    if (ScrollLabel.class.getResource(image) == null) {
      throw new IllegalArgumentException("No image " + image);
    }
    StringBuffer buf = new StringBuffer("(" + image.substring(image.lastIndexOf('/') + 1) + ")");
    for (int i = 0; i < spacing; i++) buf.append(' ');
    this.text = buf.append(text).toString();
  }

  public String toString() {
    return text;
  }
}
