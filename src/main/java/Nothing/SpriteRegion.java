/*
 * Rectangle inside a shared item image, stored at base scale; draw multiplies its source rectangle
 * by Layout.scale and blits it untransformed at the anchor.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class SpriteRegion {
	public short id;
	public short imageIndex;
	public short srcX;
	public short srcY;
	public short width;
	public short height;

	public final void draw(final Graphics g, final int x, final int y, final int anchor) {
		g.drawRegion(ItemTable.get(imageIndex).image, srcX * Layout.scale, srcY * Layout.scale, width * Layout.scale, height * Layout.scale, 0, x, y, anchor);
	}
}
