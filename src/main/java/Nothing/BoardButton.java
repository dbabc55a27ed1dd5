package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

final class BoardButton extends MenuEntry {
   private final DrawableItem view;
   private final int index4;

   BoardButton(FarmScreen screen, String label, Action action, DrawableItem view, int index) {
      super(label, action);
      this.view = view;
      this.index4 = index;
   }

   public final void paint(Graphics graphics, int x, int y) {
      // The view is drawn at the centre of a cellSize grid cell.
      this.view.draw(graphics, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 0, 3);
   }

   public final void onPress() {
      // Unlike ItemButton2, the index is compared with the cursor directly. Info is rebuilt only
      // when a refresh is pending and this button is under the cursor.
      if(GridMenuScreen.refreshNeeded && this.index4 == GridMenuScreen.cursor) {
         GridMenuScreen.clearInfo();
         GridMenuScreen.addInfoLine(this.view.label);
         GridMenuScreen.addInfoLine((new StringBuffer(String.valueOf(Strings.positionPrefix))).append(Game.formatPrice(this.view.x, this.view.y, false)).toString());
      }
   }
}
