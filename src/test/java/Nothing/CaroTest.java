package Nothing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import Nothing.main.GameMidlet;

/**
 * J17 Caro: five in a row placed with the cursor and the Fire soft key, in turn, on free cells
 * only, against a relayed second player, found by the screen's own check and sent as the winning
 * line (22), answered with the result and scores (37); a cell chosen by a tap at the viewport's
 * edge; and the five-in-a-row rule it rests on.
 */
public class CaroTest extends BoardGameTables {
   @Test
   public void caroIsWonByFiveInARow() throws Exception {
      TablePeer peer = seat("h15caro", 2, 1, CaroScreen.class);
      CaroScreen screen = CaroScreen.instance;
      int me = GameMidlet.player.id, other = peerId("h15caro");
      int[][] board = (int[][]) field(screen, CaroScreen.class, "board");
      // Each pass places one stone of mine at (10 + i, 10), so the fifth pass completes a row of
      // five from column 10 to 14.
      for (int i = 0; i < 5; i++) {
         // my stone at the cursor (10 + i, 10) with the Fire soft key
         key(GameHarness.RIGHT_SOFT);
         // The fifth stone wins and goes out as a 22, not a 21, so the pass ends before a 21 is
         // awaited for it.
         if (i == 4) {
            break;
         }
         // A relayed stone reads {sender id, column, row}; the column grows by one each turn
         // because the cursor is moved up and right after the peer's stone.
         assertArrayEquals(new int[] {me, 10 + i, 10}, relayed(peer, 21));
         // Fire is checked only after the turn has passed, since the soft key is offered again
         // while the turn is still mine.
         GameHarness.waitFor("the peer's turn", () -> screen.pendingId != me, 5000);
         assertNull("no Fire out of turn", screen.rightCommand);
         // the peer's stone just below; the cursor follows it
         peer.table(21, new byte[] {(byte) (10 + i), 11});
         // A final copy of the column, since the lambda below cannot read the changing loop
         // variable.
         final int col = 10 + i;
         GameHarness.waitFor("the peer's stone", () -> board[col][11] == other && screen.pendingId == me, 5000);
         // The 21 carrying the peer's stone is taken off here, so the next relayed(peer, 21) reads
         // my next stone.
         relayed(peer, 21);
         // Fire on the peer's stone is refused: nothing goes out, the turn stays mine
         key(GameHarness.RIGHT_SOFT);
         assertEquals(me, screen.pendingId);
         // From the peer's stone at (10 + i, 11), up and then right is (11 + i, 10), the next cell
         // of my row.
         key(GameHarness.UP);
         key(GameHarness.RIGHT);
      }
      // Column 14 is 10 + 4, the stone placed on the fifth pass.
      assertArrayEquals("the winning stone goes out with the line (22)", new int[] {me, 14, 10}, relayed(peer, 22));
      assertWonBy("h15caro");
      peer.close();
   }

   /**
    * With the camera at its right limit, a tap on the viewport's last pixel column chooses the
    * board's last column, and Fire places the stone there.
    */
   @Test
   public void caroTapAtTheViewportsEdgeChoosesTheLastColumn() throws Exception {
      TablePeer peer = seat("h15caroedge", 2, 1, CaroScreen.class);
      CaroScreen screen = CaroScreen.instance;
      for (int i = 0; i < 10; i++) {
         key(GameHarness.RIGHT);
      }
      key(GameHarness.UP);
      // Ten steps right and one up scroll the camera to its right limit; row 10 must also be in
      // view for the tap's y to land on it.
      GameHarness.waitFor("the camera at its right limit", () -> at(screen, "camX") == at(screen, "maxCamX")
            && at(screen, "camY") == at(screen, "scrollY"), 5000);
      int cell = at(null, "cellSize");
      // The viewport's right edge; the tap has to map onto column 19, not one past the board.
      int x = at(screen, "boardX") + at(screen, "boardWidth");
      // The middle of row 10 on screen: for a cell of 20 that is 210 pixels below the board's top,
      // less the camera's vertical scroll.
      int y = at(screen, "boardY") + 10 * cell + cell / 2 - at(screen, "camY");
      try {
         GameHarness.tap(x, y);
         key(GameHarness.RIGHT_SOFT);
         assertArrayEquals(new int[] {GameMidlet.player.id, 19, 10}, relayed(peer, 21));
      } finally {
         // the board is free again once both players are gone, whatever the order of the tests
         peer.close();
      }
   }

   private static int at(CaroScreen screen, String name) throws Exception {
      return ((Integer) field(screen, CaroScreen.class, name)).intValue();
   }

