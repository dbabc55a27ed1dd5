/*
 * Menu entry drawn as frame 1 of FarmScreen's shared sprite; the screen argument is not stored.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class ClearPlotButton extends MenuEntry {
	public final void paint(Graphics g, int x, int y) {
		FarmScreen.vpSprite.drawFrame(1, x, y, 0, 3, g);
	}

	ClearPlotButton(FarmScreen screen, String label, Action action) {
		super(label, action);
	}
}
