/*
 * Keeps one connection to a Union server and sends drawing messages into a room. Each public
 * sender first calls checkConnected, which creates a fresh UPCClient when none is live, routes
 * incoming messages into a queue, then creates and joins "test.room.dp" and sets this client's
 * colour and a thickness of "1". Those setup calls reenter checkConnected, which returns at once
 * because the new client is already connected. Senders that expect a reply drain the queue until
 * the matching reply arrives. All public senders synchronize on this object, which also guards the
 * shared argument buffer.
 */
package com.belravan.voyeurism;

import com.belravan.ext.util.Log;
import com.belravan.protocol.union.Message;
import com.belravan.protocol.union.MessageQueue;
import com.belravan.protocol.union.UPCClient;
import com.belravan.protocol.union.UPCException;
import com.belravan.protocol.union.UPCStatusException;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Talks to one Union server room for drawing. A connection is opened by the first message sent and
 * reopened whenever the old one is found disconnected, until close.
 */
public class UnionDrawClient {
   private String upcHost;
   private int upcPort;
   private int upcTimeout;

   private UPCClient upc;
   /**
    * volatile so that close() from another thread makes the next checkConnected throw
    * IOException("Closed") rather than reconnect.
    */
   private volatile boolean closed;
   /**
    * This argument buffer is shared and reused by every send, so each sender empties it with
    * setSize(0) before filling it, and connects first, since connecting sends through it too.
    */
   private Vector msgBuf = new Vector();
   private String lineColor;
   /**
    * Filled by the client's message listener and drained by the senders that wait for replies.
    */
   private MessageQueue messageQ = new MessageQueue(16);

   /**
    * Only stores the settings and picks a colour; no network work happens here.
    */
   public UnionDrawClient(String upcHost, int upcPort, int upcTimeout) {
      if (upcHost == null) {
         throw new NullPointerException();
      }
      this.upcHost = upcHost;
      this.upcPort = upcPort;
      this.upcTimeout = upcTimeout;
      Log.info("UnionDrawClient", "<init>", "Choosing a random colour...");
      this.lineColor = getRandomCSSColor();
   }

   /**
    * The flag is set before the client is closed, so the next send refuses to reconnect.
    */
   public void close() {
      closed = true;
      if (upc != null) {
         upc.close();
      }
   }

   private void checkConnected() throws IOException, UPCException {
      if (closed) {
         throw new IOException("Closed");
      }
      // A client that is still connected is reused; a dropped one is closed before being replaced.
      if (upc != null) {
         if (upc.isConnected()) {
            return;
         }
         Log.info("UnionDrawClient", "checkConnected", "Closing old UPC client...");
         upc.close();
      }

      Log.info("UnionDrawClient", "checkConnected", "Connecting to new UPC client...");
      upc = new UPCClient(upcHost, upcPort, upcTimeout);
      // Registered before any request, so the replies awaited by the setup calls below reach the
      // queue.
      upc.addMessageListener(
         new UPCClient.MessageListener() {
            public void messageReceived(Message msg) {
               messageQ.add(msg);
            }
         }
      );

      Log.info("UnionDrawClient", "checkConnected", "clientId=" + upc.getClientId());
      Log.info("UnionDrawClient", "checkConnected", "serverInfo=" + upc.getServerInfo());
      Log.info("UnionDrawClient", "checkConnected", "clientAttr=" + upc.getClientAttributes());

      // A failed step closes the new client, so that the next send connects and sets up again.
      try {
         Log.info("UnionDrawClient", "checkConnected", "Joining room...");
         // The room is created, then joined, then given the colour and starting thickness; each
         // step waits for its reply before the next is sent.
         createRoom("test.room.dp");
         joinRoom("test.room.dp");

         Log.info("UnionDrawClient", "checkConnected", "Settings some default attributes...");
         setAttribute("test.room.dp", "color", lineColor);
         setAttribute("test.room.dp", "thickness", "1");
      } catch (IOException e) {
         upc.close();
         throw e;
      } catch (UPCException e) {
         upc.close();
         throw e;
      }
   }

   /**
    * Picks uniformly from eleven names; white, which the Colour menu offers, is not among them.
    */
   private static String getRandomCSSColor() {
      Random rand = new Random();
      String[] values = {
         "black",
         "blue", "brown",
         "green",
         "grey",
         "lightblue", "orange",
         "pink", "purple",
         "red",
         "yellow"
      };
      return values[rand.nextInt(values.length)];
   }

