/*
 * Runs the Voyeurism penlet inside a Pen that prints its screen lines. A fresh UnionServer runs on
 * a free port for each test, and startPen passes its host and port to the penlet through system
 * properties. Commands to the pen give strokes and Nav presses, and each test waits for the
 * matching screen or server log lines. A stroke becomes a MOVE and a scaled PATH, a menu choice
 * sets the colour at the server, and both a missing server and a deactivation during a send show
 * "Draw error!".
 */
package com.belravan.voyeurism;

import com.belravan.Output;
import com.belravan.penlet.Pen;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.UnionServer;

import static org.junit.Assert.assertTrue;

/** Each job as the stand-in pen runs the penlet, against the Union stand-in. */
public class VoyeurismTest {
  private final Output screen = new Output();
  private final Output union = new Output();
  private UnionServer server;
  private Pen pen;

  @Before
  public void startServer() throws Exception {
    server = new UnionServer(0, union.stream);
    new Thread(server).start();
  }

  @After
  public void stop() throws Exception {
    if (pen != null) pen.stop();
    server.close();
  }

  private void startPen() throws Exception {
    // The properties are set before the Pen is created, so the penlet is given this test's server.
    System.setProperty("union.host", "localhost");
    System.setProperty("union.port", String.valueOf(server.getPort()));
    pen = new Pen(Voyeurism.class.getName(), screen.stream);
    pen.start();
  }

  @Test
  public void startShowsDraw() throws Exception {
    startPen();
    screen.waitFor("screen: Connecting...\nscreen: Draw!\n");
  }

  @Test
  public void strokeArrivesAsMoveAndPathScaled() throws Exception {
    startPen();
    pen.command("stroke 940,1880 1880,3760 2822,3760");
    // The stroke's first point becomes the MOVE and the rest form the PATH, each coordinate scaled
    // down, for example 940,1880 to 99,199.
    union.waitFor("test.room.dp: client 1 sends MOVE 99,199 (color ");
    union.waitFor("test.room.dp: client 1 sends PATH 199,399,299,399 (color ");
    // A second "Draw!" after the first shows the screen is drawn again once the stroke is handled.
    screen.waitFor("screen: Draw!\nscreen: Draw!\n");
  }

  @Test
  public void quickStrokesEachArriveWhole() throws Exception {
    startPen();
    // Long strokes: a worker still builds its PATH when the next worker wants to send.
    for (int i = 1; i <= 4; i++) {
      StringBuffer stroke = new StringBuffer("stroke " + 941 * i + ",0");
      for (int j = 0; j < 1000; j++) stroke.append(" " + 941 * i + ",941");
      pen.command(stroke.toString());
    }
    // Stroke i starts at x 941*i, y 0 and has a thousand more points at y 941, which the log shows
    // as MOVE 100*i,0 and a PATH starting 100*i,100.
    for (int i = 1; i <= 4; i++) union.waitFor("sends PATH " + 100 * i + ",100,");
    for (int i = 1; i <= 4; i++) {
      // The pattern requires the line right after each MOVE to be that same stroke's PATH, so no
      // other stroke's message came between them.
      String pair = "MOVE " + 100 * i + ",0 [^\n]*\n[^\n]* PATH " + 100 * i + ",100,";
      assertTrue("stroke " + i + " split", Pattern.compile(pair).matcher(union.toString()).find());
    }
  }

  @Test
  public void noServerShowsDrawError() throws Exception {
    // Closing the server before the pen starts leaves nothing to connect to, so sending the stroke
    // fails.
    server.close();
    startPen();
    pen.command("stroke 940,1880 1880,3760");
    screen.waitFor("screen: Draw error!");
  }

  @Test
  public void colourChosenInTheMenuIsSetAtTheServer() throws Exception {
    startPen();
    // Color menu, then up twice from Black wraps round to White.
    String[] keys = { "right", "right", "up", "up", "right" };
    for (int i = 0; i < keys.length; i++) pen.command(keys[i]);
    // The final right selects the item, and the server log must show the colour set for client 1.
    union.waitFor("test.room.dp: client 1 sets color white");
    pen.command("stroke 940,1880 1880,3760");
    // The next stroke's PATH must carry the chosen colour, with thickness 1.
    union.waitFor("sends PATH 199,399 (color white, thickness 1)");
  }

  @Test
  public void strokeWhileTheMenuShowsGoesBackToDraw() throws Exception {
    startPen();
    pen.command("right");
    pen.command("stroke 940,1880");
    // The menu slides in right to left first, then the stroke puts "Draw!" back.
    screen.waitFor("screen: Color  (slides right to left)\nscreen: Draw!\n");
  }

  @Test
  public void strokeStillBeingSentAtDeactivationShowsDrawError() throws Exception {
    startPen();
    screen.waitFor("screen: Draw!\n");
    // The Pen keeps its penlet in a private field, which is read by reflection to reach the draw
    // client.
    Field penlet = Pen.class.getDeclaredField("penlet");
    penlet.setAccessible(true);
    Voyeurism voyeurism = (Voyeurism) penlet.get(pen);
    // Holding the client keeps the stroke's worker from sending until the penlet is deactivated.
    synchronized (voyeurism.getDrawClient()) {
      pen.command("stroke 940,1880 1880,3760");
      // The pen is stopped while the worker is still kept from sending, so deactivation happens
      // mid-send.
      pen.stop();
      // Cleared so that the After method does not stop the pen a second time.
      pen = null;
    }
    // "Draw error!" after "Draw!" shows that the stroke left unsent at deactivation is reported as
    // failed.
    screen.waitFor("screen: Draw!\nscreen: Draw error!\n");
  }
}
