package Nothing;

import javax.microedition.lcdui.Graphics;

final class SpriteButton extends MenuEntry {
   private final ScrollingText entry;

   SpriteButton(CityMapScreen screen, String label, Action action, ScrollingText entry) {
      super(label, action);
      this.entry = entry;
   }

   /**
    * Only the icon at entry.scrollX is drawn; the label is not painted.
    */
   public final void paint(Graphics graphics, int x, int y) {
      ItemTable.drawIcon(graphics, this.entry.scrollX, x, y, 3);
   }
}
