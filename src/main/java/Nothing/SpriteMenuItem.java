package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Menu entry that paints only its DrawableItem at the given position, passing the same 0 and 3
 * arguments as goods cells.
 */
final class SpriteMenuItem extends MenuEntry {
   private final DrawableItem sprite;

   SpriteMenuItem(FarmScreen screen, String label, Action action, DrawableItem sprite) {
      super(label, action);
      this.sprite = sprite;
   }

   public final void paint(Graphics g, int x, int y) {
      this.sprite.draw(g, x, y, 0, 3);
   }
}
