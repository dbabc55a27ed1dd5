package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import Nothing.main.Game;

/**
 * The engine's key rules the jobs rest on (H19): a digit key typed into a text field is a digit
 * only (Game's index of the keypad digits 2/4/5/6/8 is also a direction or fire), and a cursor
 * that moves on Game.isKeyDown steps once per press of an arrow key, however long it is held;
 * and the distance (GameUtil.distance) that a walker's arrival rests on.
 */
public class EngineInputTest {
   /**
    * Counts how often the prompt's OK action runs.
    */
   private static int runs;

   @Test
   public void digitsTypedIntoAFieldStayDigits() throws Exception {
      GameHarness.start();
      GameHarness.toMainMenu();
      // A numeric prompt (the table's bet): 5 types a 5 and does not answer OK.
      synchronized (Game.class) {
         Game.inputDialog.show("Bet", new Action() {
            public void run() {
               runs++;
            }
         }, 1);
      }
      // Its field has the focus (lit, with its cursor), as the command id overload gives it.
      Field box = MessageDialog.class.getDeclaredField("textBox");
      box.setAccessible(true);
      assertTrue(((TextInput) box.get(Game.inputDialog)).isFocused());
      // KEY_NUM5 is also fire in Game's keypad index; here it only types, and OK must not run.
      GameHarness.press(Canvas.KEY_NUM5);
      GameHarness.press(Canvas.KEY_NUM0);
      GameHarness.press(Canvas.KEY_NUM0);
      assertEquals("500", Game.inputDialog.getText());
      assertEquals(0, runs);
      assertSame(Game.inputDialog, Game.activeDialog);
      // The joystick's fire is still OK, Cancel closes the prompt.
      GameHarness.press(GameHarness.FIRE);
      assertEquals(1, runs);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the prompt to close", () -> Game.activeDialog == null, 3000);

      // A form (the login form): 2 and 8 type into the focused field, the arrows move the focus.
      GameHarness.selectMainRow(0);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the login form", () -> Game.activeDialog == FormDialog.instance, 3000);
      Field f = MainMenuScreen.class.getDeclaredField("fields");
      f.setAccessible(true);
      TextInput[] fields = (TextInput[]) f.get(MainMenuScreen.getInstance());
      // The field may already hold text, so only the growth is checked.
      int length = fields[0].getText().length();
      // 2 and 8 are also up and down in the keypad index; in a focused field they type, and the
      // focus stays put.
      GameHarness.press(Canvas.KEY_NUM2);
      GameHarness.press(Canvas.KEY_NUM8);
      assertTrue(fields[0].isFocused());
      assertEquals(length + 2, fields[0].getText().length());
      GameHarness.press(GameHarness.DOWN);
      assertTrue(fields[1].isFocused());
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the form to close", () -> Game.activeDialog == null, 3000);
   }

   /** The integer square root of the squared distance: points 1, 4 and 20 apart are that far apart. */
   @Test
   public void distanceIsTheSquareRoot() {
      // (3, 4) to (15, 20): 12² + 16² = 400, whose square root is 20.
      assertEquals(1, GameUtil.distance(0, 0, 1, 0));
      assertEquals(4, GameUtil.distance(0, 0, 0, 4));
      assertEquals(20, GameUtil.distance(3, 4, 15, 20));
   }

   @Test
   public void anArrowStepsOncePerPress() throws Exception {
      GameHarness.login("h19keys", "pw");
      // The zone cursor of the city map (CityMapScreen's DirectionCursorHandler: Right goes
      // 0 -> 3 -> 1 -> 2) steps once per press although the key is held over several frames.
      MapScreen map = MapScreen.instance;
      synchronized (Game.class) {
         // The cursor is set under the Game.class lock, as the input test does for the game's
         // other state.
         map.selected = 0;
      }
      // One step per press along Right's order 0 → 3 → 1 → 2, whatever the number of frames the
      // key is held.
      GameHarness.press(GameHarness.RIGHT);
      assertEquals(3, map.selected);
      GameHarness.press(GameHarness.RIGHT);
      assertEquals(1, map.selected);
   }
}
