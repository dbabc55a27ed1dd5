package Nothing;

import javax.microedition.lcdui.Graphics;

final class ButtonWidget extends MenuEntry
 {
  private final DrawableItem button;

  ButtonWidget(FarmScreen screen, String title, Action action, DrawableItem watchButton)
  {
   super(title, action);
   this.button = watchButton;
  }

  public final void paint(Graphics g, int x, int y)
  {
   this.button.draw(g, x, y, 0, 3);
  }
 }
