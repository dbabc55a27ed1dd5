package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object held in LevelWorld's lists (units, effects, projectiles). LevelWorld
 * draws each with paint and advances it with updateAnimation, then sorts by y.
 */
public class Sprite {
   /** Display scale of the world, equal to Layout.scale. */
   public static int scale = 1;
   /** The world being shown; LevelWorld sets it when it is built. */
   public static LevelWorld world;

   /** Position in unscaled world pixels. */
   public int x;
   public int y;
   /** 0 Unit, 1 MapObject, 2 MovingUnit, 4 Wanderer, 5 BouncingItem, 6 AnimSprite, 7 special farm unit. */
   public byte type;
   /** Head height: where selection icons, effects and name tags go above y. */
   public short height;

   /**
    * Both hooks are empty here, so a subclass that overrides neither stays in the world's lists
    * but is never drawn or moved.
    */
   public void paint(Graphics g) {
   }

   /**
    * Called for every sprite on each world update, whether or not the sprite moves.
    */
   public void updateAnimation() {
   }
}
