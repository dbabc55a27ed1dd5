package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * Grid cell for one shop definition; index counts from the first grid cell.
 */
final class GoodsShopButton extends MenuEntry {
   private final DrawableItem definition;
   private final int index;

   GoodsShopButton(FarmScreen screen, String label, Action action, DrawableItem definition, int index) {
      super(label, action);
      this.definition = definition;
      this.index = index;
   }

   public final void paint(Graphics graphics, int x, int y) {
      // The definition is drawn at the centre of a cellSize grid cell.
      this.definition.draw(graphics, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 0, 3);
   }

   public final void onPress() {
      // Unlike FarmObjectButton, the index is compared with the cursor directly. Info is rebuilt only
      // when a refresh is pending and this button is under the cursor.
      if(GridMenuScreen.refreshNeeded && this.index == GridMenuScreen.cursor) {
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine(this.definition.label);
         // Second line: the position prefix followed by the formatted coin and gold prices.
         GridMenuScreen.addInfoLine((new StringBuffer(String.valueOf(Strings.positionPrefix))).append(Game.formatPrice(this.definition.coinPrice, this.definition.goldPrice, false)).toString());
      }
   }
}
