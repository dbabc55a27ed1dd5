package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import Nothing.main.Game;

/**
 * Issue 12: settings (J2), notices and help (J27), change password (J28), invite by SMS (J29) and
 * log out (J30), through the main menu and the city map's Menu as a user goes, against the
 * stand-in server; and the rules they rest on (the password rules, the settings record read back).
 */
public class AccountTest {
   /**
    * The popup text must match exactly. The 10 s allows for messages that wait on a round trip to
    * the server.
    */
   private static void waitForPopup(String text) throws Exception {
      GameHarness.waitFor("the message \"" + text + "\"", () -> text.equals(GameHarness.popupText()), 10000);
   }

   /**
    * FIRE takes the popup's selected answer. Waiting for it to close keeps the next key press from
    * landing on the popup instead of the screen below.
    */
   private static void closePopup() throws Exception {
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the popup closed", () -> Game.popup == null, 5000);
   }

   /** Opens the city map's Menu (left soft key) and chooses the entry. */
   private static void cityMapMenu(String entry) throws Exception {
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(entry);
   }

   /** J2: the main menu's Options opens the settings; Done saves them, and a new start reads them back. */
   @Test
   public void settingsAreSavedAndReadBack() throws Exception {
      GameHarness.start();
      GameHarness.toMainMenu();
      // Row 4 of the main menu is Options; the wait below fails if it is not.
      GameHarness.selectMainRow(4);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the settings", () -> Game.currentScreen == OptionsScreen.getInstance(), 5000);
      // These are read before toggling, so the test holds whatever an earlier run saved. The
      // asserts expect 1 - old value, so each slot is 0 or 1.
      int names = OptionsScreen.getInstance().slotValues[0];
      int directions = OptionsScreen.getInstance().slotValues[1];
      // Right toggles the row (show names); Down, Right toggles directions.
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.RIGHT);
      // The left soft key is Done, which writes the record.
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the main menu", () -> Game.currentScreen == MainMenuScreen.getInstance(), 5000);
      // As at the next start: a new settings screen reads the record.
      OptionsScreen.instance = null;
      OptionsScreen.getInstance().loadSettings();
      assertEquals(1 - names, OptionsScreen.getInstance().slotValues[0]);
      assertEquals(1 - directions, OptionsScreen.getInstance().slotValues[1]);
   }

   /** J28: the city map's Change password form refuses an unchanged and a mismatched new password, then sends a valid one. */
   @Test
   public void changePassword() throws Exception {
      GameHarness.login("h10password", "old1");
      cityMapMenu(Strings.changePassword);
      GameHarness.waitFor("the password form", () -> Game.activeDialog == FormDialog.instance, 5000);
      // The fields are old, new and repeated password. An unchanged new password is refused with
      // prompt 4, and the form stays up.
      GameHarness.fillForm(new String[] {"old1", "old1", "old1"});
      GameHarness.press(GameHarness.FIRE);
      waitForPopup(Strings.passwordPrompts[4]);
      closePopup();
      // Down from the last field wraps to the first.
      GameHarness.press(GameHarness.DOWN);
      // A repeat that differs from the new password is refused with prompt 3.
      GameHarness.fillForm(new String[] {"old1", "new1", "new2"});
      GameHarness.press(GameHarness.FIRE);
      waitForPopup(Strings.passwordPrompts[3]);
      closePopup();
      GameHarness.press(GameHarness.DOWN);
      GameHarness.fillForm(new String[] {"old1", "new1", "new1"});
      GameHarness.press(GameHarness.FIRE);
      // The form closes and the server's answer shows.
      GameHarness.waitFor("the answer", () -> Game.activeDialog == null && Game.popup != null, 10000);
      closePopup();
      GameHarness.toMainMenu();
      // Logging in with the new password shows the server kept the change.
      GameHarness.login("h10password", "new1");
      assertTrue(GameHarness.onCityMap());
   }

   /** J29: Invite friends opens the phone's form; an empty number keeps it up, a number is sent and answered. */
   @Test
   public void inviteByPhone() throws Exception {
      GameHarness.login("h10invite", "pw");
      cityMapMenu(Strings.inviteFriends);
      GameHarness.waitFor("the phone form", () -> GameHarness.current() instanceof Form, 5000);
      Form form = (Form) GameHarness.current();
      // OK with the number still empty must leave this same Form current.
      GameHarness.fireCommand(Command.OK);
      assertTrue(GameHarness.current() == form);
      ((TextField) form.get(0)).setString("0901234567");
      GameHarness.fireCommand(Command.OK);
      GameHarness.waitFor("the game again", () -> GameHarness.current() == Game.canvas, 5000);
      GameHarness.waitFor("the server's answer", () -> Game.popup != null, 10000);
      closePopup();
   }

   /** J30: the city map's Exit asks first; No stays, Yes closes the connection and returns to the main menu. */
   @Test
   public void logOut() throws Exception {
      GameHarness.login("h10logout", "pw");
      cityMapMenu(Strings.exitLabel);
      waitForPopup(Strings.exitQuestion);
      // Right moves to No.
      GameHarness.press(GameHarness.RIGHT);
      closePopup();
      // After No, the game is still on the map and the connection is still open.
      assertTrue(GameHarness.onCityMap() && ServerConnection.getInstance().connected);
      cityMapMenu(Strings.exitLabel);
      waitForPopup(Strings.exitQuestion);
      // Without the Right press, FIRE takes Yes.
      closePopup();
      GameHarness.waitFor("the main menu", () -> Game.currentScreen == MainMenuScreen.getInstance(), 5000);
      assertFalse(ServerConnection.getInstance().connected);
   }

   /**
    * Each string is written by writeUTF as a two-byte length and then its bytes, back to back. For
    * example, "News" takes 2 + 4 = 6 bytes.
    */
   private static byte[] utf(String... texts) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (String t : texts) {
         out.writeUTF(t);
      }
      return bytes.toByteArray();
   }

   /**
    * J27: the message box lays a body out with its separators when it holds no picture (the hex
    * between two ¶ marks a separator line), and a fling of a long body toward its end stops
    * within half a box past the end.
    */
   @Test
   public void messageBoxSeparatorsAndFling() throws Exception {
      GameHarness.login("h10notice", "pw");
      MainMessageHandler handler = MainMessageHandler.getInstance();
      // The packet is handled under the Game.class lock so it does not interleave with other code
      // that takes the same lock.
      synchronized (Game.class) {
         handler.handlePacket(new DataStreamHolder((byte) -58, news("Above\u00b6FF0000\u00b6Below")));
      }
      // The laid-out lines are private, so they are read by reflection.
      java.util.Vector lines = (java.util.Vector) value(MessageBox.instance, "lines");
      assertEquals(3, lines.size());
      assertEquals("Above", ((ScrollingText) lines.elementAt(0)).text);
      // The separator keeps its leading ¶ and loses the closing one.
      assertEquals("\u00b6FF0000", ((ScrollingText) lines.elementAt(1)).text);
      assertEquals("Below", ((ScrollingText) lines.elementAt(2)).text);
      Game.closeDialog();
      StringBuffer body = new StringBuffer();
      // 80 lines make the body taller than the box, so maxScroll is above 0 and there is room to
      // fling.
      for (int i = 0; i < 80; i++) {
         body.append("Line ").append(i).append('\n');
      }
      synchronized (Game.class) {
         handler.handlePacket(new DataStreamHolder((byte) -58, news(body.toString())));
      }
      MessageBox box = MessageBox.instance;
      int end = (Integer) value(box, "maxScroll");
      // Half the visible height is the allowed overshoot past the end.
      int half = (Integer) value(box, "clipHeight") / 2;
      org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
      int highest = 0;
      // A swipe up, a frame or so a step, flings the box toward its end; a release in the frame
      // of the swipe's last sample is no fling, so the swipe is tried again; a try lasts 34 frames
      // (1550 ms after 150), so the next one's samples fall on other frames of the game's three.
      for (int attempt = 0; attempt < 10 && highest <= end; attempt++) {
         // Scrolling to within 60 px of the end first lets a short fling reach past it.
         while ((Integer) value(box, "scrollPos") < end - 60) {
            WorldTest.hold(GameHarness.DOWN, 300);
         }
         d.pointerPressed(120, 250);
         // Drag samples at y 190, 130 and 70, 50 ms apart: a 180 px swipe up from 250.
         for (int y = 190; y >= 70; y -= 60) {
            Thread.sleep(50);
            d.pointerDragged(120, y);
         }
         d.pointerReleased(120, 70);
         // Samples every 5 ms for 1550 ms and keeps the highest position, read under the lock.
         for (long stop = System.currentTimeMillis() + 1550; System.currentTimeMillis() < stop; Thread.sleep(5)) {
            synchronized (Game.class) {
               highest = Math.max(highest, (Integer) value(box, "scrollPos"));
            }
         }
      }
      assertTrue("the fling passed the end", highest > end);
      assertTrue("the fling stopped within half a box past the end", highest < end + half);
      Game.closeDialog();
   }

   /** A -58 news box: no picture, the title "News" and the body. */
   private static byte[] news(String body) throws Exception {
      ByteArrayOutputStream box = new ByteArrayOutputStream();
      // Leading byte 0 means the box holds no picture; the title and body follow as UTF strings.
      box.write(0);
      box.write(utf("News", body));
      return box.toByteArray();
   }

   /**
    * getDeclaredField looks only at the object's own class, so a field declared in a superclass is
    * not found and this throws.
    */
   private static Object value(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   private static String field(Object o, String name) throws Exception {
      return (String) value(o, name);
   }

   /**
    * J27: the main menu's FAQs shows the help text; the server's notices show as the handler
    * reads them: -9 a message, -8 a status line, -58 the message box, -54 a dialog whose OK opens
    * the text; and the stand-in's -7 question, whose No leaves the game as it was and whose Yes
    * hands the link to the device.
    */
   @Test
   public void noticesAndHelp() throws Exception {
      GameHarness.start();
      GameHarness.toMainMenu();
      // Row 5 of the main menu is FAQs.
      GameHarness.selectMainRow(5);
      GameHarness.press(GameHarness.FIRE);
      waitForPopup(Strings.helpText);
      closePopup();
      GameHarness.login("h10notice", "pw");
      MainMessageHandler handler = MainMessageHandler.getInstance();
      handler.handlePacket(new DataStreamHolder((byte) -9, utf("A notice")));
      waitForPopup("A notice");
      closePopup();
      handler.handlePacket(new DataStreamHolder((byte) -8, utf("A status line")));
      // Checked right after the call: a -8 line reaches the message list without waiting for a
      // frame.
      assertTrue(Game.messages.contains("A status line"));
      ByteArrayOutputStream box = new ByteArrayOutputStream();
      box.write(0);
      box.write(utf("News", "The news text"));
      handler.handlePacket(new DataStreamHolder((byte) -58, box.toByteArray()));
      assertTrue(Game.activeDialog == MessageBox.instance);
      assertEquals("News", field(MessageBox.instance, "title"));
      assertEquals("The news text", field(MessageBox.instance, "body"));
      Game.closeDialog();
      // A -54 packet carries the dialog text, a title and the body that OK opens; only the text
      // and body are checked.
      handler.handlePacket(new DataStreamHolder((byte) -54, utf("Rules", "Rules title", "The rules")));
      waitForPopup("Rules");
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the rules' text", () -> Game.activeDialog == MessageBox.instance, 5000);
      assertEquals("The rules", field(MessageBox.instance, "body"));
      Game.closeDialog();
      // The stand-in's second notice point (row 1, column 7 of a city area) asks with -7 to open
      // its web page: No leaves the game as it was, Yes hands the link to the device.
      java.util.Vector<String> requests = new java.util.Vector<>();
      // Records every text handed to the device, so the test can tell whether Yes sent the link
      // and No did not.
      org.microemu.app.ui.Message.addListener((level, title, text, error) -> requests.addElement(text));
      // FIRE after login enters the city area, as in the other area tests.
      GameHarness.press(GameHarness.FIRE);
      WorldTest.waitInArea();
      // Pass 0 answers No (Right, then FIRE); pass 1 answers Yes.
      for (int answer = 0; answer < 2; answer++) {
         // The test stands one row below the notice point, and holding Up walks onto it.
         WorldTest.standAt(WorldTest.at(7), WorldTest.at(2));
         WorldTest.hold(GameHarness.UP, 300);
         waitForPopup("Web page");
         GameHarness.press(GameHarness.FIRE);
         waitForPopup("Open the stand-in server's web page?");
         Object screen = Game.currentScreen;
         // Nothing has been handed over before answering. In pass 1 this also shows that the
         // earlier No sent nothing.
         assertTrue(requests.isEmpty());
         if (answer == 0) {
            GameHarness.press(GameHarness.RIGHT);
         }
         closePopup();
         assertTrue(Game.currentScreen == screen && Game.activeDialog == null);
      }
      // Exactly one request, from the single Yes.
      GameHarness.waitFor("the link handed to the device", () -> requests.size() == 1, 5000);
      assertTrue(requests.elementAt(0).endsWith("http://localhost/"));
   }
}
