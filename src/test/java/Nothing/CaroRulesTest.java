package Nothing;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Caro's five in a row as GameBoardScreen finds it (its own check, run on every stone a packet
 * places): exactly five in each of the four directions wins, with the line it draws and sends;
 * six or more does not, nor five closed by the other player's stones at both ends.
 */
public class CaroRulesTest {
   private static final int ME = 1501, OTHER = 1502;
   private static GameBoardScreen screen;
   private static boolean wasReplaying;

   @BeforeClass
   public static void startGame() throws Exception {
      GameHarness.start();
      wasReplaying = BattleScreen.replaying;
      screen = new GameBoardScreen();
   }

   @AfterClass
   public static void restore() {
      BattleScreen.replaying = wasReplaying;
   }

   /** Clears the board (a new match), plays the stones in order, and returns the win line. */
   private static int[] play(int[][] stones) throws Exception {
      screen.refreshSlots(ME, 30);
      for (int i = 0; i < stones.length; i++) {
         screen.onPacket(stones[i][2] == 0 ? ME : OTHER, (byte) stones[i][0], (byte) stones[i][1], OTHER);
      }
      return new int[] {field("winStartCol"), field("winStartRow"), field("winDirCol"), field("winDirRow")};
   }

   private static int field(String name) throws Exception {
      Field f = GameBoardScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(screen);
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
}
