package Nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite that draws an image from the image pack, or an item-table icon when no image is found.
 */
public final class ImageSprite
extends MapObject
{
  private Image image;

  public ImageSprite(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramInt1, paramInt2, paramInt3,  0);
    // The pack is opened only for this one load and released right after it.
    ResourceLoader.load(Strings.imgPath);
    image = ResourceLoader.loadImage(paramInt1 + "");
	if (image != null)
	    image.getWidth();
    ResourceLoader.release();
  }

  public final void updateAnimation()
  {
  }

  public final void paint(Graphics g) {
      // With no pack image, the item table supplies both the drawing and the radius.
      if (image == null) {
	  radius = (short) ItemTable.find(kind).width;
	  ItemTable.drawIcon(g, kind, x * scale, y * scale, 33);
      } else {
	  // 82-49 is 33, the same anchor that the item table path uses.
	  g.drawImage(image, x*scale, y*scale, 82-49);
      }
      if (kind == 846) {
	  Nothing.main.Game.smallFont.drawString(g, CityMapScreen.sectorId + "", x * scale, y * scale - 30 * scale, 2);
      }
  }
}
