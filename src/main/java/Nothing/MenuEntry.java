/*
 * A labelled menu entry. activate runs its Action when one was given, and otherwise passes its
 * index to Game.activeMenu.onCommand. paint draws the label with the game font.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

public class MenuEntry {
   public String label;
   public Action action;
   public byte index;

   public MenuEntry(String label, Action action) {
      this.label = label;
      this.action = action;
   }

   public MenuEntry(String label, int index) {
      this.label = label;
      this.index = (byte) index;
   }

   public final void activate() {
      if (this.action != null) {
         this.action.run();
      } else {
         Game.activeMenu.onCommand(this.index);
      }
   }

   public void onPress() {
   }

   public void paint(Graphics graphics, int x, int y) {
      Game.font.drawString(graphics, this.label, x, y, 2);
   }
}
