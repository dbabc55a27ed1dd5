/*
 * Menu entry painted as the picture whose id is the gift's scrollX, centred on x, y; paint draws
 * no title.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class GiftMenuItem extends MenuEntry
 {
  private final ScrollingText gift;

  GiftMenuItem(ScrollMenuScreen menuScreen, String title, Action action, ScrollingText gift)
  {
   super(title, action);
   this.gift = gift;
  }

  public final void paint(Graphics g, int x, int y)
  {
   ItemTable.drawIcon(g, this.gift.scrollX, x, y, 3);
  }
 }
