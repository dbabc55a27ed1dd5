/*
 * Menu entry that paints itself by drawing its DrawableItem at the entry's position; the screen
 * argument is not kept.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class PlotItemMenuItem extends MenuEntry
 {
  private final DrawableItem definition;

  PlotItemMenuItem(FarmScreen screen, String title, Action action, DrawableItem definition)
  {
   super(title, action);
   this.definition = definition;
  }

  public final void paint(Graphics g, int x, int y)
  {
   this.definition.draw(g, x, y, 0, 3);
  }
 }
