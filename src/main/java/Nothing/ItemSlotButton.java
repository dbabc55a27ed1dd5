package Nothing;

import javax.microedition.lcdui.Graphics;

final class ItemSlotButton extends MenuEntry {
    private final OwnedItem item;
    private final int index;
    private final int mode;

    ItemSlotButton(CityMapScreen cityMapScreen, String label, Action action, OwnedItem item, int index, int mode) {
        super(label, action);
        this.item = item;
        this.index = index;
        this.mode = mode;
    }

    /**
     * Draws the icon centred in the cell. Below it sits a full background bar, overdrawn by a bar
     * shortened by item.wear percent.
     */
    public final void paint(Graphics g, int x, int y) {
        ItemDef sprite = ItemTable.getItem(item.itemId);
        sprite.drawSprite(g, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
        MenuPanel.fillBox(x + 3, y + GridMenuScreen.cellSize - 3 * Layout.scale, GridMenuScreen.cellSize - 5, 2 * Layout.scale, 1, g);
        int barWidth = GridMenuScreen.cellSize - 5;
        // With a 45 px cell, barWidth is 40. A wear of 25 then draws 40 - 10 = 30 px.
        MenuPanel.fillBox(x + 3, y + GridMenuScreen.cellSize - 3 * Layout.scale, barWidth - barWidth * item.wear / 100, 2 * Layout.scale, 11907085, g);
    }

    public final void onPress() {
        // The info lines are rebuilt only when a refresh is pending and this button is under the
        // cursor.
        if (GridMenuScreen.refreshNeeded && index == GridMenuScreen.cursor) {
            ItemDef sprite = ItemTable.getItem(item.itemId);
            GridMenuScreen.clearInfo();
            // Shows the remaining share, so a wear of 25 reads 75%.
            GridMenuScreen.addInfoLine(Strings.durability + (100 - item.wear) + "%");
            GridMenuScreen.addInfoLine(sprite.name);
            if (item.label != null && !item.label.equals("")) {
                GridMenuScreen.addInfoLine(item.label);
            }
            // Mode 0 shows the price. Otherwise a parentId of -2 means no level line is added.
            if (mode == 0) {
                GridMenuScreen.addInfoLine(Strings.statusLabels[2] + ": " + ItemTable.getPriceText(sprite));
            } else if (sprite.parentId != -2) {
                byte level = 0;
                // a non-negative id points to another sprite; otherwise the sprite itself carries the value
                if (sprite.parentId >= 0) {
                    // The referenced sprite must be a MultiFrameEntity, or the cast throws.
                    MultiFrameEntity ability = (MultiFrameEntity) ItemTable.getItem(sprite.parentId);
                    level = ability.groupId;
                } else {
                    MultiFrameEntity ability = (MultiFrameEntity) sprite;
                    level = ability.groupId;
                }
                GridMenuScreen.addInfoLine(Strings.statusLabels[2] + ": " + level);
            }
        }
    }
}
