package Nothing;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * Test support for CaroTest and CoTuongTest: a board game played as a user plays it, from the
 * world's game cell action (CityMapScreen.onChooseAction, what cells 74/75 call) through the room
 * and board lists to the table, started against a second player (TablePeer) whose moves the
 * stand-in relays. Each test class runs in a JVM of its own, so each logs in once.
 */
abstract class BoardGameTables {
   /**
    * The board-list cursor position to join; Down steps mode until it equals this.
    */
   private static final int BOARD = 3;

   /** Logs in, opens the game's room list from the cell action, joins board BOARD, seats the peer. */
   static TablePeer seat(String name, int cellAction, int game, Class<?> screen) throws Exception {
      GameHarness.login(name, "pw");
      CityMapScreen.getInstance().onChooseAction(cellAction);
      GameHarness.waitFor("the room list", () -> Game.currentScreen == RoomListScreen.getInstance() && Game.popup == null, 8000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the board list", () -> Game.currentScreen == BoardListScreen.getInstance() && Game.popup == null, 8000);
      while (BoardListScreen.getInstance().mode != BOARD) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the table", () -> screen.isInstance(Game.currentScreen) && Game.popup == null, 8000);
      BattleScreen table = (BattleScreen) Game.currentScreen;
      // The peer's name is the player's name plus "peer", which is how peerId finds its unit.
      TablePeer peer = new TablePeer(name + "peer");
      peer.join(game, BattleScreen.roomNumber, BattleScreen.boardNumber);
      peer.table(16, new byte[] {1});
      // isHidden on the peer's unit marks it ready in the other seat.
      GameHarness.waitFor("the peer ready in the other seat", () -> BattleScreen.findUnit(peerId(name)).isHidden, 8000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      // The right soft key starts the game, and the first turn is the player's own: pendingId is
      // the player's id.
      GameHarness.waitFor("the game start", () -> BattleScreen.playing && table.pendingId == GameMidlet.player.id, 8000);
      // The peer reads its start message here, so later expect calls read moves.
      peer.expect(20);
      return peer;
   }

   /**
    * A key press and release that the game loop sees in frames of their own (the board moves its
    * cursor one cell per frame that finds the key down), however slow the loop runs.
    */
   static void key(int code) throws Exception {
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      int frame = Game.frameCount;
      display.keyPressed(code);
      // Waiting for more than one frame past the press guarantees one whole frame ran with the key
      // down. For example, pressed at frame 10, the wait lasts until frame 12.
      GameHarness.waitFor("a frame with the key down", () -> Game.frameCount > frame + 1, 2000);
      int down = Game.frameCount;
      display.keyReleased(code);
      GameHarness.waitFor("a frame with the key up", () -> Game.frameCount > down + 1, 2000);
   }

   static int peerId(String name) {
      for (int i = 0; i < BattleScreen.units.size(); i++) {
         Unit u = (Unit) BattleScreen.units.elementAt(i);
         if ((name + "peer").equals(u.label)) {
            return u.id;
         }
      }
      // -1 when no unit carries the peer's name.
      return -1;
   }

   /**
    * The declaring class is given explicitly, so superclass fields and statics (owner null) can be
    * read.
    */
   static Object field(Object owner, Class<?> type, String name) throws Exception {
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   static String banner() throws Exception {
      MessageBubble b = (MessageBubble) field(null, BattleScreen.class, "banner");
      // The banner's first line, or null while no banner shows.
      return b == null ? null : b.lines[0];
   }

   /** The relayed move the peer reads: [RB][i mover][b x][b y]. */
   static int[] relayed(TablePeer peer, int type) throws Exception {
      DataInputStream p = peer.expect(type);
      // The leading short is skipped; only mover, x and y are returned.
      p.readShort();
      return new int[] {p.readInt(), p.readByte(), p.readByte()};
   }

   /** After a win: the winner's message, then the result overlay; OK returns to the table. */
   static void assertWonBy(String name) throws Exception {
      GameHarness.waitFor("the win message", () -> (name + ": " + Strings.won).equals(GameHarness.popupText()), 8000);
      GameHarness.waitFor("the results", () -> InfoOverlay.getInstance().visible, 8000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the table again", () -> !BattleScreen.playing && Game.popup == null, 8000);
      assertTrue("the results show", Game.overlay.visible);
      GameHarness.press(GameHarness.RIGHT_SOFT);
   }

}
