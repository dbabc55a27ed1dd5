/*
 * Menu entry bound to a command id that paints itself as one frame of the shared slot icon sheet,
 * centred on the given point.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class CommandIconButton extends MenuEntry {
	private final int iconId;

	CommandIconButton(final ScrollMenuScreen screen, final String label, final int commandId, final int iconId) {
		super(label, commandId);
		this.iconId = iconId;
	}

	public final void paint(final Graphics g, final int x, final int y) {
		ScrollMenu.slotIcons.drawFrame(iconId, x, y, 0, Graphics.VCENTER | Graphics.HCENTER, g);
	}
}
