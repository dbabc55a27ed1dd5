/*
 * A grid menu cell that draws the icon at its index from a shared array and, when pressed, shows
 * the label at the same index.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class LabelMenuItem extends MenuEntry {
   private final short[] icons;
   private final int index;
   private final String[] labels;

   LabelMenuItem(CityMapScreen screen, String label, Action action, short[] icons, int index, String[] labels) {
      super(label, action);
      this.icons = icons;
      this.index = index;
      this.labels = labels;
   }

   public final void paint(Graphics g, int x, int y) {
      // Half a cell plus anchor 3 (HCENTER | VCENTER) centres the icon in the cell.
      ItemTable.drawIcon(g, this.icons[this.index], x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
   }

   public final void onPress() {
      // Reacts only if this cell is under the cursor and a refresh is pending.
      if(GridMenuScreen.refreshNeeded && this.index == GridMenuScreen.cursor) {
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine(this.labels[this.index]);
      }
   }
}
