/*
 * Checks CoTuongPosition's move rules by loading small positions, each a fresh object, and asking
 * isLegalMove about single moves written as player-view file and rank. The helpers turn those
 * coordinates into square numbers and encoded moves, so each assertion reads as a move on the
 * drawn board. The last test also plays moves with makeMove and reads inCheck, isMated and
 * sideToMove.
 */
package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Cờ tướng rules CoTuongBoard rests on (CoTuongPosition): each piece's moves, check, and checkmate.
 * Positions are written as CoTuongBoard's start position is: ranks from the second side's end, the
 * first side (upper case) at the bottom; files 0..8 and ranks 0..9 as the player sees them.
 */
public class CoTuongRulesTest {
   /**
    * Both coordinates are shifted by three before coordXY, so the corner (0,9) is coordXY(3, 12);
    * CoTuongTest converts the same way, so the squares it relays match these.
    */
   private static int sq(int file, int rank) {
      return CoTuongPosition.coordXY(file + 3, rank + 3);
   }

   /**
    * A new position per call keeps one assertion's moves out of the next position; the letter
    * after the ranks picks the side to move, and "b" positions are the ones where the second
    * side's pieces move.
    */
   private static CoTuongPosition position(String fen) {
      CoTuongPosition map = new CoTuongPosition();
      map.loadPosition(fen);
      return map;
   }

   private static boolean legal(CoTuongPosition map, int fromFile, int fromRank, int toFile, int toRank) {
      return map.isLegalMove(CoTuongPosition.encodeMove(sq(fromFile, fromRank), sq(toFile, toRank)));
   }

   @Test
   public void generalAndAdvisorStayInThePalace() {
      // The black general sits on file 3, so the step to (3,9) would leave the two generals facing
      // on an open file, and the advisor on (4,8) blocks the step up.
      CoTuongPosition map = position("3k5/9/9/9/9/9/9/9/4A4/4K4 w");
      assertFalse("general onto its own advisor", legal(map, 4, 9, 4, 8));
      assertTrue("general one step right", legal(map, 4, 9, 5, 9));
      assertFalse("general two steps", legal(map, 4, 9, 4, 7));
      assertFalse("general onto the open file of the other general", legal(map, 4, 9, 3, 9));
      assertTrue("advisor diagonal", legal(map, 4, 8, 5, 7));
      assertFalse("advisor straight", legal(map, 4, 8, 4, 7));
      // (3,7) is the palace corner; (2,6) lies outside files 3 to 5.
      map = position("3k5/9/9/9/9/9/9/3A5/9/4K4 w");
      assertFalse("advisor out of the palace", legal(map, 3, 7, 2, 6));
      map = position("3k5/9/9/9/9/9/9/4K4/9/9 w");
      assertFalse("general out of the palace", legal(map, 4, 7, 4, 6));
   }

   @Test
   public void elephantAndHorseAreBlockedAndElephantKeepsItsHalf() {
      // The elephant's eye for (2,9) to (4,7) is (3,8), which the soldier in the next position
      // fills.
      CoTuongPosition map = position("3k5/9/9/9/9/9/9/9/9/2E1K4 w");
      assertTrue("elephant two diagonal", legal(map, 2, 9, 4, 7));
      assertTrue("elephant other way", legal(map, 2, 9, 0, 7));
      assertFalse("elephant one diagonal", legal(map, 2, 9, 3, 8));
      map = position("3k5/9/9/9/9/9/9/9/3P5/2E1K4 w");
      assertFalse("elephant eye blocked", legal(map, 2, 9, 4, 7));
      // Rank 5 is the first side's edge of the river, so (2,5) to (4,3) crosses it.
      map = position("3k5/9/9/9/9/2E6/9/9/9/4K4 w");
      assertFalse("elephant across the river", legal(map, 2, 5, 4, 3));
      // Going up to (2,7) needs the leg (1,8) free, which the next position blocks; going sideways
      // to (3,8) uses the leg (2,9) instead.
      map = position("3k5/9/9/9/9/9/9/9/9/1H2K4 w");
      assertTrue("horse L up", legal(map, 1, 9, 2, 7));
      assertTrue("horse L sideways", legal(map, 1, 9, 3, 8));
      assertFalse("horse straight", legal(map, 1, 9, 1, 7));
      map = position("3k5/9/9/9/9/9/9/9/1P7/1H2K4 w");
      assertFalse("horse leg blocked", legal(map, 1, 9, 2, 7));
      assertTrue("horse other leg free", legal(map, 1, 9, 3, 8));
   }

