/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.ui;

import com.belravan.penlet.Penlet;

/** Plays sounds from the penlet's jar; the stand-in prints what it plays. */
public class MediaPlayer {
  private final Penlet penlet;

  private MediaPlayer(Penlet penlet) {
    this.penlet = penlet;
  }

  public static MediaPlayer newInstance(Penlet penlet) {
    return new MediaPlayer(penlet);
  }

  public void play(String sound) {
    if (penlet.getClass().getResource(sound) == null) {
      throw new IllegalArgumentException("No sound " + sound);
    }
    System.out.println("sound: " + sound);
  }
}
