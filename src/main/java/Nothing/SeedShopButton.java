package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Seed entry of the farm shop grid: draws frame 7 of its tree centred in the cell, and names the
 * tree in the info panel when it is under the cursor. The screen argument is not kept.
 */
final class SeedShopButton extends MenuEntry {
   private final int treeIndex;

   /**
    * treeIndex must lie within FarmAvatarData.treeInfos; it is used both to draw and to match the
    * cursor.
    */
   SeedShopButton(FarmScreen screen, String label, Action action, int treeIndex) {
      super(label, action);
      this.treeIndex = treeIndex;
   }

   public final void paint(Graphics g, int x, int y) {
      FarmAvatarData.treeInfos[this.treeIndex].drawFrame(g, 7, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
   }

   public final void onPress() {
      // Seeds come first in the grid, so the tree index is compared with the cursor directly.
      if(GridMenuScreen.refreshNeeded && this.treeIndex == GridMenuScreen.cursor) {
         // Cleared first so the lines of the previous entry do not stay.
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine(FarmAvatarData.treeInfos[this.treeIndex].name);
         // The second line is the city map status text.
         GridMenuScreen.addInfoLine(CityMapScreen.getStatusText());
      }
   }
}
