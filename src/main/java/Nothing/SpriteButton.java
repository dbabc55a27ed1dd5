package Nothing;

import javax.microedition.lcdui.Graphics;

final class SpriteButton extends MenuEntry {
   private final ScrollingText sprite;

   SpriteButton(CityMapScreen screen, String label, Action action, ScrollingText sprite) {
      super(label, action);
      this.sprite = sprite;
   }

   /**
    * Only the sprite entry at scrollX is drawn; the label is not painted.
    */
   public final void paint(Graphics graphics, int x, int y) {
      ItemTable.drawIcon(graphics, this.sprite.scrollX, x, y, 3);
   }
}
