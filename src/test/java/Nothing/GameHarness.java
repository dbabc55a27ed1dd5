package Nothing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * Test support for the job tests: the stand-in server (stubs/StandInServer.java) on a free
 * loopback port, and the MIDlet started once per JVM in MicroEmulator's headless mode, in this
 * class loader, so that a test sees the game's own static state. Keys and taps go in through
 * the emulator's display, as a device's keys do.
 */
public final class GameHarness {
   /** MIDP key codes of the emulated device. */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   /**
    * This is set once in start and read by chooseLocalCity to point the cities at the server.
    */
   public static int port;
   private static Process server;
   private static boolean started;

   public interface Condition {
      boolean holds() throws Exception;
   }

   private GameHarness() {
   }

   /** Starts the stand-in server and the MIDlet once, and waits for the main menu. */
   public static synchronized void start() throws Exception {
      if (started) {
         return;
      }
      // Port 0 asks the system for a free port, and the probe is closed so the server process can
      // bind it.
      ServerSocket probe = new ServerSocket(0);
      port = probe.getLocalPort();
      probe.close();
      // The server runs as a single source file under the same Java as the tests.
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      server = new ProcessBuilder(java, "stubs/StandInServer.java", String.valueOf(port)).redirectErrorStream(true).start();
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      // The first line must say "listening" before the MIDlet is started; a null line means the
      // process ended without output.
      String line = out.readLine();
      if (line == null || line.indexOf("listening") < 0) {
         throw new IllegalStateException("stand-in server did not start: " + line);
      }
      // The rest of the output is drained, so the server never blocks writing to a full pipe.
      new Thread(() -> {
         try {
            while (out.readLine() != null) {
            }
         } catch (Exception ignored) {
         }
      }).start();
      // The server is destroyed when the JVM exits, so no server process outlives the test run.
      Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
      // The emulator gets its own thread so that start can go on to wait for the main menu; the
      // "memory" option keeps record stores in memory.
      new Thread(() -> org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--resizableDevice", "240", "320", "Nothing.main.GameMidlet"})).start();
      // This is set before the wait, so after a timeout later calls return at once instead of
      // starting a second server and MIDlet.
      started = true;
      waitFor("the main menu", () -> Game.currentScreen instanceof MainMenuScreen, 20000);
   }

   /** Waits until the condition holds, or fails the test after the given time. */
   public static void waitFor(String what, Condition condition, long millis) throws Exception {
      long end = System.currentTimeMillis() + millis;
      while (true) {
         try {
            if (condition.holds()) {
               return;
            }
         } catch (NullPointerException notYet) {
         }
         // The condition is checked before the deadline, so even a 0 ms wait gets one check.
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (screen: " + Game.currentScreen + ", dialog: "
                  + Game.activeDialog + ", popup: " + popupText() + ")");
         }
         Thread.sleep(50);
      }
   }

   private static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** Presses and releases a key, a frame apart, as a device does. */
   public static void press(int keyCode) throws Exception {
      display().keyPressed(keyCode);
      // Every press takes 240 ms, and loops of presses use up part of the callers' timeouts.
      Thread.sleep(120);
      display().keyReleased(keyCode);
      Thread.sleep(120);
   }

   /** Taps the screen at x, y. */
   public static void tap(int x, int y) throws Exception {
      display().pointerPressed(x, y);
      Thread.sleep(120);
      display().pointerReleased(x, y);
      Thread.sleep(120);
   }

   // ------------------------------------------------------------------ log in (H10)

   /**
    * Brings the running game from wherever it is to the city map, logged in as name: the main
    * menu's Login row, the form filled in through the device text editor, the city list with the
    * local city pointed at the stand-in's port, then the character creation when the account has
    * no character yet. Already on the city map as name, it does nothing. The stand-in makes an
    * account on the first login of a name.
    */
   public static void login(String name, String password) throws Exception {
      enter(name, password, false);
   }

   /** As login, but through the main menu's Register row (terms accepted, password repeated). */
   public static void register(String name, String password) throws Exception {
      enter(name, password, true);
   }

   /** True while the city map (the zone chooser that openCityMap builds) is the screen. */
   public static boolean onCityMap() {
      return Game.currentScreen == MapScreen.instance && MapScreen.tutorial && LevelWorld.level == -1;
   }

