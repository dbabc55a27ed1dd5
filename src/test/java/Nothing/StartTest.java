package Nothing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Nothing.main.Game;

/** J1: the MIDlet starts on the splash screen and hands over to the main menu when its fade ends. */
public class StartTest {
   @Test
   public void splashHandsOverToTheMainMenu() throws Exception {
      GameHarness.start();
      // Checked right after start, so the splash must already have handed over.
      assertTrue(Game.currentScreen instanceof MainMenuScreen);
   }
}
