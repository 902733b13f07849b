/*
 * Runs UnionDrawClient against a fresh UnionServer for each test, with the server's log collected
 * in an Output. The printed log lines show that moves, paths and attributes arrive in room
 * test.room.dp. The tests also check that creating and joining a room again is accepted, and that
 * setting an attribute in a room not joined fails with UPCStatusException. Finally, a send whose
 * room setup was refused once must work on the next send.
 */
package com.belravan.voyeurism;

import com.belravan.Output;
import com.belravan.protocol.union.UPCException;
import com.belravan.protocol.union.UPCStatusException;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.UnionServer;

import static org.junit.Assert.fail;

public class UnionDrawClientTest {
  private final Output union = new Output();
  private UnionServer server;
  private UnionDrawClient client;

  @Before
  public void startServer() throws Exception {
    server = new UnionServer(0, union.stream);
    new Thread(server).start();
    // This is the server's first connection, so the log names it client 1.
    client = new UnionDrawClient("localhost", server.getPort(), 2000);
  }

  @After
  public void stopServer() throws Exception {
    client.close();
    server.close();
  }

  @Test
  public void firstMoveAndPathArriveWithTheirCoordinates() throws Exception {
    client.moveTo("test.room.dp", 99, 199);
    client.path("test.room.dp", "1,2,3,4");
    // The expected text stops before the colour, so the check holds for whichever colour is
    // current.
    union.waitFor("test.room.dp: client 1 sends MOVE 99,199 (color ");
    union.waitFor("test.room.dp: client 1 sends PATH 1,2,3,4 (color ");
  }

  @Test
  public void attributeBeforeAnyStrokeConnects() throws Exception {
    // No move or path is sent first, yet setAttribute alone must reach the server's log.
    client.setAttribute("test.room.dp", "thickness", "8");
    union.waitFor("test.room.dp: client 1 sets thickness 8");
  }

  @Test
  public void roomCreatedAndJoinedAgainIsAccepted() throws Exception {
    client.createRoom("test.room.dp");
    client.createRoom("test.room.dp");
    client.joinRoom("test.room.dp");
  }

  @Test(expected = UPCStatusException.class)
  public void attributeInARoomNotJoinedFails() throws Exception {
    // This client never created or joined other.room, and the server's refusal must come back as
    // UPCStatusException.
    client.setAttribute("other.room", "color", "red");
  }

  @Test
  public void setupRefusedOnceIsDoneAgainOnTheNextSend() throws Exception {
    // The client from startServer stays connected, so this one is the server's client 2. Only this
    // replacement is closed in stopServer.
    client = new UnionDrawClient("localhost", server.getPort(), 2000) {
      private boolean refused;

      public synchronized void createRoom(String roomId) throws IOException, UPCException {
        if (!refused) {
          refused = true;
          // Only the first createRoom throws, so the first moveTo must fail with this status and
          // the second may succeed.
          throw new UPCStatusException("PERMISSION_DENIED");
        }
        super.createRoom(roomId);
      }
    };
    try {
      client.moveTo("test.room.dp", 1, 2);
      fail();
    } catch (UPCStatusException e) {
    }
    client.moveTo("test.room.dp", 3, 4);
    // The second move must reach the server as client 2's MOVE 3,4 even though the first setup
    // failed.
    union.waitFor("test.room.dp: client 2 sends MOVE 3,4 (color ");
  }
}
