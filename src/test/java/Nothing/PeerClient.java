package Nothing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player on the stand-in for the world tests: a plain socket client speaking the game's
 * framing ([type][u16 length][payload], the 229 key exchange, then every byte XORed with the key
 * both ways). It keeps every packet the stand-in sends it, for the tests to wait for.
 */
final class PeerClient {
   final int id;
   private final Socket socket;
   private final OutputStream out;
   private final InputStream in;
   private byte[] key;
   private int inPos, outPos;
   private final List<Object[]> received = new ArrayList<Object[]>();

   /**
    * Connects to the stand-in, logs in as name (the stand-in makes the account), reads the id and
    * makes the character with the creation item look (1 or 2, category 50), item 3 and item 14 (a
    * category that a player's pages list, as the creation screen's choices do).
    */
   PeerClient(String name, final int look) throws Exception {
      socket = new Socket("127.0.0.1", GameHarness.port);
      out = socket.getOutputStream();
      in = socket.getInputStream();
      // A key request (type 229) with a zero length, sent in plain bytes because no key exists
      // yet.
      out.write(new byte[] {(byte) 229, 0, 0});
      int type = in.read();
      // The length is big-endian: bytes 1 and 44 give 300.
      int len = (in.read() << 8) | in.read();
      byte[] wire = new byte[len];
      new DataInputStream(in).readFully(wire);
      // The first payload byte is the key length. Each later key byte is its wire byte XORed with
      // the key byte before it. For example, wire 3,5,6,7 gives the key 5,3,4.
      key = new byte[wire[0]];
      for (int i = 0; i < key.length; i++) {
         key[i] = (byte) (wire[i + 1] ^ (i > 0 ? key[i - 1] : 0));
      }
      // The reply type travels unmasked. It is checked only after the key bytes are read, so the
      // stream has been fully drained.
      if ((byte) type != (byte) 229) {
         throw new IllegalStateException("no key from the stand-in");
      }
      // This thread is the only caller of read(), so inPos needs no lock. It ends when the socket
      // closes and read() throws.
      Thread reader = new Thread(new Runnable() {
         public void run() {
            try {
               while (true) {
                  // read() returns 0..255, so the type is stored as a byte; next() compares it the
                  // same way, so -4 matches 252.
                  int t = read();
                  int n = (read() << 8) | read();
                  byte[] p = new byte[n];
                  for (int i = 0; i < n; i++) {
                     p[i] = (byte) read();
                  }
                  // The list's monitor guards it for next(), and notifyAll wakes a next() that is
                  // waiting for a type.
                  synchronized (received) {
                     received.add(new Object[] {Byte.valueOf((byte) t), p});
                     received.notifyAll();
                  }
               }
            } catch (IOException closed) {
            }
         }
      });
      // As a daemon, a reader blocked on an open socket does not keep the test JVM alive.
      reader.setDaemon(true);
      reader.start();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      // Name and password are sent as one writeUTF string, separated by a newline.
      new DataOutputStream(b).writeUTF(name + "\npw");
      send(4, b.toByteArray());
      // The id is the first int of the -4 answer. If no answer arrives within 5 s, next() returns
      // null and this line throws.
      id = next(-4, 5000).readInt();
      // Character creation: a count of 3, then three item shorts.
      send(-35, o -> {
         o.writeByte(3);
         o.writeShort(look);
         o.writeShort(3);
         o.writeShort(14);
      });
      next(-35, 5000);
   }

   private int read() throws IOException {
      int v = in.read();
      if (v < 0) {
         throw new IOException("closed");
      }
      // The key repeats: with length 3 the positions run 0,1,2,0,1…
      v = (v ^ key[inPos++]) & 0xFF;
      inPos %= key.length;
      return v;
   }

   /**
    * Synchronized so that frames sent from different threads never interleave and outPos advances
    * in frame order.
    */
   synchronized void send(int type, byte[] payload) throws IOException {
      byte[] f = new byte[payload.length + 3];
      f[0] = (byte) type;
      // Only 16 bits of length are kept: 300 becomes 1, 44, and anything above 65535 loses its
      // high bits.
      f[1] = (byte) (payload.length >> 8);
      f[2] = (byte) payload.length;
      System.arraycopy(payload, 0, f, 3, payload.length);
      // The whole frame, type and length included, is masked, continuing from where the previous
      // frame left off.
      for (int i = 0; i < f.length; i++) {
         f[i] ^= key[outPos++];
         outPos %= key.length;
      }
      out.write(f);
      out.flush();
   }

   /** A payload writer: payload(out -> out.writeX(..)). */
   interface Fields {
      void write(DataOutputStream o) throws IOException;
   }

   void send(int type, Fields fields) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      fields.write(new DataOutputStream(b));
      send(type, b.toByteArray());
   }

   /** Enters area map at x, y as the client's sendMove does (50 [b map][b -1][s x][s y]). */
   void enter(final int map, final int x, final int y) throws Exception {
      send(50, o -> {
         o.writeByte(map);
         o.writeByte(-1);
         o.writeShort(x);
         o.writeShort(y);
      });
      next(50, 5000);
   }

   /** Waits for the next packet of the type and takes it (and the ones before it) off the list. */
   DataInputStream next(int type, long millis) throws Exception {
      long end = System.currentTimeMillis() + millis;
      synchronized (received) {
         while (true) {
            while (!received.isEmpty()) {
               // Packets of other types that come first are removed and lost, so one caller should
               // wait per client.
               Object[] p = received.remove(0);
               if (((Byte) p[0]).byteValue() == (byte) type) {
                  return new DataInputStream(new ByteArrayInputStream((byte[]) p[1]));
               }
            }
            // wait may return early, so the remaining time is recomputed on every pass.
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
               return null;
            }
            received.wait(left);
         }
      }
   }

   void close() throws IOException {
      // Closing the socket makes the reader thread's read throw, which ends that thread.
      socket.close();
   }
}
