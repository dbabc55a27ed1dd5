/*
 * Map object drawn from an image loaded by its kind number from the image resource set. When no
 * image loaded, it draws the item table icon instead and takes its radius from that item's width.
 * Kind 846 also gets the sector id drawn 30 scaled pixels above it.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite
extends MapObject
{
  private Image image;

  public ImageSprite(int kind, int x, int y, int radius)
  {
    super(kind, x, y,  0);
    ResourceLoader.load(Strings.imgPath);
    image = ResourceLoader.loadImage(kind + "");
	if (image != null)
	    image.getWidth();
    ResourceLoader.release();
  }

  public final void updateAnimation()
  {
  }

  public final void paint(Graphics g) {
      if (image == null) {
	  radius = (short) ItemTable.find(kind).width;
	  ItemTable.drawIcon(g, kind, x * scale, y * scale, 33);
      } else {
	  // The same anchor, 33, that the item table path uses.
	  g.drawImage(image, x*scale, y*scale, 33);
      }
      if (kind == 846) {
	  Nothing.main.Game.smallFont.drawString(g, CityMapScreen.sectorId + "", x * scale, y * scale - 30 * scale, 2);
      }
  }
}
