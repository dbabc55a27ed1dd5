package Nothing;

import Nothing.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base type for anything updated and painted each frame from the GameCanvas list.
 */
public abstract class ScreenEntity {
   public boolean removed = false;

   public abstract void update();

   public abstract void paint(Graphics graphics);

   /**
    * Takes this entity out of GameCanvas.debugLog without touching the removed flag.
    */
   public void remove() {
      GameCanvas.debugLog.removeElement(this);
   }
}
