/*
 * Sizes and paints a centred box that lists integer values, numbered from 1, over the screen that
 * opened it. open makes it Game.activeDialog so it takes input above that screen, and command 0,
 * the Close soft key, clears that slot again. Call setValues before open, because open computes
 * the box height from the value count.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * A dialog that shows the list of values the server sent for the city map (packet 60), one per
 * line, over the screen that opened it; Close takes it down.
 */
public final class ValuePanel extends AbstractScreen {
   private static ValuePanel instance;
   private int[] values = new int[0];
   private int boxX, boxY, boxWidth, boxHeight;

   public static ValuePanel getInstance() {
      if (instance == null) {
         instance = new ValuePanel();
      }
      return instance;
   }

   public ValuePanel() {
      rightCommand = new MenuEntry(Strings.close, 0);
   }

   public final void setValues(int[] newValues) {
      values = newValues;
   }

   public final void open(BaseScreen screen) {
      if (Game.currentScreen != screen) {
         screen.show();
      }
      boxWidth = Game.screenWidth / 2;
      // One line per value, or one line for the empty notice. The height is capped so the box
      // stays 10 pixels clear of the soft-key bar; with the cap, later rows may fall outside it.
      boxHeight = MenuPanel.headerHeight + 2 * Layout.padding + (values.length > 0 ? values.length : 1) * Layout.lineHeight;
      if (boxHeight > Game.screenHeight - Game.barHeight - 10) {
         boxHeight = Game.screenHeight - Game.barHeight - 10;
      }
      boxX = Game.centerX - boxWidth / 2;
      // Centred vertically in the area above the soft-key bar.
      boxY = (Game.screenHeight - Game.barHeight - boxHeight) / 2;
      Game.activeDialog = this;
   }

   public final void onCommand(int command) {
      if (command == 0) {
         Game.activeDialog = null;
      }
   }

   public final void paint(Graphics g) {
      // Undoes any translation, such as a world camera, before drawing in screen coordinates.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      MenuPanel.drawFrame(g, boxX, boxY, boxWidth, boxHeight);
      int y = boxY + Layout.padding;
      for (int i = 0; i < values.length; i++) {
         // Anchor 2 centres each line on the box; with values {5, 9} it draws "1. 5" and "2. 9".
         Game.font.drawString(g, (i + 1) + ". " + values[i], boxX + boxWidth / 2, y, 2);
         y += Layout.lineHeight;
      }
      if (values.length == 0) {
         Game.font.drawString(g, Strings.empty, boxX + boxWidth / 2, y, 2);
      }
      super.paint(g);
   }
}
