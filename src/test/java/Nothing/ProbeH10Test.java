package Nothing;

import org.junit.Test;

import Nothing.main.Game;

public class ProbeH10Test {
   static void p(String s) throws Exception {
      System.err.println("PROBE " + s + " screen=" + Game.currentScreen + " dialog=" + Game.activeDialog + " popup=" + GameHarness.popupText() + " menu=" + Game.scrollMenu.active);
   }
   @Test
   public void probe() throws Exception {
      GameHarness.login("h10probe", "pw");
      GameHarness.press(GameHarness.LEFT_SOFT);
      Thread.sleep(500);
      p("menu");
      GameHarness.chooseMenuEntry(Strings.changePassword);
      Thread.sleep(500);
      p("chpw");
      GameHarness.fillForm(new String[] {"pw", "new1", "new2"});
      GameHarness.press(GameHarness.FIRE);
      Thread.sleep(500);
      p("mismatch");
      GameHarness.press(GameHarness.FIRE);
      Thread.sleep(500);
      p("closed");
      GameHarness.press(GameHarness.UP);
      GameHarness.fillForm(new String[] {"new2"});
      GameHarness.press(GameHarness.FIRE);
      Thread.sleep(1500);
      p("valid");
      GameHarness.press(GameHarness.FIRE);
      Thread.sleep(500);
      p("after");
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.inviteFriends);
      Thread.sleep(500);
      System.err.println("PROBE display=" + org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
      javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
      ((javax.microedition.lcdui.TextField) f.get(0)).setString("0901234567");
      Thread.sleep(300);
      GameHarness.fireCommand(javax.microedition.lcdui.Command.OK);
      Thread.sleep(1000);
      p("invite");
      System.err.println("PROBE display=" + GameHarness.current());
      GameHarness.press(GameHarness.FIRE);
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.exitLabel);
      Thread.sleep(500);
      p("exit?");
      GameHarness.press(GameHarness.FIRE);
      Thread.sleep(1500);
      p("exited");
      System.err.println("PROBE connected=" + ServerConnection.getInstance().connected);
      GameHarness.selectMainRow(6);
      GameHarness.press(GameHarness.FIRE);
      Thread.sleep(500);
      p("exit main?");
      GameHarness.press(GameHarness.FIRE);
      Thread.sleep(1500);
      p("exit main");
   }
}
