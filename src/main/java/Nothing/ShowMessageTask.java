/*
 * Shows the stored title and text through GameMidlet.showMessage. A null text appears as the word
 * null, because StringBuffer.append writes it that way.
 */
package Nothing;

import Nothing.main.GameMidlet;

final class ShowMessageTask implements Action {
    private final String title;
    private final String text;

    ShowMessageTask(MainMessageHandler handler, String title, String text) {
        this.title = title;
        this.text = text;
    }

    public final void run() {
        GameMidlet.showMessage(this.title, new StringBuffer().append(this.text).toString());
    }
}
