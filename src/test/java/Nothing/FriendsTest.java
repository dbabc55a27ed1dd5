package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * J10 friends, between the game (this JVM's MIDlet) and another player on the same stand-in
 * server. The other player is a bare protocol client (the framing and XOR of ServerConnection):
 * one MIDlet runs per JVM.
 */
public class FriendsTest {
   /** The other player: logs in, sends requests and keeps what the server sends it. */
   static final class OtherPlayer {
      private final Socket socket;
      private final InputStream in;
      private final OutputStream out;
      private byte[] key;
      private int inPos, outPos;
      private final Vector packets = new Vector();
      final int id;

      OtherPlayer(String name) throws Exception {
         socket = new Socket("127.0.0.1", GameHarness.port);
         in = socket.getInputStream();
         out = socket.getOutputStream();
         // The key exchange in plain: 229 asks, 229 answers [n][n bytes], chained as PacketReader does.
         out.write(new byte[] {(byte) 229, 0, 0});
         out.flush();
         read();
         read();
         read();
         byte[] k = new byte[read()];
         for (int i = 0; i < k.length; i++) {
            k[i] = (byte) read();
            if (i > 0) {
               k[i] ^= k[i - 1];
            }
         }
         key = k;
         new Thread(this::readLoop).start();
         send(4, utf(name + "\npw"));
         id = new DataInputStream(new ByteArrayInputStream(await(-4))).readInt();
      }

      private int read() throws IOException {
         int v = in.read();
         if (v < 0) {
            throw new IOException("closed");
         }
         if (key != null) {
            v = (v ^ key[inPos++]) & 0xFF;
            inPos %= key.length;
         }
         return v;
      }

      private void readLoop() {
         try {
            while (true) {
               int type = (byte) read();
               byte[] p = new byte[(read() << 8) | read()];
               for (int i = 0; i < p.length; i++) {
                  p[i] = (byte) read();
               }
               synchronized (packets) {
                  packets.addElement(new Object[] {Integer.valueOf(type), p});
               }
            }
         } catch (IOException closed) {
         }
      }

      void send(int type, byte[] payload) throws IOException {
         byte[] f = new byte[payload.length + 3];
         f[0] = (byte) type;
         f[1] = (byte) (payload.length >> 8);
         f[2] = (byte) payload.length;
         System.arraycopy(payload, 0, f, 3, payload.length);
         for (int i = 0; i < f.length; i++) {
            f[i] ^= key[outPos++];
            outPos %= key.length;
         }
         out.write(f);
         out.flush();
      }

      /** The payload of the next packet of that type (earlier ones of other types are kept). */
      byte[] await(int type) throws Exception {
         long end = System.currentTimeMillis() + 10000;
         while (System.currentTimeMillis() < end) {
            synchronized (packets) {
               for (int i = 0; i < packets.size(); i++) {
                  Object[] p = (Object[]) packets.elementAt(i);
                  if (((Integer) p[0]).intValue() == type) {
                     packets.removeElementAt(i);
                     return (byte[]) p[1];
                  }
               }
            }
            Thread.sleep(50);
         }
         throw new AssertionError("the other player got no packet " + type);
      }

      void close() throws IOException {
         socket.close();
      }
   }

   static byte[] utf(String s) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      new DataOutputStream(b).writeUTF(s);
      return b.toByteArray();
   }

   static byte[] ints(int... values) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream d = new DataOutputStream(b);
      for (int v : values) {
         d.writeInt(v);
      }
      return b.toByteArray();
   }

   /** Opens a slot of the city map's slot menu: the Menu soft key, its first entry, the slot. */
   private static void openSlot(String slot) throws Exception {
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.menu);
      GameHarness.chooseSlot(slot);
   }

   /** Opens the chat screen (the Chat slot); it shows the newest tab. */
   private static void openChat() throws Exception {
      openSlot(Strings.chat);
      GameHarness.waitFor("the chat", () -> Game.currentScreen == ChatScreen.getInstance(), 5000);
      assertEquals(Strings.friend, ChatScreen.getInstance().findTab(ChatScreen.getInstance().tabIndex).title);
   }

   /** Opens the friend list (the Friend slot). */
   private static void openFriendList() throws Exception {
      openSlot(Strings.friend);
      GameHarness.waitFor("the friend list", () -> Game.currentScreen == FriendListScreen.getInstance() && Game.popup == null, 10000);
   }

   /**
    * A request from the other player shows as a chat tab with Accept and Refuse; Accept answers
    * both players and the list is fetched again: both lists show the other. A second request,
    * refused, reaches its sender as a refusal.
    */
   @Test
   public void friendRequestAcceptedAndRefused() throws Exception {
      GameHarness.login("h10friend", "pw");
      OtherPlayer other = new OtherPlayer("h10other");
      other.send(-21, ints(GameMidlet.player.id));
      GameHarness.waitFor("the request tab", () -> BaseScreen.unreadCount > 0, 10000);
      // The chat screen opens on the newest tab: Accept is its centre command, Refuse its right one.
      openChat();
      assertEquals(Strings.accept, ChatScreen.getInstance().centerCommand.label);
      assertEquals(Strings.disagree, ChatScreen.getInstance().rightCommand.label);
      GameHarness.press(GameHarness.FIRE);
      DataInputStream answer = new DataInputStream(new ByteArrayInputStream(other.await(-19)));
      assertEquals(GameMidlet.player.id, answer.readInt());
      answer.readUTF();
      assertTrue(answer.readBoolean());
      // Back to the city map through the chat's menu.
      GameHarness.waitFor("the notices", () -> Game.popup != null, 5000);
      while (Game.popup != null) {
         GameHarness.press(GameHarness.FIRE);
      }
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.back);
      GameHarness.waitFor("the city map", GameHarness::onCityMap, 5000);
      openFriendList();
      assertEquals(1, FriendListScreen.friends.size());
      assertEquals("h10other", ((Walker) FriendListScreen.friends.elementAt(0)).label);
      other.send(-18, new byte[0]);
      DataInputStream list = new DataInputStream(new ByteArrayInputStream(other.await(-81)));
      assertEquals(FriendListScreen.friendListKey, list.readUTF());
      // The list as FriendListScreen.loadFromBytes reads it: header, index, kind, subtype, count, units.
      list.readUTF();
      list.readInt();
      list.readByte();
      list.readByte();
      assertEquals(1, list.readShort());
      for (int n = list.readByte(); n > 0; n--) {
         list.readShort();
      }
      assertEquals(GameMidlet.player.id, list.readInt());
      list.readShort();
      assertEquals("h10friend", list.readUTF());
      other.close();

      OtherPlayer third = new OtherPlayer("h10third");
      third.send(-21, ints(GameMidlet.player.id));
      GameHarness.waitFor("the second request", () -> BaseScreen.unreadCount > 0, 10000);
      // The list's Close (right soft key) goes back to the city map, which opens the chat for the unread request.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the chat", () -> Game.currentScreen == ChatScreen.getInstance(), 5000);
      assertEquals(Strings.friend, ChatScreen.getInstance().findTab(ChatScreen.getInstance().tabIndex).title);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      answer = new DataInputStream(new ByteArrayInputStream(third.await(-19)));
      assertEquals(GameMidlet.player.id, answer.readInt());
      answer.readUTF();
      assertTrue(!answer.readBoolean());
      third.close();
   }
}
