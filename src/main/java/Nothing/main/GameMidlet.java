package Nothing.main;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import Nothing.Action;
import Nothing.Audio;
import Nothing.OptionsScreen;
import Nothing.DefaultStrings;
import Nothing.GameUtil;
import Nothing.MessageBox;
import Nothing.ServerConnection;
import Nothing.MainMessageHandler;
import Nothing.SplashScreen;
import Nothing.Unit;
import Nothing.UnitStats;

/**
 * The MIDlet: starts the engine once and holds the session state that outlives the screens (the
 * player, its stats, the game state and the city list tables).
 */
public class GameMidlet extends MIDlet {

   public static GameMidlet midlet;

   /** The local player. */
   public static Unit player;
   public static UnitStats playerStats;
   /** The client state the server put us in (8 = reset, 9/11 = in a house or farm, ...). */
   public static int gameState;
   public static Vector routeList;
   /** Health and energy shown by the status bar. */
   public static Vitals hud = new Vitals();
   /** The item and its extra data that the map screen is started with. */
   public static Object gameExtra;
   public static ItemRef gameData;
   public static int deviceType, gameMode, screenId;
   public static Action pendingAction;

   /**
    * The city list, per language (OptionsScreen slot 4): the files it is read from, and per group
    * the names (group title first), the hosts and the ports of its cities.
    */
   public static String[][] cityFiles = { { "/cities_vi.txt" }, { "/cities_en.txt" } };
   /**
    * Only the language dimension is allocated here; the per-group arrays stay null until a city
    * file is read. The index matches the row in cityFiles.
    */
   public static String[][][] cityNames = new String[2][][];
   public static String[][][] cityHosts = new String[2][][];
   public static int[][][] cityPorts = new int[2][][];

   private boolean started;

   public GameMidlet() {
      midlet = this;
   }

   /** Runs once: texts, tables, the canvas and its metrics, settings, the player, the network. */
   protected void startApp() {
      // startApp runs again after every pause, so the started flag keeps the engine from being
      // built twice; a resume only puts the canvas back.
      if (started) {
         if (Game.canvas != null) {
            Display.getDisplay(this).setCurrent(Game.canvas);
         }
         return;
      }
      started = true;
      midlet = this;
      new DefaultStrings();
      GameUtil.initTables();
      new Game();
      // The canvas is made current before Game.init, so the init runs with the canvas already on
      // screen.
      Display.getDisplay(this).setCurrent(Game.canvas);
      Game.init();
      player = new Unit();
      playerStats = new UnitStats();
      OptionsScreen.getInstance().loadSettings();
      ServerConnection.getInstance().setHandler(MainMessageHandler.getInstance());
      SplashScreen.getInstance().show();
      Game.start();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      Game.stop();
      ServerConnection.getInstance().close();
      Audio.player.stopAll();
   }

   /** Opens a link in the phone's browser. */
   public static void openUrl(String url) {
      try {
         midlet.platformRequest(url);
      } catch (Exception e) {
         Game.showMessage(url);
      }
   }

   /** Shows a document (news, help): a link opens in the browser, plain text in a message box. */
   public static void openDocument(String link, String summary) {
      // Only a "://" after at least one character counts as a link. A null link, or text without a
      // scheme, goes to the message box as its body.
      if (link != null && link.indexOf("://") > 0) {
         openUrl(link);
      } else {
         showMessage(summary, link);
      }
   }

   /** Runs a command string the server sent and the player accepted (an sms: or http: request). */
   public static void runCommand(String command) {
      openUrl(command);
   }

   /** A message box with a title and a text. */
   public static void showMessage(String title, String text) {
      MessageBox.getInstance().show(new Hashtable(), title, text, (byte) -1);
      Game.activeDialog = MessageBox.getInstance();
   }

   /** Reads a UTF-8 resource as text, or null when it is missing. */
   public static String loadText(String name) {
      InputStream in = GameMidlet.class.getResourceAsStream(name);
      if (in == null) {
         return null;
      }
      try {
         java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
         byte[] buf = new byte[512];
         int n;
         // The loop ends when read returns -1 at the end of the stream.
         while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
         }
         in.close();
         return new String(out.toByteArray(), "UTF-8");
      } catch (Exception e) {
         // A read or decoding error returns null, the same as a missing resource.
         return null;
      }
   }

   /** Health and energy of the player (0..100). */
   public static final class Vitals {
      public byte health = 100, energy = 100;
   }

   /** The item the map screen was opened for. */
   public static final class ItemRef {
      public int itemId = -1;
   }
}
