/*
 * Sends an item-use request with the stored id and flag for the local player, then closes the
 * dialog.
 */
package Nothing;

import Nothing.main.GameMidlet;

import Nothing.main.Game;

final class ItemUseTask implements Action {
    private final int id;
    private final byte flag;

    ItemUseTask(MainMessageHandler handler, int id, byte flag) {
        this.id = id;
        this.flag = flag;
    }

    public final void run() {
        RequestSender.getInstance().sendItemUse(this.id, this.flag, GameMidlet.player.id);
        Game.closeDialog();
    }
}
