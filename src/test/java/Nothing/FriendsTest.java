package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * J10 friends, between the game (this JVM's MIDlet) and other players on the same stand-in
 * server: PeerClient, a bare protocol client (one MIDlet runs per JVM).
 */
public class FriendsTest {
   /**
    * These are the bytes of DataOutputStream.writeUTF, a 2-byte length and then the characters:
    * "ab" gives 00 02 61 62.
    */
   static byte[] utf(String s) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      new DataOutputStream(b).writeUTF(s);
      return b.toByteArray();
   }

   /**
    * Each value becomes 4 big-endian bytes: ints(5) gives 00 00 00 05.
    */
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
      // The newest tab has to be the friend tab, or the commands checked next would belong to
      // another tab.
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
      PeerClient other = new PeerClient("h10other", 1);
      // The request carries only the id of the player it is for.
      other.send(-21, ints(GameMidlet.player.id));
      GameHarness.waitFor("the request tab", () -> BaseScreen.unreadCount > 0, 10000);
      // The chat screen opens on the newest tab: Accept is its centre command, Refuse its right one.
      openChat();
      assertEquals(Strings.accept, ChatScreen.getInstance().centerCommand.label);
      assertEquals(Strings.disagree, ChatScreen.getInstance().rightCommand.label);
      GameHarness.press(GameHarness.FIRE);
      // The answer starts with the id of the player who answered, then a string, then the accepted
      // flag.
      DataInputStream answer = other.next(-19, 10000);
      assertEquals(GameMidlet.player.id, answer.readInt());
      answer.readUTF();
      assertTrue(answer.readBoolean());
      // Back to the city map through the chat's menu.
      GameHarness.waitFor("the notices", () -> Game.popup != null, 5000);
      // Each Fire closes one popup, and several may be stacked, so the loop runs until none is
      // left.
      while (Game.popup != null) {
         GameHarness.press(GameHarness.FIRE);
      }
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.back);
      GameHarness.waitFor("the city map", GameHarness::onCityMap, 5000);
      openFriendList();
      assertEquals(1, FriendListScreen.friends.size());
      assertEquals("h10other", ((Walker) FriendListScreen.friends.elementAt(0)).label);
      // The peer's own list must hold this player as well, which shows that the acceptance reached
      // both sides.
      other.send(-18, new byte[0]);
      DataInputStream list = other.next(-81, 10000);
      assertEquals(FriendListScreen.friendListKey, list.readUTF());
      // The list as FriendListScreen.loadFromBytes reads it: header, index, kind, subtype, count, units.
      list.readUTF();
      list.readInt();
      list.readByte();
      list.readByte();
      assertEquals(1, list.readShort());
      // A count byte is followed by that many shorts, all skipped here.
      for (int n = list.readByte(); n > 0; n--) {
         list.readShort();
      }
      // The one unit follows: the friend's id, a short, then the name.
      assertEquals(GameMidlet.player.id, list.readInt());
      list.readShort();
      assertEquals("h10friend", list.readUTF());
      // The first peer is closed, so the only unread request left is the third player's.
      other.close();

      PeerClient third = new PeerClient("h10third", 1);
      third.send(-21, ints(GameMidlet.player.id));
      GameHarness.waitFor("the second request", () -> BaseScreen.unreadCount > 0, 10000);
      // The list's Close (right soft key) goes back to the city map, which opens the chat for the unread request.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the chat", () -> Game.currentScreen == ChatScreen.getInstance(), 5000);
      assertEquals(Strings.friend, ChatScreen.getInstance().findTab(ChatScreen.getInstance().tabIndex).title);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      answer = third.next(-19, 10000);
      assertEquals(GameMidlet.player.id, answer.readInt());
      answer.readUTF();
      // Refuse sends the same answer as Accept, with the flag false.
      assertTrue(!answer.readBoolean());
      third.close();
   }
}