   /**
    * Each caller connects before it fills msgBuf; reconnecting here would refill it.
    */
   private void sendMessage(String msgId, Vector msgArgs) throws IOException, UPCException {
      upc.sendMessage(msgId, msgArgs);
   }

   public synchronized void createRoom(String roomId) throws IOException, UPCException {
      Log.info("UnionDrawClient", "createRoom", "roomId=" + roomId);
      checkConnected();

      // Cleared only after checkConnected, because a reconnect sends its own setup messages
      // through msgBuf.
      msgBuf.setSize(0);
      msgBuf.addElement(roomId);

      sendMessage("u24", msgBuf);
      try {
         // Skip messages until the reply for this room arrives.
         while (true) {
            Message msg = messageQ.remove(10000);
            // Messages that are not a u32 reply for this room are taken off the queue and dropped.
            if ("u32".equals(msg.id)       &&
                roomId.equals(msg.get(0)))
            {
               String status = msg.get(1);
               // ROOM_EXISTS counts as success, so setup after a reconnect does not fail on a room
               // that is already there.
               if (!"SUCCESS".equals(status) && !"ROOM_EXISTS".equals(status)) {
                  throw new UPCStatusException(status);
               }
               break;
            }
         }
      } catch (InterruptedException ex) {
         // An interrupted wait is reported as the client being closed.
         throw new IOException("Closed");
      }
   }

   public synchronized void joinRoom(String roomId) throws IOException, UPCException {
      Log.info("UnionDrawClient", "joinRoom", "roomId=" + roomId);
      checkConnected();

      msgBuf.setSize(0);
      msgBuf.addElement(roomId);

      sendMessage("u4",msgBuf);
      try {
         while (true) {
            Message msg = messageQ.remove(10000);
            if ("u72".equals(msg.id)      &&
                roomId.equals(msg.get(0)))
            {
               String status = msg.get(1);
               // ALREADY_IN_ROOM is accepted too, so joining can be repeated.
               if (!"SUCCESS".equals(status) && !"ALREADY_IN_ROOM".equals(status)) {
                  throw new UPCStatusException(status);
               }
               break;
            }
         }
      } catch (InterruptedException ex) {
         throw new IOException("Closed");
      }
   }

   /**
    * No reply is awaited. The point goes as one argument, so x=12, y=40 is sent as "12,40".
    */
   public synchronized void moveTo(String roomId, int x, int y) throws IOException, UPCException {
      checkConnected();
      msgBuf.setSize(0);
      msgBuf.addElement("MOVE");
      msgBuf.addElement(roomId);
      msgBuf.addElement("false");
      msgBuf.addElement("");
      msgBuf.addElement(x + "," + y);

      sendMessage("u1", msgBuf);
   }

   /**
    * coords is sent exactly as the caller built it.
    */
   public synchronized void path(String roomId, String coords) throws IOException, UPCException {
      checkConnected();
      msgBuf.setSize(0);
      msgBuf.addElement("PATH");
      msgBuf.addElement(roomId);
      msgBuf.addElement("false");
      msgBuf.addElement("");
      msgBuf.addElement(coords);

      sendMessage("u1", msgBuf);
   }

   public synchronized void setAttribute(String roomId, String name, String value) throws IOException, UPCException {
      Log.info("UnionDrawClient", "setAttribute", "roomId=" + roomId + ", name=" + name + ", value=" + value);
      checkConnected();

      msgBuf.setSize(0);
      msgBuf.addElement(upc.getClientId());
      msgBuf.addElement("");
      msgBuf.addElement(name);
      msgBuf.addElement(value);
      msgBuf.addElement(roomId);
      msgBuf.addElement("4");

      sendMessage("u3", msgBuf);
      try {
         while (true) {
            Message msg = messageQ.remove(10000);
            // The reply is matched on room (index 0), client id (1) and attribute name (3); its
            // status is at index 5 and only SUCCESS passes.
            if ("u73".equals(msg.id)               &&
                upc.getClientId().equals(msg.get(1)) &&
                roomId.equals(msg.get(0))          &&
                name.equals(msg.get(3)))
            {
               String status = msg.get(5);
               if (!"SUCCESS".equals(status)) {
                  throw new UPCStatusException(status);
               }
               break;
            }
         }
      } catch (InterruptedException ex) {
         throw new IOException("Closed");
      }
   }
}
