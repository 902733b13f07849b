/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.display;

/** Text for the display; the stand-in keeps it as given. */
public class AttributedText {
  private final String text;

  private AttributedText(String text) {
    this.text = text;
  }

  public static AttributedText parseEnriched(String text, Object defaults) {
    return new AttributedText(text);
  }

  public String toString() {
    return text;
  }
}
