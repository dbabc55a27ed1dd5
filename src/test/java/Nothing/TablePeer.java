package Nothing;

import java.io.DataInputStream;

/**
 * Test support: a second player at a table, so that the stand-in has a real opponent to relay
 * the game's moves to and from (the game under test is one client; this is the other person).
 * On a PeerClient (the wire, the login and the look), it asks for the table mode (-1 [3]) and a
 * game (61), joins a board (8), and then sends and reads table packets ([b room][b board] first).
 */
final class TablePeer {
   private final PeerClient peer;
   /**
    * Set by join and sent first in every table packet. It is not final, so TableTest sets board by
    * reflection to address another board.
    */
   private byte room, board;

   /** Connects to the stand-in and logs in as name. */
   TablePeer(String name) throws Exception {
      peer = new PeerClient(name, 1);
   }

   /** Asks for the table mode and game (61 op: 1 Caro, 5 Cờ tướng) and sits at the board. */
   void join(final int game, final int room, final int board) throws Exception {
      peer.send(-1, new byte[] {3});
      expect(-1);
      peer.send(61, new byte[] {(byte) game});
      expect(61);
      this.room = (byte) room;
      this.board = (byte) board;
      peer.send(8, o -> {
         o.writeByte(room);
         o.writeByte(board);
         // An empty password for the board.
         o.writeUTF("");
      });
      expect(8);
   }

   /** A table packet: [b room][b board] then the bytes given. */
   void table(int type, final byte[] rest) throws Exception {
      peer.send(type, o -> {
         o.writeByte(room);
         o.writeByte(board);
         o.write(rest);
      });
   }

   /** Waits for the next packet of the type (the ones before it are dropped), and returns its payload. */
   DataInputStream expect(int type) throws Exception {
      // A missing packet fails here, instead of returning null to the caller.
      DataInputStream p = peer.next(type, 10000);
      if (p == null) {
         throw new AssertionError("the table peer got no packet " + type);
      }
      return p;
   }

   void close() throws Exception {
      peer.close();
   }
}
