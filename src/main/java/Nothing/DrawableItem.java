package Nothing;

import javax.microedition.lcdui.Graphics;

// An item with an image index, label and coordinates; draws its image
// centred on the given point.
public final class DrawableItem {
    public boolean visible;
    public short spriteId;
    public byte kind;
    public byte flags;
    public String label;
    public short imageIndex;
    public short coinPrice;
    public short goldPrice;

    /**
     * Only imageIndex is used. The price fields, width and height are ignored. Anchor 3 is
     * HCENTER | VCENTER, and images whose frameIndex is -1 are not drawn.
     */
    public final void draw(Graphics g, int x, int y, int width, int height) {
        ImageFrame img = ItemTable.find(imageIndex);
        if (img.frameIndex != -1) {
            g.drawRegion(img.image, 0, 0, img.width, img.height, 0, x, y, 3);
        }
    }
}
