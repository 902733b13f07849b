/*
 * Tests the UPCClient handshake. Against a UnionServer, the client gets client id 1 and a u66
 * server-info message, is connected, and is not connected after close. A one-connection
 * ServerSocket on loopback sends an exact reply instead: either one the client refuses with
 * UPCFormatException, or nothing, which must end in TimeoutException. That socket is closed after
 * each test.
 */
package com.belravan.protocol.union;

import com.belravan.io.TimeoutException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import stub.UnionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UPCClientTest {
  private ServerSocket fake;

  @After
  public void closeFake() throws IOException {
    if (fake != null) fake.close();
  }

  /** A server that accepts one client, writes reply and then keeps the connection silent. */
  private int fakeServer(final String reply) throws IOException {
    // Port 0 takes any free port and a backlog of 1 allows one pending client; the chosen port is
    // returned for the client to connect to.
    fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    new Thread() {
      public void run() {
        try {
          // The accepted socket is not closed here, so the connection stays open after the reply
          // is written.
          Socket socket = fake.accept();
          OutputStream out = socket.getOutputStream();
          out.write(reply.getBytes("UTF-8"));
          out.flush();
        } catch (IOException e) {
        }
      }
    }.start();
    return fake.getLocalPort();
  }

  @Test
  public void handshakeWithTheServer() throws Exception {
    UnionServer server = new UnionServer(0, System.out);
    new Thread(server).start();
    try {
      UPCClient client = new UPCClient("localhost", server.getPort(), 2000);
      assertEquals("1", client.getClientId());
      assertEquals("u66", client.getServerInfo().id);
      assertTrue(client.isConnected());
      client.close();
      assertFalse(client.isConnected());
    } finally {
      server.close();
    }
  }

  @Test(expected = UPCFormatException.class)
  public void incompatibleServerIsRefused() throws Exception {
    // A whole u66 message ending in a NUL is sent, so the failure must come from checking its
    // content, not from waiting.
    new UPCClient("localhost", fakeServer("<U><M>u66</M><L><A>S</A><A>1</A><A>1</A><A>false</A></L></U>\0"), 2000);
  }

  @Test
  public void silentServerTimesOut() throws Exception {
    long start = System.currentTimeMillis();
    try {
      // An empty reply writes nothing, so the client can only wait out its 300 ms timeout.
      new UPCClient("localhost", fakeServer(""), 300);
      fail();
    } catch (TimeoutException e) {
      long took = System.currentTimeMillis() - start;
      // The wait must last at least the 300 ms timeout and end well before 3000 ms.
      assertTrue("took " + took, took >= 300 && took < 3000);
    }
  }
}
