package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Menu cell for one goods slot of FarmScreen, whose slot is fetched by index at construction. It
 * paints the slot's item definition centred in a grid cell, and when the grid asks for a refresh
 * with its cursor on this cell, it writes the item's label and available amount to the info panel.
 */
final class GoodsSlotButton extends MenuEntry {
   private Item slot;
   private final int index;

   GoodsSlotButton(FarmScreen screen, String label, Action action, int index) {
      super(label, action);
      this.index = index;
      this.slot = (Item)FarmScreen.goods.elementAt(index);
   }

   public final void paint(Graphics g, int x, int y) {
      DrawableItem def = FarmScreen.findItemDef(this.slot.id);
      def.draw(g, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 0, 3);
   }

   public final void onPress() {
      DrawableItem def;
      int amount;
      // Goods cells follow the seed cells in the grid, so cursor minus the seed count gives this
      // cell's goods index.
      if(GridMenuScreen.refreshNeeded && this.index == GridMenuScreen.cursor - FarmScreen.getSeeds().size()) {
         GridMenuScreen.clearInfo();
         def = FarmScreen.findItemDef(this.slot.id);
         GridMenuScreen.addInfoLine(def.label);
         def = FarmScreen.findItemDef(this.slot.id);
         amount = this.slot.count;
         // Items already queued for feeding are subtracted: kind 4 uses queue 1, kind 1 uses queue
         // 0; a count of 5 with 2 queued shows 3.
         if(def.kind == 4) {
            amount -= FarmScreen.feedQueues[1].size();
         } else if(def.kind == 1) {
            amount -= FarmScreen.feedQueues[0].size();
         }

         GridMenuScreen.addInfoLine(Strings.haveLabel + amount);
      }

   }
}
