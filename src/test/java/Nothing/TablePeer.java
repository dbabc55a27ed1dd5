package Nothing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Test support: a second player at a table, so that the stand-in has a real opponent to relay
 * the game's moves to and from (the game under test is one client; this is the other person).
 * It speaks the wire as the client does (the 229 key, then every byte XORed with the key, one
 * cursor each way), logs in with a look, asks for the table mode (-1 [3]) and a game (61), joins a board
 * (8), and then sends and reads table packets ([b room][b board] first).
 */
final class TablePeer {
   private final Socket socket;
   private final InputStream in;
   private final OutputStream out;
   private byte[] key;
   private int inPos, outPos;
   private byte room, board;

   /** Connects to the stand-in on port and logs in as name. */
   TablePeer(int port, String name) throws IOException {
      socket = new Socket("127.0.0.1", port);
      socket.setSoTimeout(10000);
      in = socket.getInputStream();
      out = socket.getOutputStream();
      out.write(new byte[] {(byte) 229, 0, 0});
      out.flush();
      DataInputStream keyFrame = frame();
      byte[] k = new byte[keyFrame.readByte()];
      keyFrame.readFully(k);
      for (int i = 1; i < k.length; i++) {
         k[i] ^= k[i - 1];
      }
      key = k;
      send(4, utf(name + "\npw"));
      expect(-4);
      // the look a new player chooses at the creation (-35 [b n][n x s item])
      send(-35, new byte[] {4, 0, 1, 0, 3, 0, 5, 0, 7});
      expect(-35);
   }

   /** Asks for the table mode and game (61 op: 1 Caro, 5 Cờ tướng) and sits at the board. */
   void join(int game, int room, int board) throws IOException {
      send(-1, new byte[] {3});
      expect(-1);
      send(61, new byte[] {(byte) game});
      expect(61);
      this.room = (byte) room;
      this.board = (byte) board;
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      b.write(room);
      b.write(board);
      b.write(utf(""));
      send(8, b.toByteArray());
      expect(8);
   }

   /** A table packet: [b room][b board] then the bytes given. */
   void table(int type, byte[] rest) throws IOException {
      byte[] p = new byte[rest.length + 2];
      p[0] = room;
      p[1] = board;
      System.arraycopy(rest, 0, p, 2, rest.length);
      send(type, p);
   }

   /** Reads frames until one of the type comes, and returns its payload. */
   DataInputStream expect(int type) throws IOException {
      while (true) {
         int t = (byte) read();
         DataInputStream p = body();
         if (t == (byte) type) {
            return p;
         }
      }
   }

   void close() throws IOException {
      socket.close();
   }

   private void send(int type, byte[] payload) throws IOException {
      byte[] f = new byte[payload.length + 3];
      f[0] = (byte) type;
      f[1] = (byte) (payload.length >> 8);
      f[2] = (byte) payload.length;
      System.arraycopy(payload, 0, f, 3, payload.length);
      for (int i = 0; i < f.length; i++) {
         f[i] ^= key[outPos];
         outPos = (outPos + 1) % key.length;
      }
      out.write(f);
      out.flush();
   }

   private DataInputStream frame() throws IOException {
      read();
      return body();
   }

   private DataInputStream body() throws IOException {
      int len = (read() << 8) | read();
      byte[] p = new byte[len];
      for (int i = 0; i < len; i++) {
         p[i] = (byte) read();
      }
      return new DataInputStream(new ByteArrayInputStream(p));
   }

   private int read() throws IOException {
      int v = in.read();
      if (v < 0) {
         throw new IOException("the stand-in closed the connection");
      }
      if (key != null) {
         v = (v ^ key[inPos]) & 0xFF;
         inPos = (inPos + 1) % key.length;
      }
      return v;
   }

   private static byte[] utf(String s) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      new DataOutputStream(b).writeUTF(s);
      return b.toByteArray();
   }
}
