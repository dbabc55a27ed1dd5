package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Stock entry of the farm shop's product page: draws the item's icon centred in the cell,
 * and shows its name and count in the info panel when it is under the cursor.
 */
final class StockMenuItem extends MenuEntry {
   private final Item item;
   /**
    * The entry's place on the page. onPress compares it with GridMenuScreen.cursor, so it must
    * equal the index of the entry's cell.
    */
   private final int slotIndex;

   StockMenuItem(FarmScreen screen, String label, Action action, Item item, int slotIndex) {
      super(label, action);
      this.item = item;
      this.slotIndex = slotIndex;
   }

   /**
    * x,y is the cell's top-left corner. With cellSize 40 the icon goes to x+20, y+20.
    */
   public final void paint(Graphics g, int x, int y) {
      // a stock entry (crop or animal product) is no goods definition: its icon reference is pairs[0]
      ItemTable.drawIcon(g, this.item.pairs[0], x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
   }

   /**
    * Fills the panel with three lines: the item's name, how many are owned, then the city status
    * text.
    */
   public final void onPress() {
      // Stock entries come first on the page, so the slot is compared with the cursor directly.
      if(GridMenuScreen.refreshNeeded && this.slotIndex == GridMenuScreen.cursor) {
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine(this.item.name);
         GridMenuScreen.addInfoLine(Strings.haveLabel + this.item.count);
         GridMenuScreen.addInfoLine(CityMapScreen.getStatusText());
      }
   }
}
