/*
 * Sends the item request that matches the mode. Modes 2 and 3 call sendItemAction with 1 and 0,
 * plus the slot index. Any other mode calls sendItemCommand with the mode cast to byte. The menu
 * is closed in every case.
 */
package Nothing;

import Nothing.main.Game;

final class UseItemCommand implements Action {
    private final int mode;
    private final int index;
    private final OwnedItem item;

    UseItemCommand(ConfirmActionCommand confirmActionCommand, int mode, int index, OwnedItem item) {
        this.mode = mode;
        this.index = index;
        this.item = item;
    }

    public final void run() {
        if (mode == 2) {
            RequestSender.getInstance().sendItemAction(1, index, item.itemId);
        } else if (mode == 3) {
            RequestSender.getInstance().sendItemAction(0, index, item.itemId);
        } else {
            RequestSender.getInstance().sendItemCommand(item.itemId, (byte) mode);
        }
        Game.closeMenu();
    }
}
