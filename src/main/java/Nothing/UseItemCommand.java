package Nothing;

import Nothing.main.Game;

final class UseItemCommand implements Action {
    private final int mode;
    private final int slot;
    private final OwnedItem item;

    UseItemCommand(ConfirmActionCommand confirmActionCommand, int selectedIndex, int targetUnitId, OwnedItem itemRecord2) {
        this.mode = selectedIndex;
        this.slot = targetUnitId;
        this.item = itemRecord2;
    }

    /**
     * Modes 2 and 3 send an item action with first argument 1 and 0 respectively. Every other mode
     * sends an item command carrying the mode as a byte. The menu closes in every case.
     */
    public final void run() {
        if (mode == 2) {
            ItemManager.getInstance().sendItemAction(1, slot, item.itemId);
        } else if (mode == 3) {
            ItemManager.getInstance().sendItemAction(0, slot, item.itemId);
        } else {
            ItemManager.getInstance().sendItemCommand(item.itemId, (byte) mode);
        }
        Game.closeMenu();
    }
}