   @Test
   public void chariotSlidesAndCannonCapturesOverOneScreen() {
      // The black chariot on (0,3) stops the slide: rank 4 is free, rank 3 is a capture, rank 2
      // lies past it.
      CoTuongPosition map = position("3k5/9/9/r8/9/9/9/9/9/R3K4 w");
      assertTrue("chariot along the file", legal(map, 0, 9, 0, 4));
      assertTrue("chariot captures", legal(map, 0, 9, 0, 3));
      assertFalse("chariot jumps", legal(map, 0, 9, 0, 2));
      assertFalse("chariot diagonal", legal(map, 0, 9, 1, 8));
      map = position("1r1k5/9/9/9/9/9/9/1C7/9/4K4 w");
      assertTrue("cannon moves like a chariot", legal(map, 1, 7, 1, 1));
      assertFalse("cannon captures without a screen", legal(map, 1, 7, 1, 0));
      // The black soldier on (1,3) is the single screen; with a second one on (1,2) the capture is
      // refused.
      map = position("1r1k5/9/9/1p7/9/9/9/1C7/9/4K4 w");
      assertTrue("cannon captures over one screen", legal(map, 1, 7, 1, 0));
      assertFalse("cannon cannot move through the screen", legal(map, 1, 7, 1, 2));
      map = position("1r1k5/9/1p7/1p7/9/9/9/1C7/9/4K4 w");
      assertFalse("cannon over two screens", legal(map, 1, 7, 1, 0));
   }

   @Test
   public void soldierGoesSidewaysOnlyAcrossTheRiver() {
      // Rank 6 is still on the soldier's own side; rank 4 is across the river.
      CoTuongPosition map = position("3k5/9/9/9/9/9/P8/9/9/4K4 w");
      assertTrue("forward", legal(map, 0, 6, 0, 5));
      assertFalse("sideways at home", legal(map, 0, 6, 1, 6));
      assertFalse("backward", legal(map, 0, 6, 0, 7));
      map = position("3k5/9/9/9/P8/9/9/9/9/4K4 w");
      assertTrue("sideways across the river", legal(map, 0, 4, 1, 4));
      assertFalse("backward across the river", legal(map, 0, 4, 0, 5));
      map = position("3k5/9/9/p8/9/9/9/9/9/4K4 b");
      assertTrue("the second side goes down the board", legal(map, 0, 3, 0, 4));
      assertFalse("and not up", legal(map, 0, 3, 0, 2));
   }

   @Test
   public void checkMustBeAnsweredAndCheckmateEndsTheGame() {
      // the black general on its back rank, checked by a chariot; a second chariot holds rank 1
      CoTuongPosition map = position("R3k4/R8/9/9/9/9/9/9/9/3K5 b");
      assertTrue(map.inCheck());
      assertTrue(map.isMated());
      // a black chariot can block the check: not mated, and moves that ignore the check are refused
      map = position("R3k4/R8/9/9/9/9/9/9/9/2rK5 b");
      assertTrue(map.inCheck());
      assertFalse(map.isMated());
      assertTrue("block", legal(map, 2, 9, 2, 0));
      assertFalse("a move that leaves the general in check", legal(map, 2, 9, 2, 8));
      assertFalse(map.makeMove(CoTuongPosition.encodeMove(sq(2, 9), sq(2, 8))));
      assertTrue(map.makeMove(CoTuongPosition.encodeMove(sq(2, 9), sq(2, 0))));
      assertEquals("the other side moves next", 0, map.sideToMove);
      // a pinned piece may not leave the file it shields
      map = position("4k4/9/9/9/4r4/9/9/9/4R4/4K4 w");
      assertFalse("pinned chariot steps aside", legal(map, 4, 8, 3, 8));
      assertTrue("pinned chariot moves along the pin", legal(map, 4, 8, 4, 5));
      // the start position: the first side moves, nobody is in check
      map = position(CoTuongPosition.startPositions[0]);
      assertEquals(0, map.sideToMove);
      assertFalse(map.inCheck());
      assertTrue("cannon to the centre", legal(map, 1, 7, 4, 7));
   }
}
