/*
 * Client for an XML message protocol over a socket. connect() opens buffered UTF-8 streams and
 * starts a receiver thread that parses each <u> element into a Message. The receiver pushes every
 * message into a bounded queue and calls the registered listeners on that same thread. The
 * constructor then runs a handshake that sends a hello and takes the replies from the queue in a
 * fixed order, recording the server info, client id and attribute updates. close() releases the
 * socket, streams, queue waiters and receiver.
 */
package com.belravan.protocol.union;

import com.belravan.ext.io.BufferedInputStream;
import com.belravan.ext.io.BufferedOutputStream;
import com.belravan.ext.util.Log;
import com.belravan.io.TimeoutException;
import com.belravan.voyeurism.util.XMLTools;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UPCClient {

  /*----- Nested Types -----*/
  public interface MessageListener {
    public void messageReceived(Message message);
  }

  private static final class MessageReceiver extends Thread {

    /**
     * Volatile so that close() on another thread ends the loop at the next check.
     */
    volatile boolean stopped;
    private final UPCClient client;

    MessageReceiver(UPCClient client) {
      this.client = client;
    }

    public void run() {

      Log.info("UPCClient.MessageReceiver", "run", "Started message receive loop");
      while (!stopped) {
        try {
          // parseStream() returns false at end of document, and any I/O or XML error also stops
          // the loop.
          if (!client.parseStream()) stopped = true;

        } catch (IOException e) {
          Log.error("UPCClient.MessageReceiver", "run", "I/O error: " + e);
          stopped = true;

        } catch (XmlPullParserException e) {
          Log.error("UPCClient.MessageReceiver", "run", "XML error: " + e);
          stopped = true;
        }
      }
    }
  }

  /*----- Private Fields -----*/
  private String host;
  private int port;
  private SocketConnection socket;
  private Reader in;
  private Writer out;
  private int readTimeout;
  private XmlPullParser parser;
  /**
   * Holds 128 messages; when nobody drains it, older messages are overwritten.
   */
  private MessageQueue messageQ = new MessageQueue(128);
  private MessageReceiver messageReceiver;
  private Message serverInfo;
  private String clientId;
  private Vector clientAttr = new Vector();
  private Vector msgListeners = new Vector();
  /**
   * Reused for each message and cleared before each parse. Only the receiver thread uses it.
   */
  private Vector recvArgBuf = new Vector();


  /*----- Constructors -----*/
  public UPCClient(String host, int port, int readTimeout)
      throws IOException, UPCException {

    if (host == null) throw new NullPointerException();
    this.host = host;
    this.port = port;
    this.readTimeout = readTimeout;
    parser = new KXmlParser();
    connect();
  }

  /*----- Public Methods -----*/
  public boolean isConnected() {
    return ! messageReceiver.stopped;
  }

  private void connect() throws IOException, UPCException {

    socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
    try {
      in = new InputStreamReader(new BufferedInputStream(socket.openInputStream(), 1024), "UTF-8");
      out = new OutputStreamWriter(new BufferedOutputStream(socket.openOutputStream(), 1024), "UTF-8");
    } catch (IOException e) {
      close();
      throw e;
    }
    try {
      // The parser must have its input before the receiver thread starts calling nextTag().
      parser.setInput(in);
    } catch (XmlPullParserException e) {
      close();
      throw new IOException("Error accessing input");
    }

    // Start the background message receiver thread.
    messageReceiver = new MessageReceiver(this);
    // The receiver is started before the handshake, because the handshake reads replies from the
    // queue that this thread fills.
    messageReceiver.start();

    // Perform the client initialization handshake.
    try {
      doHandshake();
    } catch (IOException e) {
      close();
      throw e;
    } catch (UPCException e) {
      close();
      throw e;
    }
  }

  public String getClientId() {
    return clientId;
  }

  public Vector getClientAttributes() {
    return clientAttr;
  }

  public Message getServerInfo() {
    return serverInfo;
  }

  public void close() {

    try {
      socket.close();
    } catch (IOException e) {
    }
    // These checks are needed because close() also runs when stream setup fails, before in or out
    // is set.
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
      }
    }
    // This wakes a handshake blocked in remove(), and its InterruptedException becomes
    // IOException("Closed").
    messageQ.interrupt();
    if (messageReceiver != null) {
      messageReceiver.stopped = true;
      messageReceiver.interrupt();
    }
  }

  private void doHandshake() throws IOException, UPCException {

    // Send the client hello message.
    Vector args = new Vector();
    args.addElement("UPCClient");
    args.addElement("The Client");
    args.addElement("1.9.3");
    sendMessage("u65", args);

    // Temp buffers.
    Message message;

    try {
      // Wait for the server hello message.
      Log.debug("UPCClient", "doHandshake", "Waiting for " + MessageTypes.toString("u66") + "...");
      message = messageQ.remove(readTimeout);
      if (!"u66".equals(message.id)) {
        throw new UPCFormatException("Expecting " + MessageTypes.toString("u66"));
      }
      serverInfo = message;
      // The fourth server argument must be "true", compared without regard to case.
      String compliant = message.get(3);
      if (!"true".equalsIgnoreCase(compliant)) throw new UPCFormatException("Server incompatible");

      // Wait for the client metadata message.
      Log.debug("UPCClient", "doHandshake", "Waiting for " + MessageTypes.toString("u29") + "...");
      message = messageQ.remove(readTimeout);
      if (!"u29".equals(message.id)) {
        throw new UPCFormatException("Expecting "+ MessageTypes.toString("u29"));
      }
      clientId = message.get(0);

      // Wait for the client ready message.
      Log.debug("UPCClient", "doHandshake", "Waiting for " + MessageTypes.toString("u8") + "* and then " + MessageTypes.toString("u63") + "...");
      // Any number of attribute updates may come before the ready message. Any other id ends the
      // handshake with a format error.
      for (;;) {
        message = messageQ.remove(readTimeout);
        if ("u8".equals(message.id)) {
          clientAttr.addElement(message);
          continue;
        }
        if ("u63".equals(message.id)) break;
        throw new UPCFormatException("Expecting " + MessageTypes.toString("u63"));
      }

    } catch (TimeoutException e) {
      close();
      throw e;
    } catch (InterruptedException e) {
      close();
      throw new IOException("Closed");
    }
  }

  public void sendMessage(String id, Vector args) throws IOException {

    // For example, id "u4" with args ["x"] is sent as <U><M>u4</M><L><A>x</A></L></U> followed by
    // a NUL character, then flushed.
    out.write("<U><M>");
    out.write(id);
    out.write("</M><L>");
    for (int i = 0; i < args.size(); i++) {
      out.write("<A>");
      out.write((String)args.elementAt(i));
      out.write("</A>");
    }
    out.write("</L></U>\0");
    out.flush();
    Log.debug("UPCClient", "sendMessage", "Sent '" + MessageTypes.toString(id) + "' message");
  }

  public void addMessageListener(MessageListener listener) {

    if (listener == null) return;
    msgListeners.addElement(listener);
  }

  private void fireMessageReceived(Message message) {

    // Add it to the queue (consumed elsewhere).
    messageQ.add(message);

    // Pass the message on to all registered receivers.
    for (int i = 0; i < msgListeners.size(); i++) {
      ((MessageListener) msgListeners.elementAt(i)).messageReceived(message);
    }
  }

  private boolean parseStream() throws XmlPullParserException, IOException {
    boolean more = true;
    Message message;

    switch (parser.nextTag()) {
      case XmlPullParser.START_TAG: {
        String name = parser.getName();
        recvArgBuf.setSize(0);
        // Element names are compared without regard to case; other top-level elements are skipped
        // whole.
        if ("u".equalsIgnoreCase(name)) {
          message = parseMessage(recvArgBuf);
          fireMessageReceived(message);
          Log.debug("UPCClient", "parseStream", "Received message: " + message);
        } else {
          XMLTools.skip(parser);
        }
      }
      break;

      case XmlPullParser.END_DOCUMENT: {
        more = false;
      }
      break;

      case XmlPullParser.TEXT:
      case XmlPullParser.END_TAG:
      default: {
        // Do nothing.
      }
    }
    return more;
  }

  private Message parseMessage(Vector argBuf) throws XmlPullParserException, IOException {

    Message message = new Message();
    // Reads child elements until the closing tag. A later <m> overwrites an earlier one, and
    // without any <l> the args stay at Message's default.
    while (parser.nextTag() == XmlPullParser.START_TAG) {
      String name = parser.getName();
      if ("m".equalsIgnoreCase(name)) {
        message.id = XMLTools.getText(parser);
      } else if ("l".equalsIgnoreCase(name)) {
        message.args = parseArgs(argBuf);
      } else {
        XMLTools.skip(parser);
      }
    }
    return message;
  }

  private String[] parseArgs(Vector argBuf) throws XmlPullParserException, IOException {

    String[] args;
    // Each <a> text is appended to argBuf; other elements are skipped.
    while (parser.nextTag() == XmlPullParser.START_TAG) {
      if ("a".equalsIgnoreCase(parser.getName())) {
        argBuf.addElement(XMLTools.getText(parser));
      } else {
        XMLTools.skip(parser);
      }
    }
    args = new String[argBuf.size()];
    argBuf.copyInto(args);
    return args;
  }
}
