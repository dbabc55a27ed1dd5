package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * The view onto the world map, in scaled pixels: x and y are the left and top of the screen in
 * the map. It follows the player unless a drag panned it by hand (lastInputTime != 0) or a scene
 * locked it (cameraLocked), eases toward its target, and stays inside the map.
 */
public final class Camera {
   private static Camera instance;
   public static boolean cameraLocked;
   private static int shakeAmount;

   public int x;
   public int y;
   public int targetX;
   public int targetY;
   /** Time of the last manual pan in tenths of a second; 0 while the camera follows the player. */
   public long lastInputTime;
   /** Id of the zone the view was last set up for. */
   public int zone;

   public static Camera getInstance() {
      if (instance == null) {
         instance = new Camera();
      }
      return instance;
   }

   /** Shakes the view by up to amplitude pixels, dying away over the next frames. */
   public static void shake(int amplitude) {
      shakeAmount = amplitude;
   }

   public final void update() {
      // A table (BattleScreen) keeps the view its layout set; elsewhere the view follows the player.
      if (!cameraLocked && lastInputTime == 0L && GameMidlet.player != null && !(Game.currentScreen instanceof BattleScreen)) {
         followPlayer();
      }
      // Moves a third of the remaining gap each frame. Gap 30 moves 10, then 6, then 4.
      x += (targetX - x) / 3;
      y += (targetY - y) / 3;
      // Integer division would leave a gap of 1 or 2 unmoved forever, so gaps under 3 snap to the
      // target.
      if (GameUtil.abs(targetX - x) < 3) {
         x = targetX;
      }
      if (GameUtil.abs(targetY - y) < 3) {
         y = targetY;
      }
      // The shake is added after easing, so the next frame eases back from the shaken spot. The
      // amount falls to two thirds each frame: 9, 6, 4, 2, 1, 0.
      if (shakeAmount > 0) {
         x += GameUtil.nextRandom(shakeAmount * 2 + 1) - shakeAmount;
         y += GameUtil.nextRandom(shakeAmount + 1) - shakeAmount / 2;
         shakeAmount = shakeAmount * 2 / 3;
      }
   }

   /** Pans toward a point, kept inside the map. */
   public final void setTarget(int tx, int ty) {
      targetX = clampX(tx);
      targetY = clampY(ty);
   }

   /** Centres the view on a point of the map at once, kept inside the map. */
   public final void setPosition(int px, int py) {
      // x and y are the top left corner, so half the screen is subtracted to centre the point.
      x = targetX = clampX(px - Game.screenWidth / 2);
      y = targetY = clampY(py - Game.screenHeight / 2);
   }

   /** Puts the view's top left corner on a point at once. */
   public final void moveTo(int px, int py) {
      x = targetX = px;
      y = targetY = py;
   }

   /** Drops any manual pan and centres on the player at once. */
   public final void reset() {
      lastInputTime = 0L;
      shakeAmount = 0;
      if (GameMidlet.player != null) {
         followPlayer();
      }
      x = targetX;
      y = targetY;
   }

   /** Sets the view up for a newly loaded level or region. */
   public final void setZone(int zone) {
      this.zone = zone;
      reset();
   }

   private void followPlayer() {
      targetX = clampX(GameMidlet.player.x * Layout.scale - Game.screenWidth / 2);
      targetY = clampY(GameMidlet.player.y * Layout.scale - Game.screenHeight / 2);
   }

   private static int clampX(int v) {
      // Largest left edge that still shows the map's right border. A 160 px map on a 176 px screen
      // gives -16, so x becomes -8.
      int max = LevelWorld.mapWidth * LevelWorld.cellSize * Layout.scale - Game.screenWidth;
      if (v > max) {
         v = max;
      }
      // A map narrower than the screen stays centred.
      if (v < 0) {
         v = max < 0 ? max / 2 : 0;
      }
      return v;
   }

   private static int clampY(int v) {
      int max = LevelWorld.mapHeight * LevelWorld.cellSize * Layout.scale - Game.screenHeight;
      if (v > max) {
         v = max;
      }
      if (v < 0) {
         v = max < 0 ? max / 2 : 0;
      }
      return v;
   }
}
