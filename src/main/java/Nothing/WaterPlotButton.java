/*
 * Menu entry drawn as frame 0 of FarmScreen's shared sprite, built through MenuEntry with 1;
 * screen and mode are not stored.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class WaterPlotButton extends MenuEntry {
	public final void paint(Graphics g, int x, int y) {
		FarmScreen.vpSprite.drawFrame(0, x, y, 0, 3, g);
	}

	WaterPlotButton(FarmScreen screen, String label, int mode) {
		super(label, 1);
	}
}
