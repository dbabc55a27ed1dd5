package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * Base type for anything updated and painted each frame from the Game list.
 */
public abstract class ScreenEntity {
   public boolean removed = false;

   public abstract void update();

   public abstract void paint(Graphics graphics);

   /**
    * Takes this entity out of Game.entities without touching the removed flag.
    */
   public void remove() {
      Game.entities.removeElement(this);
   }
}
