/*
 * Grid menu entry that draws a sale item at its cell's centre and, when selected, shows the item's
 * label, a price taken from info.count and the city status text.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class PendingSaleMenuItem extends MenuEntry {
	private final DrawableItem item;
	private final int slotIndex;
	private final Item info;

	PendingSaleMenuItem(FarmScreen farm, String label, Action action, DrawableItem item, int slotIndex,
			Item info) {
		super(label, action);
		this.item = item;
		this.slotIndex = slotIndex;
		this.info = info;
	}

	public final void paint(Graphics g, int x, int y) {
		item.draw(g, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 0,
				3);
	}

	/**
	 * Acts only while a refresh is pending and the cursor is on this entry. Entries come after the
	 * farm's stock, so cursor minus stock size gives this slot.
	 */
	public final void onPress() {
		if (!GridMenuScreen.refreshNeeded) {
			return;
		}
		if (slotIndex != GridMenuScreen.cursor - FarmScreen.stock.size()) {
			return;
		}
		GridMenuScreen.clearInfo();
		GridMenuScreen.addInfoLine(item.label);
		GridMenuScreen.addInfoLine(Strings.priceLabel + info.count);
		GridMenuScreen.addInfoLine(CityMapScreen.getStatusText());
	}
}
