package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * "Go home" from the city map: asks the server for the player's own house (mode 11, no friend
 * target) and waits over the map until the house arrives and its screen takes over. Back returns
 * to the city.
 */
public final class HomeScreen extends BaseScreen {
   private static HomeScreen instance;

   public static HomeScreen getInstance() {
      if (instance == null) {
         instance = new HomeScreen();
      }
      return instance;
   }

   public HomeScreen() {
      rightCommand = new MenuEntry(Strings.back, 0);
   }

   public final void show() {
      super.show();
      // Cleared before the request so that mode 11 fetches the player's own house.
      CityMapScreen.targetId = -1;
      RequestSender.getInstance().requestScreen(11);
      Game.showLoading();
   }

   public final void onCommand(int command) {
      // Other commands are ignored. Back hides the loading indicator before the map returns.
      if (command == 0) {
         Game.hideLoading();
         CityMapScreen.getInstance().show();
      }
   }

   public final void update() {
      CityMapScreen.getInstance().update();
   }

   public final void paint(Graphics g) {
      CityMapScreen.getInstance().paintOverlay(g);
      // Undoes any translation left by the map overlay, so the label uses screen coordinates.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      Game.font.drawString(g, Strings.goHome, Game.centerX, Game.centerY - Layout.fontHeight / 2, 2);
      super.paint(g);
   }
}
