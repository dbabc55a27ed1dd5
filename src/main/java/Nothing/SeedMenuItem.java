/*
 * Grid menu entry for a seed, drawn as frame 7 of the tree info FarmAvatarData finds for the
 * item's id.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class SeedMenuItem extends MenuEntry {
	private final Item item;

	public final void paint(Graphics g, int x, int y) {
		FarmAvatarData.findTreeInfo(item.id).drawFrame(g, 7, x, y, 3);
	}

	SeedMenuItem(FarmScreen farm, String label, Action action, Item item) {
		super(label, action);
		this.item = item;
	}
}
