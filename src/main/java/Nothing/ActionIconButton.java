/*
 * Menu entry that runs an Action when chosen and paints itself as one frame of the shared slot
 * icon sheet, centred on the given point.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class ActionIconButton extends MenuEntry {
	private final int iconId;

	ActionIconButton(final ScrollMenuScreen screen, final String label, final Action action, final int iconId) {
		super(label, action);
		this.iconId = iconId;
	}

	public final void paint(final Graphics g, final int x, final int y) {
		ScrollMenu.slotIcons.drawFrame(iconId, x, y, 0, Graphics.VCENTER | Graphics.HCENTER, g);
	}
}
