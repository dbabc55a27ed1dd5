package Nothing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 7: ServerConnection against a loopback peer that speaks the client's framing
 * ([type][u16 length][payload]; the plain 229 hello, the key reply, then XOR with the key both ways).
 * Connector.open("socket://...") works outside the emulator: MicroEmulator's default ConnectorImpl
 * opens org.microemu.cldc.socket.Connection over a java.net.Socket.
 */
public class NetworkTest {
   /** Raw key bytes as sent; the client chains them into KEY. */
   private static final byte[] RAW_KEY = {0x5A, 0x0F, 0x33, 0x61};
   /**
    * The key the frames are XORed with, one byte per frame byte; each direction's position starts
    * at 0 on the first byte after the key reply.
    */
   private static final byte[] KEY = {0x5A, 0x55, 0x66, 0x07};

   private Peer peer;
   private boolean connectFailed;

   /**
    * A fresh peer and handler hooks for every test: the handler and the failure action are set
    * before connect so that the first bytes and any failure are already caught.
    */
   @Before
   public void connect() throws IOException {
      peer = new Peer();
      ServerConnection.getInstance().setHandler(MainMessageHandler.getInstance());
      MainMessageHandler.getInstance().connectFailedAction = new Action() {
         public void run() {
            connectFailed = true;
         }
      };
      // The peer's port is free because it was bound to port 0; accept below waits for this
      // connection for at most five seconds.
      ServerConnection.getInstance().connect("socket://127.0.0.1:" + peer.server.getLocalPort());
      peer.accept();
   }

   @After
   public void close() throws Exception {
      ServerConnection.getInstance().close();
      // Clears the state listener so the next test starts with none, as the farm test checks what
      // a state packet installs.
      MainMessageHandler.getInstance().currentHandler = null;
      peer.close();
      // lets the old send loop see the closed connection before the next test connects
      Thread.sleep(50);
   }

   @Test
   public void keyExchangeSwitchesTheStreamToTheKey() throws Exception {
      // The hello goes out plain: type 229, written as the signed byte 0xE5, with a length of 0
      // and no payload.
      assertArrayEquals(new byte[] {(byte) 0xE5, 0, 0}, peer.readRaw(3));
      RequestSender.getInstance().requestScreen(9);
      Thread.sleep(200);
      // The request made before the key stays unsent; 200 ms gives it time to leave if it were
      // going to.
      assertEquals("nothing leaves before the key", 0, peer.in.available());

      peer.sendKey();
      // type -1, length 1, payload 9, each XORed with the next key byte
      byte[] expected = {(byte) (-1 ^ KEY[0]), (byte) (0 ^ KEY[1]), (byte) (1 ^ KEY[2]), (byte) (9 ^ KEY[3])};
      assertArrayEquals(expected, peer.readRaw(4));
      assertTrue(ServerConnection.getInstance().encrypted);
      assertArrayEquals(KEY, ServerConnection.getInstance().key);
      assertFalse(connectFailed);
   }

   @Test
   public void framedPacketArrivesAsWritten() throws Exception {
      peer.handshake();
      RequestSender.getInstance().sendMessage(7, "hi there");

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream expected = new DataOutputStream(bytes);
      expected.writeInt(7);
      expected.writeUTF("hi there");
      // sendMessage's frame type is -6; readFrame returns the type as a signed byte, so it
      // compares equal to -6.
      assertEquals(-6, peer.readFrame());
      assertArrayEquals(bytes.toByteArray(), peer.payload);
   }

   @Test
   public void replyReachesTheListenerTheStatePacketInstalled() throws Exception {
      peer.handshake();
      DataDownloadHandler.register(); // the listener a login installs
      peer.sendFrame(-1, new byte[] {10}); // state 10: the farm

      assertEquals("the farm asks for its versions", 51, peer.readFrame());
      assertTrue(MainMessageHandler.getInstance().currentHandler instanceof FarmMessageHandler);
      // no avatar images, image table version 1, tree table version 1: none is cached yet
      peer.sendFrame(51, new byte[] {0, 0, 0, 0, 1, 0, 0, 0, 1});
      assertEquals("the farm listener asks for the image table", 55, peer.readFrame());
   }

   /** The stand-in end of the connection, with its own key cursor in each direction. */
   private static final class Peer {
      final ServerSocket server;
      Socket socket;
      DataInputStream in;
      DataOutputStream out;
      byte[] payload;
      /**
       * Separate positions because each direction counts its own bytes from the start of the key.
       */
      private int readPos;
      private int writePos;

      Peer() throws IOException {
         // Port 0 takes any free port; backlog 1 queues the client's one connection until accept
         // runs.
         server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
         // A timeout so that a client that never connects fails the test instead of hanging it.
         server.setSoTimeout(5000);
      }

      void accept() throws IOException {
         socket = server.accept();
         // Reads also time out, so a frame that never arrives fails after five seconds.
         socket.setSoTimeout(5000);
         in = new DataInputStream(socket.getInputStream());
         out = new DataOutputStream(socket.getOutputStream());
      }

      /**
       * Reads bytes as they are, with no decoding, so the position is not advanced; the plain
       * hello must not use up key bytes.
       */
      byte[] readRaw(int n) throws IOException {
         byte[] b = new byte[n];
         in.readFully(b);
         return b;
      }

      void sendKey() throws IOException {
         out.writeByte(229);
         // The payload is one count byte followed by the key bytes, so for four key bytes the
         // length is 5.
         out.writeShort(1 + RAW_KEY.length);
         out.writeByte(RAW_KEY.length);
         out.write(RAW_KEY);
         out.flush();
      }

      void handshake() throws Exception {
         assertArrayEquals(new byte[] {(byte) 0xE5, 0, 0}, readRaw(3));
         sendKey();
      }

      private byte decode(byte b) {
         return (byte) (b ^ KEY[readPos++ % KEY.length]);
      }

      /** Reads one client frame, leaves its payload in payload and returns its type. */
      int readFrame() throws IOException {
         byte type = decode(in.readByte());
         // Big-endian: the high byte is decoded before the low one, so the key position advances
         // in stream order.
         int length = (decode(in.readByte()) & 255) << 8 | decode(in.readByte()) & 255;
         payload = readRaw(length);
         for (int i = 0; i < length; i++) {
            // The payload carries on from the header's key position: for a 1-byte payload, the
            // type, length and payload take key bytes 0 to 3.
            payload[i] = (byte) (payload[i] ^ KEY[readPos++ % KEY.length]);
         }
         return type;
      }

      void sendFrame(int type, byte[] data) throws IOException {
         byte[] frame = new byte[3 + data.length];
         frame[0] = (byte) type;
         // The data length goes big-endian into two bytes, the same framing the client reads.
         frame[1] = (byte) (data.length >> 8);
         frame[2] = (byte) data.length;
         System.arraycopy(data, 0, frame, 3, data.length);
         for (int i = 0; i < frame.length; i++) {
            // The type and the length are XORed too, not only the data.
            frame[i] = (byte) (frame[i] ^ KEY[writePos++ % KEY.length]);
         }
         out.write(frame);
         out.flush();
      }

      void close() throws IOException {
         if (socket != null) {
            socket.close();
         }
         server.close();
      }
   }
}
