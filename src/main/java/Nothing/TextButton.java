package Nothing;

import javax.microedition.lcdui.Graphics;

final class TextButton extends MenuEntry {
	private final int iconId;

	TextButton(final ScrollMenuScreen screen, final String label, final int inputId, final int iconId) {
		super(label, inputId);
		this.iconId = iconId;
	}

	public final void paint(final Graphics g, final int x, final int y) {
		ScrollMenu.backdrop.drawFrame(iconId, x, y, 0, Graphics.VCENTER | Graphics.HCENTER, g);
	}
}
