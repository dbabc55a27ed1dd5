package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * Issue 10: the city list (J3), log in and register (J4), the character creation (J5) and the
 * city map's zones (J6), through the main menu as a user goes, against the stand-in server; and
 * the branches they rest on: empty fields refused, a failed connection, the remembered login.
 */
public class LoginTest {
   /**
    * Main row 0 is the login entry, row 1 is register and row 2 is the remember-password switch.
    */
   private static void openLoginForm() throws Exception {
      GameHarness.start();
      GameHarness.toMainMenu();
      GameHarness.selectMainRow(0);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the login form", () -> Game.activeDialog == FormDialog.instance, 5000);
   }

   private static void waitForPopup(String text) throws Exception {
      // Compares with the text first, so no popup (a null text) just keeps the wait going.
      GameHarness.waitFor("the message \"" + text + "\"", () -> text.equals(GameHarness.popupText()), 10000);
   }

   /** J3: the filled-in form opens the city list, which lists the local city; Update reads it again; Back returns. */
   @Test
   public void cityListListsTheLocalCity() throws Exception {
      openLoginForm();
      GameHarness.fillForm(new String[] {"h10cities", "pw"});
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the city list", () -> Game.currentScreen == CitySelectScreen.getInstance(), 5000);
      // Option slot 4 picks the language, which indexes every city table.
      int language = OptionsScreen.getInstance().slotValues[4];
      // One group (its title, then the local city), the city's host the loopback address.
      assertEquals(2, GameMidlet.cityNames[language][0].length);
      String city = GameMidlet.cityNames[language][0][1];
      assertEquals("127.0.0.1", GameMidlet.cityHosts[language][0][0]);
      // Changed so the wait below only passes once the file has really been read again.
      GameMidlet.cityNames[language][0][1] = "changed";
      // Fire is the list's Update command: the list file is read again.
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the list read again", () -> city.equals(GameMidlet.cityNames[language][0][1]), 5000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the main menu", () -> Game.currentScreen == MainMenuScreen.getInstance(), 5000);
   }

   /**
    * J3: in a list of three groups (the list's tables hold them for this case), with the third
    * group open, a tap on the second group's row closes the open group and selects the tapped one.
    */
   @Test
   public void tapOnAGroupAboveTheOpenOneSelectsIt() throws Exception {
      openLoginForm();
      GameHarness.fillForm(new String[] {"h10groups", "pw"});
      int language = OptionsScreen.getInstance().slotValues[4];
      String[][] titles = GameMidlet.cityNames[language];
      String[][] codes = GameMidlet.cityHosts[language];
      int[][] ports = GameMidlet.cityPorts[language];
      synchronized (Game.class) {
         // In each group the names start with the group's title and then its cities; hosts and
         // ports hold one entry per city, so they are one shorter.
         GameMidlet.cityNames[language] = new String[][] {{"North", "N1"}, {"Centre", "C1"}, {"South", "S1", "S2"}};
         GameMidlet.cityHosts[language] = new String[][] {{"127.0.0.1"}, {"127.0.0.1"}, {"127.0.0.1", "127.0.0.1"}};
         GameMidlet.cityPorts[language] = new int[][] {{1}, {1}, {1, 1}};
      }
      try {
         GameHarness.press(GameHarness.FIRE);
         CitySelectScreen cities = CitySelectScreen.getInstance();
         // A popup still open would take the key presses below.
         GameHarness.waitFor("the city list", () -> Game.currentScreen == cities && Game.popup == null, 5000);
         java.lang.reflect.Field expanded = CitySelectScreen.class.getDeclaredField("expanded");
         expanded.setAccessible(true);
         if (expanded.getBoolean(cities)) {
            // The list keeps the first group open from an earlier visit: Up from its city closes it.
            GameHarness.press(GameHarness.UP);
         }
         // Two Downs move from group 0 to group 2.
         GameHarness.press(GameHarness.DOWN);
         GameHarness.press(GameHarness.DOWN);
         assertEquals(2, cities.selectedIndex);
         GameHarness.press(GameHarness.LEFT_SOFT);
         GameHarness.waitFor("the third group open", () -> expanded.getBoolean(cities), 5000);
         // Row 1 of the list, under the pointer as the list is scrolled.
         int y = staticInt("viewY") - staticInt("scrollY") + BaseScreen.rowHeight * 3 / 2;
         GameHarness.tap(staticInt("viewX") + 30, y);
         GameHarness.waitFor("the third group closed", () -> !expanded.getBoolean(cities), 5000);
         assertEquals(1, cities.selectedIndex);
         GameHarness.press(GameHarness.RIGHT_SOFT);
         GameHarness.waitFor("the main menu", () -> Game.currentScreen == MainMenuScreen.getInstance(), 5000);
      } finally {
         // Puts the file's tables back even when an assertion fails, so later tests see the real
         // list.
         synchronized (Game.class) {
            GameMidlet.cityNames[language] = titles;
            GameMidlet.cityHosts[language] = codes;
            GameMidlet.cityPorts[language] = ports;
         }
      }
   }

   private static int staticInt(String name) throws Exception {
      java.lang.reflect.Field f = CitySelectScreen.class.getDeclaredField(name);
      f.setAccessible(true);
      // The fields are static, so there is no instance to read from.
      return f.getInt(null);
   }

   /** J4: registering a new name logs in with it and reaches the city map; logging in again with it does too. */
   @Test
   public void registerThenLogIn() throws Exception {
      GameHarness.register("h10reg", "secret");
      assertTrue(GameHarness.onCityMap());
      assertEquals("h10reg", MainMenuScreen.getInstance().session.getName());
      assertTrue(GameMidlet.player.id > 0);
      GameHarness.toMainMenu();
      // Going back to the main menu drops the connection, and the login below has to open a new
      // one.
      assertFalse(ServerConnection.getInstance().connected);
      GameHarness.login("h10reg", "secret");
      assertTrue(GameHarness.onCityMap());
   }

   /**
    * J5: a new account gets the creation screen once, its panel in place after another account
    * walked an area (the world's camera moved); its OK opens the city map, and the next login
    * skips it.
    */
   @Test
   public void characterIsCreatedOnce() throws Exception {
      // Walks another account so that the world's camera is off its origin before the creation
      // screen opens.
      GameHarness.login("h10walker", "pw");
      GameHarness.press(GameHarness.FIRE);
      WorldTest.waitInArea();
      WorldTest.hold(GameHarness.RIGHT, 3000);
      GameHarness.waitFor("the camera moved", () -> Camera.getInstance().x > 0, 5000);
      openLoginForm();
      GameHarness.fillForm(new String[] {"h10create", "pw"});
      GameHarness.press(GameHarness.FIRE);
      GameHarness.chooseLocalCity();
      GameHarness.waitFor("the creation screen", () -> Game.currentScreen == SlotLoadoutScreen.getInstance() && Game.popup == null, 20000);
      // Paints into an image the test reads back, not into the display.
      javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(Game.screenWidth, Game.screenHeight);
      SlotLoadoutScreen.getInstance().paint(shot.getGraphics());
      MenuPanel panel = MenuPanel.getInstance();
      int[] pixel = new int[1];
      shot.getRGB(pixel, 0, 1, panel.x + 6, panel.y + panel.height - 6, 1, 1);
      // getRGB gives ARGB, so the alpha is masked off; the point is 6 pixels inside the panel's
      // lower left corner.
      assertEquals("the panel's fill on the screen", Game.PANEL_FILL, pixel[0] & 0xffffff);
      // The screen dresses the new character: four worn items and the face (item 4).
      assertEquals(5, GameMidlet.player.items.size());
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the city map", () -> GameHarness.onCityMap() && Game.popup == null, 20000);
      GameHarness.toMainMenu();
      openLoginForm();
      GameHarness.fillForm(new String[] {"h10create", "pw"});
      GameHarness.press(GameHarness.FIRE);
      GameHarness.chooseLocalCity();
      // Either screen ends the wait, so a creation screen that shows up again fails at once
      // instead of timing out.
      GameHarness.waitFor("the city map", () -> GameHarness.onCityMap() && Game.popup == null
            || Game.currentScreen == SlotLoadoutScreen.getInstance(), 20000);
      assertTrue("the creation screen came back", GameHarness.onCityMap());
      assertEquals(5, GameMidlet.player.items.size());
   }

   /**
    * J6: on the city map the arrow keys choose a zone and Select joins its area (zone 4 enters
    * region 11, the stand-in's zone of two areas, as the others do). In an area, a door to that
    * zone (region 13's, column 15) opens the sub-area map: its Back returns to the area, where the
    * player walks on; its Select enters the point chosen, whose label the area's banner shows; the
    * bus stop (column 1) leaves for the city map.
    */
   @Test
   public void chooseAZoneOfTheCityMap() throws Exception {
      GameHarness.login("h10zone", "pw");
      // Down, Left: zone 3 -> 6 -> 4
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.LEFT);
      assertEquals(4, MapScreen.getInstance().selected);
      GameHarness.press(GameHarness.FIRE);
      WorldTest.waitInArea(11);
      // region 11's door (column 15) leads to region 13, whose door leads back to region 11's zone
      walkInto(15);
      WorldTest.waitInArea(13);
      walkInto(15);
      waitForSubAreaMap();
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the area again", () -> Game.currentScreen == CityMapScreen.getInstance()
            && LevelWorld.units.contains(GameMidlet.player), 5000);
      walkInto(15);
      waitForSubAreaMap();
      // Read before Fire, so that the area entered and the banner can be checked against this
      // point.
      MapPoint point = (MapPoint) MapScreen.getInstance().points.elementAt(MapScreen.getInstance().selected);
      GameHarness.press(GameHarness.FIRE);
      WorldTest.waitInArea(point.areaId);
      java.lang.reflect.Field text = Game.Banner.class.getDeclaredField("text");
      text.setAccessible(true);
      assertEquals(point.label, text.get(Game.regionTitle));
      walkInto(1);
      GameHarness.waitFor("the city map", () -> GameHarness.onCityMap() && Game.popup == null, 10000);
   }

   /** J6: a sideways swipe over the city map, let go while it moves, leftwards then rightwards, scrolls it neither up nor down. */
   @Test
   public void aSidewaysSwipeScrollsTheCityMapSideways() throws Exception {
      // logged in anew, the city map opens at its first scroll
      GameHarness.start();
      GameHarness.toMainMenu();
      GameHarness.login("h10swipe", "pw");
      java.lang.reflect.Field scrollY = MapScreen.class.getDeclaredField("scrollY");
      scrollY.setAccessible(true);
      org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
      // Two passes: step -20 swipes leftwards from x 200, and step 20 swipes rightwards from x 40;
      // both end at x 120.
      for (int step = -20; step <= 20; step += 40) {
         // Lets any earlier scroll settle before its value is taken.
         Thread.sleep(1000);
         int y = scrollY.getInt(null);
         int x = step < 0 ? 200 : 40;
         d.pointerPressed(x, 150);
         for (int i = 0; i < 4; i++) {
            // Four drags 40 ms apart and a release right after, so the pointer is let go while it
            // is still moving.
            Thread.sleep(40);
            d.pointerDragged(x += step, 150);
         }
         d.pointerReleased(x, 150);
         // Time for any motion left after the release to end before the scroll is compared.
         Thread.sleep(1500);
         assertEquals("no scroll up or down", y, scrollY.getInt(null));
      }
   }

   private static void waitForSubAreaMap() throws Exception {
      GameHarness.waitFor("the sub-area map", () -> Game.currentScreen == MapScreen.getInstance() && !MapScreen.tutorial
            && Game.popup == null, 10000);
   }

   /** In an area, the player stands two rows below row 1's cell of that column and walks up into it. */
   private static void walkInto(int column) throws Exception {
      // Cells are 24 pixels and the position is a cell's centre; for column 15 that is x 372, y
      // 84, row 3.
      GameMidlet.player.setPosition(column * 24 + 12, 3 * 24 + 12);
      Thread.sleep(300);
      WorldTest.hold(GameHarness.UP, 1500);
   }

   /** An empty name, an empty password and a register password not repeated alike are refused with the form's texts. */
   @Test
   public void emptyFieldsAreRefused() throws Exception {
      openLoginForm();
      GameHarness.fillForm(new String[] {"", "pw"});
      GameHarness.press(GameHarness.FIRE);
      waitForPopup(Strings.passwordErrors[0]);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the popup closed", () -> Game.popup == null, 5000);
      GameHarness.press(GameHarness.UP);
      GameHarness.fillForm(new String[] {"h10empty", ""});
      GameHarness.press(GameHarness.FIRE);
      waitForPopup(Strings.passwordErrors[1]);
      // A refused login leaves the form open.
      assertTrue(Game.activeDialog == FormDialog.instance);
      GameHarness.toMainMenu();
      GameHarness.selectMainRow(1);
      GameHarness.press(GameHarness.FIRE);
      // Register first asks about the terms, and Fire accepts them.
      GameHarness.waitFor("the terms question", () -> Game.popup != null, 5000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the register form", () -> Game.activeDialog == FormDialog.instance, 5000);
      GameHarness.fillForm(new String[] {"h10empty", "one", "two"});
      GameHarness.press(GameHarness.FIRE);
      waitForPopup(Strings.passwordErrors[3]);
      GameHarness.toMainMenu();
   }

   /**
    * A city whose server does not answer: the connection fails, the city list comes back with
    * Strings.connectFail, and its Yes updates the list from the file.
    */
   @Test
   public void failedConnectionIsRefused() throws Exception {
      openLoginForm();
      GameHarness.fillForm(new String[] {"h10refused", "pw"});
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the city list", () -> Game.currentScreen == CitySelectScreen.getInstance(), 5000);
      // Binds any free port and closes it, so nothing is listening there and the connection is
      // refused.
      ServerSocket probe = new ServerSocket(0);
      int closed = probe.getLocalPort();
      probe.close();
      // Changes the table's own array, so every city of the first group points at the closed port.
      int[] ports = GameMidlet.cityPorts[OptionsScreen.getInstance().slotValues[4]][0];
      for (int i = 0; i < ports.length; i++) {
         ports[i] = closed;
      }
      GameHarness.selectCity();
      waitForPopup(Strings.connectFail);
      assertTrue(Game.currentScreen == CitySelectScreen.getInstance());
      assertFalse(ServerConnection.getInstance().connected);
      GameHarness.press(GameHarness.FIRE);
      // Reading the list again replaces the ports that were changed.
      GameHarness.waitFor("the list updated", () -> GameMidlet.cityPorts[OptionsScreen.getInstance().slotValues[4]][0][0] != closed
            && Game.popup == null, 5000);
      GameHarness.toMainMenu();
   }

   /**
    * With Remember password set, the name and password are saved at login and read back by the
    * menu at the next start; with it cleared, only the name is.
    */
   @Test
   public void rememberedLoginIsLoaded() throws Exception {
      GameHarness.start();
      GameHarness.toMainMenu();
      String saved = GameUtil.loadString("login");
      // A saved login that ends in "1" means the password is remembered; otherwise the switch on
      // row 2 turns it on.
      if (saved == null || !saved.endsWith("1")) {
         GameHarness.selectMainRow(2);
         GameHarness.press(GameHarness.FIRE);
      }
      GameHarness.login("h10remember", "pw7");
      // A new menu loads the saved login the same way a restart does.
      MainMenuScreen restarted = new MainMenuScreen();
      assertEquals("h10remember", restarted.session.getName());
      assertEquals("pw7", restarted.session.password);
      GameHarness.toMainMenu();
      // Switching it off rewrites the saved login with no further login: the name is kept and the
      // password is left empty.
      GameHarness.selectMainRow(2);
      GameHarness.press(GameHarness.FIRE);
      restarted = new MainMenuScreen();
      assertEquals("h10remember", restarted.session.getName());
      assertEquals("", restarted.session.password);
   }
}
