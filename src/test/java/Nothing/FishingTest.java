package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * Fishing (issue 19, J24): the fishing cell of a city area starts it (86), the bite comes from
 * the stand-in (91, its prompts ask for up, right, down), the keys go back (84) and the catch or
 * the miss shows, then the result panel (88).
 */
public class FishingTest {
   /**
    * This runs once for both tests, which share one logged-in session, so each test has to end
    * standing in the area again.
    */
   @BeforeClass
   public static void enterArea() throws Exception {
      GameHarness.login("h11fish", "pw");
      GameHarness.press(GameHarness.FIRE);
      WorldTest.waitInArea();
   }

   /** Walks up into the fishing cell (row 1, column 17) and waits for the bite's prompts. */
   static void castAndWaitForBite() throws Exception {
      // A result panel left up by an earlier round would keep the walk from reaching the fishing
      // cell, so the player stands up first.
      if (Game.currentScreen == GridMenuScreen.getInstance()) {
         standUp();
      }
      // The player starts one row below the fishing cell at row 1, so holding Up for 300 ms steps
      // into it.
      WorldTest.standAt(WorldTest.at(17), WorldTest.at(2));
      WorldTest.hold(GameHarness.UP, 300);
      GameHarness.waitFor("the fishing screen", () -> Game.currentScreen == FishingScene.getInstance(), 5000);
      assertEquals("the player sits at the water", 2, GameMidlet.player.state);
      // Keys are sent only after the player's slot is active, so they answer the bite's prompts.
      GameHarness.waitFor("the bite", () -> FishingScene.findSlot(GameMidlet.player.id) != null
            && FishingScene.findSlot(GameMidlet.player.id).active, 6000);
   }

   static void answer(int... keys) throws Exception {
      for (int key : keys) {
         GameHarness.press(key);
      }
      // A catch and a miss both end on the result panel, so this wait holds for either.
      GameHarness.waitFor("the result panel", () -> Game.currentScreen == GridMenuScreen.getInstance(), 5000);
   }

   /** Back from the result panel to the fishing screen, whose right key stands the player up. */
   static void standUp() throws Exception {
      // The right soft key stands the player up only while its command index is 2, so the press
      // waits for that.
      GridMenuScreen.getInstance().goBack();
      GameHarness.waitFor("the fishing screen", () -> Game.currentScreen == FishingScene.getInstance()
            && FishingScene.getInstance().rightCommand != null && FishingScene.getInstance().rightCommand.index == 2, 3000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the area", () -> Game.currentScreen == CityMapScreen.getInstance() && GameMidlet.player.state == 0, 3000);
   }

   static int fishCount() throws Exception {
      // The first panel's score is read by reflection, and it counts every catch of the session,
      // so a miss leaves it unchanged.
      java.util.Vector<?> panels = (java.util.Vector<?>) WorldTest.field(GridMenuScreen.getInstance(), "fallbackItems");
      return (Integer) WorldTest.field(panels.elementAt(0), "score");
   }

   @Test
   public void catchAndMiss() throws Exception {
      castAndWaitForBite();
      answer(GameHarness.UP, GameHarness.RIGHT, GameHarness.DOWN);
      assertEquals("a fish caught", 1, fishCount());
      // again, with a wrong key: a miss, the count stays
      standUp();
      castAndWaitForBite();
      answer(GameHarness.UP, GameHarness.LEFT, GameHarness.DOWN);
      assertEquals("missed", 1, fishCount());
   }

   @Test
   public void keyTimesOut() throws Exception {
      // no key within the prompt's time counts as a wrong key (0), and the round ends as a miss
      castAndWaitForBite();
      // This waits longer than the 5 s in answer, because all three prompts must run out first.
      GameHarness.waitFor("the result panel", () -> Game.currentScreen == GridMenuScreen.getInstance(), 10000);
      // All three prompts timed out, so each logged 0, which gives three zero bytes.
      assertTrue(java.util.Arrays.equals(new byte[3], (byte[]) WorldTest.field(FishingScene.getInstance(), "keyLog")));
      standUp();
   }
}
