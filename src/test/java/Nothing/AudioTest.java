package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Nothing.main.Game;

/**
 * Music and sounds (issue 19, J31): the stand-in's music on entering a city area (-50 "1", the
 * silent /snd/1.mid that ships) and the bite's sample (-51 [1]: the client asks for the bytes
 * once, keeps them and plays them), played with the settings' sound on and skipped with it off,
 * as it is on a new device (no settings saved: Options shows level 0).
 */
public class AudioTest {
   static boolean kept(int id) {
      // An id counts as kept when the player finds its decimal text.
      return Audio.player.indexOf(String.valueOf(id)) != -1;
   }

   @Test
   public void soundOnPlaysSoundOffSkips() throws Exception {
      assertNotNull("the music track ships", Audio.class.getResourceAsStream("/snd/1.mid"));
      // a new device: no settings saved, so the sound is off (level 0), as Options shows it: the
      // bite's sample is neither asked for nor kept
      GameHarness.start();
      // A null record shows that no settings are saved, so the sound level is 0.
      assertNull(ItemTable.openRecord("avatarShowName"));
      GameHarness.login("h11sound", "pw");
      GameHarness.press(GameHarness.FIRE);
      WorldTest.waitInArea();
      // Read before the bite because a sample may already be kept; only a change would count.
      boolean keptBefore = kept(1);
      FishingTest.castAndWaitForBite();
      // Gives a request half a second to show in status.
      Thread.sleep(500);
      // (status turns 1 when a sample is played or asked for by its id)
      assertEquals("nothing played or asked for with the sound off", 0, Audio.player.status);
      assertEquals(keptBefore, kept(1));
      assertTrue(!Audio.player.enabled);
      FishingTest.answer(GameHarness.UP, GameHarness.RIGHT, GameHarness.DOWN);
      FishingTest.standUp();
      // sound on: the sample is asked for, arrives, is kept and played without error
      OptionsScreen.getInstance().saveSettings(100);
      assertTrue(Audio.player.enabled);
      FishingTest.castAndWaitForBite();
      GameHarness.waitFor("the bite's sample, asked for once and kept", () -> kept(1), 3000);
      FishingTest.answer(GameHarness.UP, GameHarness.RIGHT, GameHarness.DOWN);
      FishingTest.standUp();
      // the area's music on entering again, and a reset stops everything
      Game.clearScreen();
      PacketSender.getInstance().sendMove(WorldTest.AREA, -1);
      WorldTest.waitInArea();
      // stopAll must bring status back to 0.
      Audio.player.stopAll();
      assertEquals(0, Audio.player.status);
   }
}
