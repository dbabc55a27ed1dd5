package Nothing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Nothing.main.GameMidlet;

/**
 * J18 Cờ tướng: moves made with the cursor and the fire key or with taps, an illegal one refused,
 * the relayed second player's moves shown, check and checkmate found by the board's own rules, and
 * the end shown with the result. The move rules per piece are in CoTuongRulesTest.
 */
public class CoTuongTest extends BoardGameTables {
   @Test
   public void coTuongRefusesAnIllegalMoveAndEndsInCheckmate() throws Exception {
      TablePeer peer = seat("h15chess", 3, 5, CoTuongScreen.class);
      try {
         CoTuongScreen screen = CoTuongScreen.getInstance();
         int me = GameMidlet.player.id;
         // the chariot in the corner (0,9), then a diagonal step: refused
         key(GameHarness.FIRE);
         key(GameHarness.RIGHT);
         key(GameHarness.UP);
         key(GameHarness.FIRE);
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
         // The peer's answers only shift its edge soldiers, so nothing it does hinders the mate.
         int[][] peers = {{0, 3, 0, 4}, {8, 3, 8, 4}, {0, 4, 0, 5}};
         CoTuongBoard view = (CoTuongBoard) field(null, CoTuongScreen.class, "board");
         CoTuongPosition map = (CoTuongPosition) field(view, CoTuongBoard.class, "gameMap");
         // Four moves of mine and three answers: the fourth move mates, so nothing comes back
         // after it.
         for (int m = 0; m < 4; m++) {
            for (int k = 0; k < keys[m].length; k++) {
               key(keys[m][k]);
            }
            if (m == 3) {
               // Check shows as soon as the move is made on the board, before the soft key sends
               // it.
               assertEquals("check is found", Strings.checkSound, banner());
            }
            key(GameHarness.RIGHT_SOFT);
            // The mating move goes out with 22, every other move with 21.
            int[] sent = relayed(peer, m == 3 ? 22 : 21);
            // Squares travel as single bytes, so they are compared in their signed byte form.
            assertArrayEquals(new int[] {me, (byte) sq(mine[m][0], mine[m][1]), (byte) sq(mine[m][2], mine[m][3])}, sent);
            if (m == 3) {
               break;
            }
            // a person answers once the move has slid into place and the board waits
            GameHarness.waitFor("my move on the board", () -> view.state == 2 && !moving(view)
                  && ((Integer) field(view, CoTuongBoard.class, "pendingAction")).intValue() == -999, 5000);
            peer.table(21, new byte[] {(byte) sq(peers[m][0], peers[m][1]), (byte) sq(peers[m][2], peers[m][3])});
            final int to = sq(peers[m][2], peers[m][3]);
            // The moved piece has to be on its target square and the turn back with me before my
            // next keys are pressed.
            GameHarness.waitFor("the peer's move on the board", () -> map.squares[to] == CoTuongPosition.sideTag(1) + 7 && screen.pendingId == me
                  && !moving(view) && view.state == 1, 5000);
            // The relayed copy of the peer's move is taken off, so the next read is my own move.
            relayed(peer, 21);
         }
         assertTrue("checkmate is found", map.isMated());
         assertWonBy("h15chess");
      } finally {
         // the board is free again for a rerun once both players are gone
         peer.close();
      }
   }

   /**
    * Taps choose the square drawn under them: the chariot (0,9) by a tap in the margin below the
    * last rank, then (0,7) by a tap on the lowest pixels of its drawn square.
    */
   @Test
   public void coTuongTapsChooseTheSquaresDrawnUnderThem() throws Exception {
      TablePeer peer = seat("h15chesstap", 3, 5, CoTuongScreen.class);
      CoTuongBoard view = (CoTuongBoard) field(null, CoTuongScreen.class, "board");
      // x is the middle of file 0 and top is the board's top edge on screen.
      int cell = at(view, "cellSize"), x = at(view, "originX") + cell / 2, top = at(view, "originY") + at(view, "yOffset");
      try {
         // 4 pixels below the bottom of rank 9, in the margin; it must still choose rank 9.
         GameHarness.tap(x, top + 10 * cell + 4);
         // 2 pixels above the top of rank 8, the lowest pixels of rank 7: with a cell of 20, top +
         // 158.
         GameHarness.tap(x, top + 8 * cell - 2);
         key(GameHarness.RIGHT_SOFT);
         assertArrayEquals(new int[] {GameMidlet.player.id, (byte) sq(0, 9), (byte) sq(0, 7)}, relayed(peer, 21));
      } finally {
         // the board is free again once both players are gone, whatever the order of the tests
         peer.close();
      }
   }

   private static int at(CoTuongBoard view, String name) throws Exception {
      return ((Integer) field(view, CoTuongBoard.class, name)).intValue();
   }

   static boolean moving(CoTuongBoard view) throws Exception {
      return ((Boolean) field(view, CoTuongBoard.class, "moving")).booleanValue();
   }

   private static int sq(int file, int rank) {
      return CoTuongPosition.coordXY(file + 3, rank + 3);
   }
}
