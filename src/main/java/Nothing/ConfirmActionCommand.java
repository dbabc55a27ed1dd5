/*
 * An action that works only on the local player's own items. It opens a dialog titled
 * useOptions[mode], and that dialog's confirm runs a UseItemCommand with the same mode, index and
 * item. The CityMapScreen argument is not kept.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

final class ConfirmActionCommand implements Action {
    private final OwnedItem item;
    private final int unitId;
    private final int mode;
    private final int index;

    ConfirmActionCommand(CityMapScreen cityMapScreen, OwnedItem item, int unitId, int mode, int index) {
        this.item = item;
        this.unitId = unitId;
        this.mode = mode;
        this.index = index;
    }

    public final void run() {
        ItemDef sprite = ItemTable.getItem(item.itemId);
        // Acts only on the local player's own items. A stackable item with mode 0 gets no dialog.
        if (unitId == GameMidlet.player.id && (!ItemTable.isUsable(sprite.slotKind) || mode != 0)) {
            Game.showDialog(Strings.useOptions[mode],
                    new UseItemCommand(this, mode, index, item));
        }
    }
}
