package com.belravan;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.fail;

/** Printed lines that a test waits for: a stand-in's screen or its server's log. */
public class Output extends ByteArrayOutputStream {
  public final PrintStream stream = new PrintStream(this, true);

  public void waitFor(String text) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      if (toString().contains(text)) return;
      Thread.sleep(50);
    }
    fail("never printed: " + text + "\nprinted:\n" + this);
  }
}
