/*
 * Grid menu entry that draws one level's frame from the city map layer at its cell's centre and,
 * when selected, fills the info panel with name, price and the player's money.
 */
package Nothing;

import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

final class LevelMenuItem extends MenuEntry {
	private final int levelIndex;
	private final String[] prices;

	LevelMenuItem(CityMapScreen map, String label, Action action, int levelIndex, String[] prices) {
		super(label, action);
		this.levelIndex = levelIndex;
		this.prices = prices;
	}

	public final void paint(Graphics g, int x, int y) {
		CityMapScreen.mapLayer.drawFrame(levelIndex, x + GridMenuScreen.cellSize / 2,
				y + GridMenuScreen.cellSize / 2, 0, 3, g);
	}

	/**
	 * Acts only while a refresh is pending and the cursor is on this entry. Level entries come
	 * after the item picker's items, so cursor minus that count gives the level. Example: 4 items
	 * and cursor 6 select level 2.
	 */
	public final void onPress() {
		if (!GridMenuScreen.refreshNeeded) {
			return;
		}
		if (GridMenuScreen.cursor - ItemPickerScreen.getInstance().items.size() != levelIndex) {
			return;
		}
		GridMenuScreen.clearInfo();
		GridMenuScreen.addInfoLine(Strings.nameLabel + Strings.flowerEffects[levelIndex]);
		GridMenuScreen.addInfoLine(Strings.priceLabel + prices[levelIndex] + Strings.dollar);
		GridMenuScreen.addInfoLine(Strings.moneyLabel + GameMidlet.player.score);
	}
}