   /**
    * Made-up ids, distinct so that the two players' stones can be told apart on the rules board.
    */
   private static final int ME = 1501, OTHER = 1502;
   private static CaroScreen rules;

   /**
    * Caro's five in a row as CaroScreen finds it (its own check, run on every stone a packet
    * places), on a board of its own: clears it (a new match), plays the stones in order, and
    * returns the win line it draws and sends.
    */
   private static int[] play(int[][] stones) throws Exception {
      // A single CaroScreen serves every play() call; the harness has to be running before the
      // screen is built.
      if (rules == null) {
         GameHarness.start();
         rules = new CaroScreen();
      }
      // The packets may change BattleScreen.playing, so it is saved here and restored afterwards,
      // leaving the other tests as they were.
      boolean wasReplaying = BattleScreen.playing;
      // Clears the board as for a new match, so each play() call starts from an empty board.
      rules.refreshSlots(ME, 30);
      for (int i = 0; i < stones.length; i++) {
         // A stone reads {column, row, owner}: owner 0 is ME and anything else OTHER; every cell
         // fits in a byte.
         rules.onPacket(stones[i][2] == 0 ? ME : OTHER, (byte) stones[i][0], (byte) stones[i][1], OTHER);
      }
      BattleScreen.playing = wasReplaying;
      // Gives {start column, start row, column step, row step}, or NO_WIN's -1s when no five was
      // found.
      return new int[] {win("winStartCol"), win("winStartRow"), win("winDirCol"), win("winDirRow")};
   }

   private static int win(String name) throws Exception {
      return ((Integer) field(rules, CaroScreen.class, name)).intValue();
   }

   private static final int[] NO_WIN = {-1, -1, -1, -1};

   @Test
   public void fiveInARowWinsInEachDirection() throws Exception {
      // The middle stone comes last, yet the line still starts at its leftmost stone (3, 10) and
      // steps right.
      assertArrayEquals("row", new int[] {3, 10, 1, 0},
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {6, 10, 0}, {7, 10, 0}, {5, 10, 0}}));
      assertArrayEquals("column", new int[] {10, 3, 0, 1},
            play(new int[][] {{10, 3, 0}, {10, 4, 0}, {10, 5, 0}, {10, 6, 0}, {10, 7, 0}}));
      // the diagonal's line starts at its far stone and steps back
      assertArrayEquals("diagonal", new int[] {7, 7, -1, -1},
            play(new int[][] {{3, 3, 0}, {4, 4, 0}, {5, 5, 0}, {6, 6, 0}, {7, 7, 0}}));
      // The line runs from (7, 3) to (3, 7): one column back and one row down at each step.
      assertArrayEquals("anti-diagonal", new int[] {7, 3, -1, 1},
            play(new int[][] {{3, 7, 0}, {4, 6, 0}, {5, 5, 0}, {6, 4, 0}, {7, 3, 0}}));
      // Row 19 is the board's last row; a five lying along the edge still counts.
      assertArrayEquals("at the board's edge", new int[] {0, 19, 1, 0},
            play(new int[][] {{0, 19, 0}, {1, 19, 0}, {2, 19, 0}, {3, 19, 0}, {4, 19, 0}}));
      // A five of the second player is reported in the same form as one of mine.
      assertArrayEquals("the other player's five", new int[] {2, 0, 0, 1},
            play(new int[][] {{2, 0, 1}, {2, 1, 1}, {2, 2, 1}, {2, 3, 1}, {2, 4, 1}}));
   }

   @Test
   public void fourSixOrTwiceBlockedFiveDoNotWin() throws Exception {
      assertArrayEquals("four", NO_WIN,
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {6, 10, 0}}));
      // Six in a row is not a win, even though the last stone makes the run: the rule wants
      // exactly five.
      assertArrayEquals("six", NO_WIN,
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {7, 10, 0}, {8, 10, 0}, {6, 10, 0}}));
      // A five hemmed in by the other player's stones at both ends does not win.
      assertArrayEquals("five blocked at both ends", NO_WIN,
            play(new int[][] {{2, 10, 1}, {8, 10, 1}, {3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {6, 10, 0}, {7, 10, 0}}));
      // One blocked end still leaves a win.
      assertArrayEquals("five blocked at one end", new int[] {3, 10, 1, 0},
            play(new int[][] {{2, 10, 1}, {3, 10, 0}, {4, 10, 0}, {5, 10, 0}, {6, 10, 0}, {7, 10, 0}}));
      assertArrayEquals("five of mixed stones", NO_WIN,
            play(new int[][] {{3, 10, 0}, {4, 10, 0}, {5, 10, 1}, {6, 10, 0}, {7, 10, 0}}));
   }

}
