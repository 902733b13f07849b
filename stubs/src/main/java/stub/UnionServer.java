/*
 * Stand-in for a Union server, which cannot be had here. It speaks the UPC messages that UPCClient
 * and UnionDrawClient use, keeps clients, rooms, occupants and attributes, and prints each
 * message sent to a room and each attribute set. Start it with the port to listen on (loopback).
 */
package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UnionServer implements Runnable {
  private static final String PROTOCOL = "1.9.3";

  private final ServerSocket server;
  private final PrintStream out;
  /** Room id to its occupants. */
  private final Hashtable rooms = new Hashtable();
  private int lastClientId;

  public UnionServer(int port, PrintStream out) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    this.out = out;
  }

  public static void main(String[] args) throws IOException {
    UnionServer union = new UnionServer(Integer.parseInt(args[0]), System.out);
    System.out.println("Union stand-in listening on port " + union.getPort());
    union.run();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public void close() throws IOException {
    server.close();
  }

  /** Accepts clients until closed, each served on a thread of its own. */
  public void run() {
    try {
      for (;;) {
        new Client(server.accept()).start();
      }
    } catch (IOException e) {
      // Closed.
    }
  }

  private final class Client extends Thread {
    private final Socket socket;
    private String id;
    /** Room id to this client's attributes there, name to value. */
    private final Hashtable attributes = new Hashtable();

    Client(Socket socket) {
      this.socket = socket;
      setDaemon(true);
    }

    /** Reads frames, each ended by a NUL, until the client goes; then it leaves its rooms. */
    public void run() {
      try {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0; c = in.read()) {
          if (c != 0) {
            frame.write(c);
          } else {
            handle(parse(frame.toString("UTF-8")));
            frame.reset();
          }
        }
      } catch (Exception e) {
        // Gone, or not speaking UPC.
      }
      synchronized (UnionServer.this) {
        for (Enumeration e = rooms.elements(); e.hasMoreElements(); ) {
          ((Vector) e.nextElement()).removeElement(this);
        }
      }
      close();
    }

    /** Splits "<U><M>id</M><L><A>arg</A>...</L></U>" into the id and then the arguments. */
    private Vector parse(String frame) {
      Vector parts = new Vector();
      int start = frame.indexOf("<M>") + 3;
      parts.addElement(frame.substring(start, frame.indexOf("</M>", start)));
      for (int at = frame.indexOf("<A>"); at >= 0; at = frame.indexOf("<A>", at)) {
        int end = frame.indexOf("</A>", at);
        parts.addElement(frame.substring(at + 3, end));
        at = end;
      }
      return parts;
    }

    private String arg(Vector parts, int index) {
      return (index + 1 < parts.size()) ? (String) parts.elementAt(index + 1) : "";
    }

    private void handle(Vector m) {
      String type = (String) m.elementAt(0);
      synchronized (UnionServer.this) {
        if ("u65".equals(type)) {
          hello(arg(m, 2));
        } else if ("u24".equals(type)) {
          String room = arg(m, 0);
          boolean exists = rooms.containsKey(room);
          if (!exists) rooms.put(room, new Vector());
          send("u32", new String[] { room, exists ? "ROOM_EXISTS" : "SUCCESS" });
        } else if ("u4".equals(type)) {
          String room = arg(m, 0);
          Vector occupants = (Vector) rooms.get(room);
          String status = (occupants == null) ? "ROOM_NOT_FOUND"
              : occupants.contains(this) ? "ALREADY_IN_ROOM" : "SUCCESS";
          if ("SUCCESS".equals(status)) occupants.addElement(this);
          send("u72", new String[] { room, status });
        } else if ("u3".equals(type)) {
          setAttribute(arg(m, 0), arg(m, 1), arg(m, 2), arg(m, 3), arg(m, 4));
        } else if ("u1".equals(type)) {
          String[] targets = arg(m, 1).split(",");
          for (int i = 0; i < targets.length; i++) {
            Vector occupants = (Vector) rooms.get(targets[i]);
            if (occupants == null || !occupants.contains(this)) continue;
            Hashtable attrs = attributesIn(targets[i]);
            out.println(targets[i] + ": client " + id + " sends " + arg(m, 0) + " " + arg(m, 4)
                + " (color " + attrs.get("color") + ", thickness " + attrs.get("thickness") + ")");
          }
        }
      }
    }

    /** Answers u65: u66 (compatible only for our protocol), u29 with the id, its u8s, u63. */
    private void hello(String version) {
      id = String.valueOf(++lastClientId);
      send("u66", new String[] { "UnionStandIn", PROTOCOL, version, String.valueOf(PROTOCOL.equals(version)) });
      send("u29", new String[] { id });
      for (Enumeration r = attributes.keys(); r.hasMoreElements(); ) {
        String room = (String) r.nextElement();
        for (Enumeration n = attributesIn(room).keys(); n.hasMoreElements(); ) {
          sendUpdate(this, room, "", (String) n.nextElement());
        }
      }
      send("u63", new String[0]);
    }

    /** Only a client in the room may set its own attributes there; its occupants are told. */
    private void setAttribute(String clientId, String userId, String name, String value, String room) {
      Vector occupants = (Vector) rooms.get(room);
      boolean allowed = occupants != null && occupants.contains(this) && clientId.equals(id);
      send("u73", new String[] { room, clientId, userId, name, value, allowed ? "SUCCESS" : "PERMISSION_DENIED" });
      if (!allowed) return;
      attributesIn(room).put(name, value);
      out.println(room + ": client " + id + " sets " + name + " " + value);
      for (int i = 0; i < occupants.size(); i++) {
        sendUpdate((Client) occupants.elementAt(i), room, userId, name);
      }
    }

    private void sendUpdate(Client to, String room, String userId, String name) {
      to.send("u8", new String[] { room, id, userId, name, (String) attributesIn(room).get(name) });
    }

    private Hashtable attributesIn(String room) {
      Hashtable attrs = (Hashtable) attributes.get(room);
      if (attrs == null) attributes.put(room, attrs = new Hashtable());
      return attrs;
    }

    /** Writes one frame; a client that cannot be written to is closed, and so leaves. */
    private void send(String type, String[] args) {
      StringBuffer frame = new StringBuffer("<U><M>").append(type).append("</M><L>");
      for (int i = 0; i < args.length; i++) {
        frame.append("<A>").append(args[i]).append("</A>");
      }
      frame.append("</L></U>\0");
      try {
        synchronized (socket) {
          OutputStream os = socket.getOutputStream();
          os.write(frame.toString().getBytes("UTF-8"));
          os.flush();
        }
      } catch (IOException e) {
        close();
      }
    }

    private void close() {
      try {
        socket.close();
      } catch (IOException e) {
      }
    }
  }
}
