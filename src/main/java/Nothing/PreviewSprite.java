package Nothing;

import javax.microedition.lcdui.Graphics;

final class PreviewSprite extends MenuEntry
 {
  private final ScrollingText data;

  PreviewSprite(ScrollMenuScreen menuScreen, String title, Action action, ScrollingText line)
  {
   super(title, action);
   this.data = line;
  }

  public final void paint(Graphics g, int x, int y)
  {
   ItemTable.drawIcon(g, this.data.scrollX, x, y, 3);
  }
 }
