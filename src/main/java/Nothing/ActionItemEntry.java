package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Grid entry of the player action menu: draws its item centred in the cell, and names it in the
 * info panel when it is under the cursor. The screen argument is not kept.
 */
final class ActionItemEntry extends MenuEntry {
   private final ItemDef item;
   private final int index;

   ActionItemEntry(CityMapScreen screen, String label, Action action, ItemDef item, int index) {
      super(label, action);
      this.item = item;
      this.index = index;
   }

   public final void paint(Graphics g, int x, int y) {
      // The sprite is drawn at the cell centre, cellSize / 2 across and down from the cell's
      // top-left corner.
      this.item.drawSprite(g, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
   }

   public final void onPress() {
      // Only the entry under the cursor writes to the panel, and only while a refresh is pending.
      if(GridMenuScreen.refreshNeeded && this.index == GridMenuScreen.cursor) {
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine(this.item.name);
      }
   }
}