   private static void enter(String name, String password, boolean register) throws Exception {
      start();
      // The shortcut applies only when nothing is open, the connection is up and the session has
      // this same name; anything else logs out and in again.
      if (onCityMap() && Game.popup == null && Game.activeDialog == null && ServerConnection.getInstance().connected
            && name.equals(MainMenuScreen.getInstance().session.getName())) {
         return;
      }
      toMainMenu();
      // Row 0 is Login and row 1 is Register.
      selectMainRow(register ? 1 : 0);
      press(FIRE);
      if (register) {
         // The terms question: Yes is the first choice.
         waitFor("the terms question", () -> Game.popup != null, 5000);
         press(FIRE);
      }
      waitFor("the account form", () -> Game.activeDialog == FormDialog.instance, 5000);
      // The register form has a third field, which repeats the password.
      fillForm(register ? new String[] {name, password, password} : new String[] {name, password});
      press(FIRE);
      chooseLocalCity();
      waitFor("the character creation or the city map", () -> Game.popup == null
            && (onCityMap() || Game.currentScreen == SlotLoadoutScreen.getInstance()), 20000);
      // If the city map is not showing, the account has no character yet, so the creation screen
      // is up.
      if (!onCityMap()) {
         // The creation screen's OK (left soft key) submits the look it shows.
         press(LEFT_SOFT);
         waitFor("the city map after the character creation", () -> onCityMap() && Game.popup == null, 20000);
         // The stand-in's news box comes once an account, over the city map the creation opens; Back closes it.
         waitFor("the news box", () -> Game.activeDialog != null && Game.activeDialog == MessageBox.instance, 5000);
         press(RIGHT_SOFT);
         waitFor("the news box closed", () -> Game.activeDialog == null, 5000);
      }
   }

   /** Leaves a running session through the program's own log out, and closes what is open over the menu. */
   public static void toMainMenu() throws Exception {
      if (ServerConnection.getInstance().connected || Game.currentScreen != MainMenuScreen.getInstance()) {
         // The reader is taken before the reset, so the wait below watches this session's thread.
         Thread reader = ServerConnection.getInstance().thread;
         Game.clearScreen();
         CityMapScreen.resetGameState();
         // The session's reader must be gone before the next connection: on its way out it
         // resets whatever connection is up (a person takes seconds here, the harness not).
         waitFor("the last session's reader to end", () -> reader == null || !reader.isAlive(), 5000);
      }
      // The screen is cleared even when no session ran, so any popup or dialog over the menu
      // closes.
      Game.clearScreen();
      waitFor("the main menu", () -> Game.currentScreen == MainMenuScreen.getInstance() && Game.popup == null
            && Game.activeDialog == null, 5000);
   }

   /** Moves the main menu's selection to the row, with the Up and Down keys. */
   public static void selectMainRow(int row) throws Exception {
      // At most 10 presses are made, and the check below fails the test if the row is still not
      // reached.
      for (int i = 0; i < 10 && MainMenuScreen.getInstance().mode != row; i++) {
         press(MainMenuScreen.getInstance().mode > row ? UP : DOWN);
      }
      if (MainMenuScreen.getInstance().mode != row) {
         throw new AssertionError("main menu row " + row + " not reached");
      }
   }

   /** Types each text into the form's fields in turn (FormDialog), the first field focused. */
   public static void fillForm(String[] texts) throws Exception {
      for (int i = 0; i < texts.length; i++) {
         if (i > 0) {
            // The first field is focused already, and Down moves to each next one.
            press(DOWN);
         }
         type(texts[i]);
      }
   }

   /**
    * Opens the device text editor on the focused field (its Edit command on the right soft key),
    * puts the text in and answers OK, as a user does on the phone's editor.
    */
   public static void type(String text) throws Exception {
      press(RIGHT_SOFT);
      waitFor("the device text editor", () -> display().getCurrent() instanceof TextBox, 5000);
      TextBox box = (TextBox) display().getCurrent();
      box.setString(text);
      // The OK command goes through the display, so the game receives it as it would from the
      // editor's soft key.
      display().commandAction(command(box, Command.OK), box);
      waitFor("the game canvas", () -> display().getCurrent() == Game.canvas, 5000);
   }

   /** The LCDUI screen the device shows (Game.canvas, or a TextBox/Form the game put up). */
   public static Displayable current() {
      return display().getCurrent();
   }

   /** Fires the shown LCDUI screen's command of that type (Command.OK, Command.BACK...), as its soft key does. */
   public static void fireCommand(int type) throws Exception {
      Displayable d = current();
      display().commandAction(command(d, type), d);
   }

