/*
 * Grid menu entry for one farm object, painting its shop icon centred in a grid cell. When pressed
 * while selected, it refills the info panel with the object's description and price, position,
 * title and the city status text.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

final class FarmObjectButton extends MenuEntry {
   private final UnitData item;
   private final int index;

   FarmObjectButton(FarmScreen screen, String label, Action action, UnitData item, int index) {
      super(label, action);
      this.item = item;
      this.index = index;
   }

   public final void paint(Graphics graphics, int x, int y) {
      ItemTable.drawIcon(graphics, this.item.shopIconId, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
   }

   public final void onPress() {
      // Tree entries come first on the cursor, so the button index is compared with the cursor
      // minus the tree count; e.g. with 3 trees, button 0 matches cursor 3.
      if(GridMenuScreen.refreshNeeded && this.index == GridMenuScreen.cursor - FarmAvatarData.treeInfos.length) {
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine((new StringBuffer(String.valueOf(this.item.description))).append("(").append(this.item.price).append(Strings.dollar).append(")").toString());
         GridMenuScreen.addInfoLine((new StringBuffer(String.valueOf(Strings.positionPrefix))).append(Game.formatPrice(this.item.values[0], this.item.values[1], false)).toString());
         GridMenuScreen.addInfoLine(this.item.title);
         GridMenuScreen.addInfoLine(CityMapScreen.getStatusText());
      }
   }
}
