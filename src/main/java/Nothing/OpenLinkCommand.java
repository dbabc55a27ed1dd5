/*
 * An action that passes its stored link to GameMidlet.openUrl. The menu argument is ignored.
 */
package Nothing;

import Nothing.main.GameMidlet;

final class OpenLinkCommand implements Action {
    private final String url;

    OpenLinkCommand(TransferMenu loginScreen, String linkUrl) {
        this.url = linkUrl;
    }

    public final void run() {
        GameMidlet.openUrl(url);
    }
}
