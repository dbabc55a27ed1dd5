/*
 * Acts on a record. If the index is set, it sends a use-item request and closes the menus.
 * Otherwise a non-empty author is opened as a URL, or else link and summary are opened as a
 * document.
 */
package Nothing;

import Nothing.main.GameMidlet;

final class ItemUseAction implements Action {
    private final Record item;

    ItemUseAction(LevelWorld levelWorld, Record item) {
        this.item = item;
    }

    public final void run() {
        if (item.index != -1) {
            RequestSender.getInstance().useItem(item.index);
            Nothing.main.Game.closeMenus();
        } else if (item.author != null && !item.author.equals("")) {
            GameMidlet.openUrl(item.author);
        } else {
            GameMidlet.openDocument(item.link, item.summary);
        }
    }
}
