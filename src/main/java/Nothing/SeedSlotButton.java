/*
 * A grid entry for one seed, taken from FarmScreen.getSeeds() by index at construction. It draws
 * frame 7 of that seed's tree centred in the cell. A press while the entry is under the cursor and
 * a refresh is pending shows the seed's name and price.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

final class SeedSlotButton extends MenuEntry {
    private Item item;

    private final int index;

    SeedSlotButton(FarmScreen farmScreen, String label, Action action, int index) {
        super(label, action);
        this.index = index;
        // The item is fixed here. Later changes to the seed list do not change this entry.
        this.item = (Item) FarmScreen.getSeeds().elementAt(index);
    }

    public final void paint(Graphics g, int x, int y) {
        FarmAvatarData.findTreeInfo(item.id).drawFrame(g, 7, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
    }

    public final void onPress() {
        if (GridMenuScreen.refreshNeeded && index == GridMenuScreen.cursor) {
            GridMenuScreen.clearInfo();
            GridMenuScreen.addInfoLine(item.name);
            GridMenuScreen.addInfoLine(Strings.priceLabel + item.count);
        }
    }
}