   private static Command command(Displayable d, int type) throws Exception {
      // getCommands is not public on Displayable, so it is called by reflection.
      Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      Vector commands = (Vector) m.invoke(d);
      for (int i = 0; i < commands.size(); i++) {
         if (((Command) commands.elementAt(i)).getCommandType() == type) {
            return (Command) commands.elementAt(i);
         }
      }
      throw new AssertionError("no command of type " + type + " on " + d);
   }

   /**
    * On the city list: points every city of the first group at the stand-in's port (the loaded
    * list is the setting; its file names another port), opens the group and selects a city.
    */
   public static void chooseLocalCity() throws Exception {
      waitFor("the city list", () -> Game.currentScreen == CitySelectScreen.getInstance() && Game.popup == null, 5000);
      // Option slot 4 picks the row of cityPorts, and only group 0 is rewritten.
      int language = OptionsScreen.getInstance().slotValues[4];
      int[] ports = GameMidlet.cityPorts[language][0];
      for (int i = 0; i < ports.length; i++) {
         // This writes into the game's own array, so the next connection uses the server's port.
         ports[i] = port;
      }
      selectCity();
   }

   /** On the city list: chooses a city of the first group with Select, which connects to it. */
   public static void selectCity() throws Exception {
      CitySelectScreen cities = CitySelectScreen.getInstance();
      // Select (left soft key) opens the group, a city of it picked; Select on an open group
      // connects to that city. The list keeps its group open from an earlier visit, so Select is
      // pressed once more only while the group is closed. (Fire is the list's Update command.)
      Field expanded = CitySelectScreen.class.getDeclaredField("expanded");
      expanded.setAccessible(true);
      if (!expanded.getBoolean(cities)) {
         press(LEFT_SOFT);
         waitFor("the group open", () -> expanded.getBoolean(cities), 5000);
      }
      press(LEFT_SOFT);
   }

   /** The text of the popup that is up (message, question or loading), or null. */
   public static String popupText() throws Exception {
      ChoicePopup p = Game.popup;
      if (p == null) {
         return null;
      }
      Field f = ChoicePopup.class.getDeclaredField("title");
      f.setAccessible(true);
      return (String) f.get(p);
   }

   /**
    * In the open pop-up menu (Game.scrollMenu, e.g. the city map's Menu soft key), moves the
    * selection with Down to the entry of that label and chooses it (Select, the left soft key).
    */
   public static void chooseMenuEntry(String label) throws Exception {
      waitFor("the menu", () -> Game.scrollMenu.active, 5000);
      Field itemsField = ScrollMenu.class.getDeclaredField("items");
      Field selectedField = ScrollMenu.class.getDeclaredField("selectedIndex");
      itemsField.setAccessible(true);
      selectedField.setAccessible(true);
      Vector items = (Vector) itemsField.get(Game.scrollMenu);
      int target = -1;
      // There is no break, so when labels repeat the last matching entry wins.
      for (int i = 0; i < items.size(); i++) {
         if (label.equals(((MenuEntry) items.elementAt(i)).label)) {
            target = i;
         }
      }
      if (target < 0) {
         throw new AssertionError("no menu entry " + label);
      }
      // At most one Down per entry is pressed, and the left soft key is pressed whether or not the
      // target was reached.
      for (int i = 0; i < items.size() && selectedField.getInt(Game.scrollMenu) != target; i++) {
         press(DOWN);
      }
      press(LEFT_SOFT);
   }

   /**
    * In the slot menu (ScrollMenuScreen: the city map Menu's first entry, the world's centre soft
    * key), moves the selection with Right to the slot of that label and chooses it (Select, the
    * right soft key).
    */
   public static void chooseSlot(String label) throws Exception {
      waitFor("the slot menu", () -> Game.currentScreen == ScrollMenuScreen.getInstance(), 5000);
      Field itemsField = ScrollMenuScreen.class.getDeclaredField("items");
      Field selectedField = ScrollMenuScreen.class.getDeclaredField("selectedIndex");
      itemsField.setAccessible(true);
      selectedField.setAccessible(true);
      Vector items = (Vector) itemsField.get(ScrollMenuScreen.getInstance());
      int target = -1;
      for (int i = 0; i < items.size(); i++) {
         if (label.equals(((MenuEntry) items.elementAt(i)).label)) {
            target = i;
         }
      }
      if (target < 0) {
         throw new AssertionError("no slot " + label);
      }
      // At most one Right per slot is pressed before Select.
      for (int i = 0; i < items.size() && selectedField.getInt(ScrollMenuScreen.getInstance()) != target; i++) {
         press(RIGHT);
      }
      press(RIGHT_SOFT);
   }
}
