/*
 * A positioned grid cell sprite that passes its update and paint calls to the ScreenEntity in
 * content, which must be set first.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class PanelCell extends Sprite {

	public ScreenEntity content;

	public int column, row;

	public int width, height;

	public int spacing;

	public int padding = 0;

	public short weight;

	public PanelCell() {
	}

	public PanelCell(int newX, int newY) {
		x = newX;
		y = newY;
	}

	public final void updateAnimation() {
		content.update();
	}

	public final void paint(Graphics g) {
		content.paint(g);
	}

}
