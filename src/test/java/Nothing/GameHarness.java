package Nothing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import Nothing.main.Game;

/**
 * Test support for the job tests: the stand-in server (stubs/StandInServer.java) on a free
 * loopback port, and the MIDlet started once per JVM in MicroEmulator's headless mode, in this
 * class loader, so that a test sees the game's own static state. Keys and taps go in through
 * the emulator's display, as a device's keys do.
 */
public final class GameHarness {
   /** MIDP key codes of the emulated device. */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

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
      ServerSocket probe = new ServerSocket(0);
      port = probe.getLocalPort();
      probe.close();
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      server = new ProcessBuilder(java, "stubs/StandInServer.java", String.valueOf(port)).redirectErrorStream(true).start();
      BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
      String line = out.readLine();
      if (line == null || line.indexOf("listening") < 0) {
         throw new IllegalStateException("stand-in server did not start: " + line);
      }
      new Thread(() -> {
         try {
            while (out.readLine() != null) {
            }
         } catch (Exception ignored) {
         }
      }).start();
      Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
      new Thread(() -> org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--resizableDevice", "240", "320", "Nothing.main.GameMidlet"})).start();
      started = true;
      waitFor("the main menu", () -> Game.currentScreen instanceof MenuBuilder, 20000);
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
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (screen: " + Game.currentScreen + ")");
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
}
