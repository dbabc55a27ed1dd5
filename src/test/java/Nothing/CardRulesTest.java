package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules the card tables rest on: Tiến Lên's hands and what beats what (CardRules), and
 * Phỏm's run and set checks (PhomScreen). A card is rank * 4 + suit, rank 0 the three and
 * 12 the two.
 */
public class CardRulesTest {
   /**
    * Cards are sorted before classifying, as CardRules expects.
    */
   private static byte[] cards(int... ids) {
      byte[] b = new byte[ids.length];
      for (int i = 0; i < ids.length; i++) {
         b[i] = (byte) ids[i];
      }
      CardRules.sortCards(b);
      return b;
   }

   private static byte type(byte[] c) {
      return CardRules.classifyHand(c);
   }

   private static boolean beats(byte[] c, byte[] old) {
      return CardRules.beats(c, type(c), old, type(old));
   }

   @Test
   public void handsAreClassified() {
      // Card 17 is rank 4, suit 1: a single (0). 16 and 19 are a pair of rank 4 (2); 16 and 20
      // differ in rank (-1).
      assertEquals(0, type(cards(17)));
      assertEquals(2, type(cards(16, 19)));
      assertEquals(-1, type(cards(16, 20)));
      assertEquals(3, type(cards(16, 17, 19)));
      assertEquals(6, type(cards(16, 17, 18, 19)));
      // runs: three or more ranks in a row, not ending with a two
      assertEquals(1, type(cards(0, 5, 10)));
      assertEquals(1, type(cards(32, 37, 42, 47)));
      // Ranks 10, 11 and 12 end on a two, so they are no run.
      assertEquals(-1, type(cards(40, 45, 48)));
      // Ranks 0, 1 and 3 leave a gap.
      assertEquals(-1, type(cards(0, 5, 14)));
      // three and four pairs in a row
      assertEquals(4, type(cards(0, 1, 4, 5, 8, 9)));
      assertEquals(5, type(cards(0, 1, 4, 5, 8, 9, 12, 13)));
      // Pairs of ranks 0, 1 and 3 leave a gap.
      assertEquals(-1, type(cards(0, 1, 4, 5, 12, 13)));
   }

   @Test
   public void aHandBeatsOnlyTheSameTypeHigherOrItsChop() {
      // singles and pairs by their highest card, suit deciding within a rank
      assertTrue(beats(cards(21), cards(20)));
      assertFalse(beats(cards(20), cards(21)));
      assertFalse(beats(cards(4, 5), cards(20)));
      // The highest cards decide: 23 beats 22.
      assertTrue(beats(cards(20, 23), cards(21, 22)));
      assertFalse(beats(cards(20, 22), cards(21, 23)));
      assertTrue(beats(cards(8, 9, 10), cards(4, 5, 6)));
      // runs of the same length only
      assertTrue(beats(cards(4, 8, 13), cards(0, 4, 9)));
      assertFalse(beats(cards(4, 8, 13, 16), cards(0, 4, 9)));
      // a two falls to three pairs in a row or four of a kind; a pair of twos to four of a kind
      assertTrue(beats(cards(0, 1, 4, 5, 8, 9), cards(51)));
      assertTrue(beats(cards(16, 17, 18, 19), cards(51)));
      // 44 is rank 11, not a two, so three pairs cannot beat it.
      assertFalse(beats(cards(0, 1, 4, 5, 8, 9), cards(44)));
      assertTrue(beats(cards(16, 17, 18, 19), cards(48, 49)));
      assertFalse(beats(cards(0, 1, 4, 5, 8, 9), cards(48, 49)));
      // three pairs fall to four of a kind, four of a kind to four pairs
      assertTrue(beats(cards(16, 17, 18, 19), cards(0, 1, 4, 5, 8, 9)));
      assertTrue(beats(cards(0, 1, 4, 5, 8, 9, 12, 13), cards(16, 17, 18, 19)));
      assertFalse(beats(cards(0, 1, 2, 3), cards(16, 17, 18, 19)));
   }

   private static boolean check(String name, int... ids) throws Exception {
      // The game is started so that PhomScreen.getInstance can be built.
      GameHarness.start();
      Method m = PhomScreen.class.getDeclaredMethod(name, int[].class);
      m.setAccessible(true);
      // The checks take six slots; unused ones are -1.
      int[] six = {-1, -1, -1, -1, -1, -1};
      System.arraycopy(ids, 0, six, 0, ids.length);
      return ((Boolean) m.invoke(PhomScreen.getInstance(), six)).booleanValue();
   }

   @Test
   public void phomIsARunOfOneSuitOrASetOfOneRank() throws Exception {
      // a run: three or more ranks in a row of one suit, in any order
      assertTrue(check("isRun", 8, 0, 4));
      assertTrue(check("isRun", 1, 5, 9, 13));
      // Suits differ (0, 1, 0).
      assertFalse(check("isRun", 0, 5, 8));
      // Ranks 0, 1 and 3 leave a gap.
      assertFalse(check("isRun", 0, 4, 12));
      assertFalse(check("isRun", 0, 4));
      // a set: three or more cards of one rank
      assertTrue(check("isSet", 8, 9, 11));
      assertTrue(check("isSet", 8, 9, 10, 11));
      // 12 is rank 3, not rank 2.
      assertFalse(check("isSet", 8, 9, 12));
      assertFalse(check("isSet", 8, 9));
   }
}
