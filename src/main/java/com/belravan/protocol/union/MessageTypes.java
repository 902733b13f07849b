/*
 * Maps message ids to readable names for logs and error texts.
 */
package com.belravan.protocol.union;

import java.util.Hashtable;

public class MessageTypes {

  /*----- Private Fields -----*/
  private static final Hashtable names;

  /*----- Static Initializer -----*/
  static {
    names = new Hashtable();
    names.put("u65", "CLIENT_HELLO");
    names.put("u24", "CREATE_ROOM");
    names.put("u4", "JOIN_ROOM");
    names.put("u1", "SEND_MESSAGE_TO_ROOMS");
    names.put("u3", "SET_CLIENT_ATTR");
    names.put("u66", "SERVER_HELLO");
    names.put("u63", "CLIENT_READY");
    names.put("u29", "CLIENT_METADATA");
    names.put("u8", "CLIENT_ATTR_UPDATE");
    names.put("u72", "JOIN_ROOM_RESULT");
    names.put("u32", "CREATE_ROOM_RESULT");
    names.put("u73", "SET_CLIENT_ATTR_RESULT");
  }

  /*----- Public Static Methods -----*/
  public static String toString(String id) {

    // For example, "u4" gives "JOIN_ROOM", while an id with no entry is returned as is.
    String name = (String) names.get(id);
    if (name == null) name = id;
    return name;
  }
}
