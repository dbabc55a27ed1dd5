package Nothing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Nothing.main.GameMidlet;

/** J30: the main menu's Exit asks first, then ends the MIDlet (its own JVM: the game is gone after it). */
public class ExitTest {
   @Test
   public void exitEndsTheMidlet() throws Exception {
      GameHarness.start();
      GameHarness.toMainMenu();
      // Row 6 of the main menu is Exit.
      GameHarness.selectMainRow(6);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the exit question", () -> Strings.exitQuestion.equals(GameHarness.popupText()), 5000);
      // The context exists before the answer, so its loss afterwards comes from the exit.
      assertTrue(MIDletBridge.getMIDletContext(GameMidlet.midlet) != null);
      // Fire confirms the exit question.
      GameHarness.press(GameHarness.FIRE);
      // The emulator drops the MIDlet's context and goes back to its launcher.
      GameHarness.waitFor("the MIDlet ended", () -> MIDletBridge.getMIDletContext(GameMidlet.midlet) == null
            && MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet, 5000);
   }
}
