package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Grid entry of a building for sale: draws the building's icon centred in the cell, and names it
 * in the info panel when it is under the cursor. The screen argument is not kept.
 */
final class BuildingEntry extends MenuEntry {
   private final Item building;
   private final int index;

   BuildingEntry(CityMapScreen screen, String label, Action action, Item building, int index) {
      super(label, action);
      this.building = building;
      this.index = index;
   }

   public final void paint(Graphics g, int x, int y) {
      // The icon is looked up in ItemTable by the building id and centred from cellSize / 2.
      ItemTable.drawIcon(g, this.building.id, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
   }

   public final void onPress() {
      // Only the entry under the cursor writes, and only while refreshNeeded is set, so other
      // entries leave its name alone.
      if(GridMenuScreen.refreshNeeded && this.index == GridMenuScreen.cursor) {
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine(this.building.name);
      }
   }
}
