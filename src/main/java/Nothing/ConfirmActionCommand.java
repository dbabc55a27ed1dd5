package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * Offers the use dialog for an item. The mode picks both the Strings.useOptions entry and the
 * action sent.
 */
final class ConfirmActionCommand implements Action {
    private final OwnedItem item;
    private final int slot;
    private final int mode;
    private final int quantity;

    ConfirmActionCommand(CityMapScreen cityMapScreen, OwnedItem itemRecord2, int targetUnitId, int actionId, int count) {
        this.item = itemRecord2;
        this.slot = targetUnitId;
        this.mode = actionId;
        this.quantity = count;
    }

    public final void run() {
        ItemDef sprite = ItemTable.getItem(item.itemId);
        // Acts only on the local player's own slot. A stackable item with mode 0 gets no dialog.
        if (slot == GameMidlet.player.id && (!ItemTable.isUsable(sprite.slotKind) || mode != 0)) {
            Game.showDialog(Strings.useOptions[mode],
                    new UseItemCommand(this, mode, quantity, item));
        }
    }
}
