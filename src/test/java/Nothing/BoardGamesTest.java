package Nothing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * J17 Caro and J18 Cờ tướng, played as a user plays them: from the world's game cell action
 * (CityMapScreen.onChooseAction, what cells 74/75 call) through the room and board lists to the
 * table, started against a second player (TablePeer) whose moves the stand-in relays, to the win
 * the screen's own rules find, sent to the stand-in and answered with the result; and the Caro
 * rules that win rests on (the Cờ tướng rules are in CoTuongRulesTest).
 */
public class BoardGamesTest {
   private static final int BOARD = 3;

   /** Logs in, opens the game's room list from the cell action, joins board BOARD, seats the peer. */
   private static TablePeer seat(String name, int cellAction, int game, Class<?> screen) throws Exception {
      GameHarness.login(name, "pw");
      CityMapScreen.getInstance().onChooseAction(cellAction);
      GameHarness.waitFor("the room list", () -> Game.currentScreen == RoomListScreen.getInstance() && Game.popup == null, 8000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the board list", () -> Game.currentScreen == ItemListScreen.getInstance() && Game.popup == null, 8000);
      while (ItemListScreen.getInstance().mode != BOARD) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the table", () -> screen.isInstance(Game.currentScreen) && Game.popup == null, 8000);
      BattleScreen table = (BattleScreen) Game.currentScreen;
      TablePeer peer = new TablePeer(GameHarness.port, name + "peer");
      peer.join(game, BattleScreen.wins, BattleScreen.losses);
      peer.table(16, new byte[] {1});
      GameHarness.waitFor("the peer ready in the other seat", () -> BattleScreen.findUnit(peerId(name)).isHidden, 8000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the game start", () -> BattleScreen.replaying && table.pendingId == GameMidlet.player.id, 8000);
      peer.expect(20);
      return peer;
   }

   private static int peerId(String name) {
      for (int i = 0; i < BattleScreen.units.size(); i++) {
         Unit u = (Unit) BattleScreen.units.elementAt(i);
         if ((name + "peer").equals(u.label)) {
            return u.id;
         }
      }
      return -1;
   }

   private static Object field(Object owner, Class<?> type, String name) throws Exception {
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   private static String banner() throws Exception {
      MessageBubble b = (MessageBubble) field(null, BattleScreen.class, "banner");
      return b == null ? null : b.lines[0];
   }

   /** The relayed move the peer reads: [RB][i mover][b x][b y]. */
   private static int[] relayed(TablePeer peer, int type) throws Exception {
      DataInputStream p = peer.expect(type);
      p.readShort();
      return new int[] {p.readInt(), p.readByte(), p.readByte()};
   }

   /** After a win: the winner's message, then the result overlay; OK returns to the table. */
   private static void assertWonBy(String name) throws Exception {
      GameHarness.waitFor("the win message", () -> (name + ": " + Strings.won).equals(GameHarness.popupText()), 8000);
      GameHarness.waitFor("the results", () -> InfoOverlay.getInstance().visible, 8000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the table again", () -> !BattleScreen.replaying && Game.popup == null, 8000);
      assertTrue("the results show", Game.overlay.visible);
      GameHarness.press(GameHarness.RIGHT_SOFT);
   }

   @Test
   public void caroIsWonByFiveInARow() throws Exception {
      TablePeer peer = seat("h15caro", 2, 1, GameBoardScreen.class);
      GameBoardScreen screen = GameBoardScreen.instance;
      int me = GameMidlet.player.id, other = peerId("h15caro");
      int[][] board = (int[][]) field(screen, GameBoardScreen.class, "board");
      for (int i = 0; i < 5; i++) {
         // my stone at the cursor (10 + i, 10) with the Fire soft key
         GameHarness.press(GameHarness.RIGHT_SOFT);
         if (i == 4) {
            break;
         }
         assertArrayEquals(new int[] {me, 10 + i, 10}, relayed(peer, 21));
         GameHarness.waitFor("the peer's turn", () -> screen.pendingId != me, 5000);
         assertNull("no Fire out of turn", screen.rightCommand);
         // the peer's stone just below; the cursor follows it
         peer.table(21, new byte[] {(byte) (10 + i), 11});
         final int col = 10 + i;
         GameHarness.waitFor("the peer's stone", () -> board[col][11] == other && screen.pendingId == me, 5000);
         relayed(peer, 21);
         // Fire on the peer's stone is refused: nothing goes out, the turn stays mine
         GameHarness.press(GameHarness.RIGHT_SOFT);
         assertEquals(me, screen.pendingId);
         GameHarness.press(GameHarness.UP);
         GameHarness.press(GameHarness.RIGHT);
      }
      assertArrayEquals("the winning stone goes out with the line (22)", new int[] {me, 14, 10}, relayed(peer, 22));
      assertWonBy("h15caro");
      peer.close();
   }

   @Test
   public void coTuongRefusesAnIllegalMoveAndEndsInCheckmate() throws Exception {
      TablePeer peer = seat("h15chess", 3, 5, WorldScreen.class);
      WorldScreen screen = WorldScreen.getInstance();
      int me = GameMidlet.player.id;
      // the chariot in the corner (0,9), then a diagonal step: refused
      GameHarness.press(GameHarness.FIRE);
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.UP);
      GameHarness.press(GameHarness.FIRE);
      assertEquals(Strings.illegalMoveSound, banner());
      // the double cannon mate, the peer moving its edge soldiers in between
      int[][] keys = {
            {GameHarness.UP, GameHarness.FIRE, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.FIRE},
            {GameHarness.FIRE, GameHarness.UP, GameHarness.UP, GameHarness.UP, GameHarness.UP, GameHarness.FIRE},
            {GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN,
                  GameHarness.DOWN, GameHarness.FIRE, GameHarness.UP, GameHarness.UP, GameHarness.UP, GameHarness.FIRE},
            {GameHarness.FIRE, GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT, GameHarness.FIRE}};
      // {file, rank} from and to, as the player sees the board (files from the left, ranks from the top)
      int[][] mine = {{1, 7, 4, 7}, {4, 7, 4, 3}, {7, 7, 7, 4}, {7, 4, 4, 4}};
      int[][] peers = {{0, 3, 0, 4}, {8, 3, 8, 4}, {0, 4, 0, 5}};
      BoardView view = (BoardView) field(null, WorldScreen.class, "board");
      GameMap map = (GameMap) field(view, BoardView.class, "gameMap");
      for (int m = 0; m < 4; m++) {
         for (int k = 0; k < keys[m].length; k++) {
            GameHarness.press(keys[m][k]);
         }
         if (m == 3) {
            assertEquals("check is found", Strings.checkSound, banner());
         }
         GameHarness.press(GameHarness.RIGHT_SOFT);
         int[] sent = relayed(peer, m == 3 ? 22 : 21);
         assertArrayEquals(new int[] {me, (byte) sq(mine[m][0], mine[m][1]), (byte) sq(mine[m][2], mine[m][3])}, sent);
         if (m == 3) {
            break;
         }
         // a person answers once the move has slid into place and the board waits
         GameHarness.waitFor("my move on the board", () -> view.state == 2 && !moving(view)
               && ((Integer) field(view, BoardView.class, "pendingAction")).intValue() == -999, 5000);
         peer.table(21, new byte[] {(byte) sq(peers[m][0], peers[m][1]), (byte) sq(peers[m][2], peers[m][3])});
         final int to = sq(peers[m][2], peers[m][3]);
         GameHarness.waitFor("the peer's move on the board", () -> map.squares[to] == GameMap.sideTag(1) + 7 && screen.pendingId == me
               && !moving(view) && view.state == 1, 5000);
         relayed(peer, 21);
      }
      assertTrue("checkmate is found", map.isMated());
      assertWonBy("h15chess");
      peer.close();
   }

   private static final int ME = 1501, OTHER = 1502;
   private static GameBoardScreen rules;

   /**
    * Caro's five in a row as GameBoardScreen finds it (its own check, run on every stone a packet
    * places), on a board of its own: clears it (a new match), plays the stones in order, and
    * returns the win line it draws and sends.
    */
   private static int[] play(int[][] stones) throws Exception {
      if (rules == null) {
         GameHarness.start();
         rules = new GameBoardScreen();
      }
      boolean wasReplaying = BattleScreen.replaying;
      rules.refreshSlots(ME, 30);
      for (int i = 0; i < stones.length; i++) {
         rules.onPacket(stones[i][2] == 0 ? ME : OTHER, (byte) stones[i][0], (byte) stones[i][1], OTHER);
      }
      BattleScreen.replaying = wasReplaying;
      return new int[] {win("winStartCol"), win("winStartRow"), win("winDirCol"), win("winDirRow")};
   }

   private static int win(String name) throws Exception {
      return ((Integer) field(rules, GameBoardScreen.class, name)).intValue();
   }

   private static final int[] NO_WIN = {-1, -1, -1, -1};

   @Test
   public void fiveInARowWinsInEachDirection() throws Exception {
      assertArrayEquals("row", new int[] {3, 10, 1, 0},
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {6, 10, 0}, {7, 10, 0}, {5, 10, 0}}));
      assertArrayEquals("column", new int[] {10, 3, 0, 1},
            play(new int[][] {{10, 3, 0}, {10, 4, 0}, {10, 5, 0}, {10, 6, 0}, {10, 7, 0}}));
      // the diagonal's line starts at its far stone and steps back
      assertArrayEquals("diagonal", new int[] {7, 7, -1, -1},
            play(new int[][] {{3, 3, 0}, {4, 4, 0}, {5, 5, 0}, {6, 6, 0}, {7, 7, 0}}));
      assertArrayEquals("anti-diagonal", new int[] {7, 3, -1, 1},
            play(new int[][] {{3, 7, 0}, {4, 6, 0}, {5, 5, 0}, {6, 4, 0}, {7, 3, 0}}));
      assertArrayEquals("at the board's edge", new int[] {0, 19, 1, 0},
            play(new int[][] {{0, 19, 0}, {1, 19, 0}, {2, 19, 0}, {3, 19, 0}, {4, 19, 0}}));
      assertArrayEquals("the other player's five", new int[] {2, 0, 0, 1},
            play(new int[][] {{2, 0, 1}, {2, 1, 1}, {2, 2, 1}, {2, 3, 1}, {2, 4, 1}}));
   }

   @Test
   public void fourSixOrTwiceBlockedFiveDoNotWin() throws Exception {
      assertArrayEquals("four", NO_WIN,
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {6, 10, 0}}));
      assertArrayEquals("six", NO_WIN,
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {7, 10, 0}, {8, 10, 0}, {6, 10, 0}}));
      assertArrayEquals("five blocked at both ends", NO_WIN,
            play(new int[][] {{2, 10, 1}, {8, 10, 1}, {3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {6, 10, 0}, {7, 10, 0}}));
      assertArrayEquals("five blocked at one end", new int[] {3, 10, 1, 0},
            play(new int[][] {{2, 10, 1}, {3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {6, 10, 0}, {7, 10, 0}}));
      assertArrayEquals("five of mixed stones", NO_WIN,
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {5, 10, 1}, {6, 10, 0}, {7, 10, 0}}));
   }

   private static boolean moving(BoardView view) throws Exception {
      return ((Boolean) field(view, BoardView.class, "moving")).booleanValue();
   }

   private static int sq(int file, int rank) {
      return GameMap.coordXY(file + 3, rank + 3);
   }
}
