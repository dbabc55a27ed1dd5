package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * Shown instead of the city map when the player comes back to it from the game lobby: the map
 * opens from the middle behind two closing-back curtains, then the city map screen takes over.
 */
public final class TransitionScreen extends BaseScreen {
   private static TransitionScreen instance;
   private static final int FRAMES = 12;
   private int frame;

   public static TransitionScreen getInstance() {
      if (instance == null) {
         instance = new TransitionScreen();
      }
      return instance;
   }

   public final void show() {
      // Reset so that each showing starts with both curtains fully closed.
      frame = 0;
      super.show();
   }

   public final void update() {
      // The map keeps updating underneath, so it is current when it takes over.
      CityMapScreen.getInstance().update();
      if (++frame >= FRAMES) {
         // The transition is shown once, for the first map after the lobby.
         LevelSelectScreen.transitionMode = 0;
         CityMapScreen.getInstance().show();
      }
   }

   public final void paint(Graphics g) {
      CityMapScreen.getInstance().paintOverlay(g);
      // Clears any translation left by the map paint, so the curtains cover the whole screen.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      // Each curtain covers half the screen at first and slides off its side.
      int half = Game.screenWidth / 2 * (FRAMES - frame) / FRAMES;
      g.setColor(0);
      g.fillRect(0, 0, half, Game.screenHeight);
      g.fillRect(Game.screenWidth - half, 0, half, Game.screenHeight);
      super.paint(g);
   }
}
