/*
 * A single-line chat field pinned above the bottom bar. open passes the first key to the field and
 * opens it only if that key produced text, storing the callback. While open, onKey forwards
 * further keys. Send hands the text to the callback, then clears and hides the field. Close clears
 * and hides it. Clear deletes one character and hides the field once it is empty.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class MessageInput extends Layout {
    public static MessageInput instance;
    private TextInput query;
    public static boolean open = false;
    public StringCallback callback;
    private long lastSendTime;

    public final void onCommand(int selected) {
        switch (selected) {
            case 0:
                query.setText("");
                open = false;
                query.setFocused(true);
                return;
            case 1:
                long now = System.currentTimeMillis();
                // A send within 2000 ms of the last accepted one is dropped and the text is kept.
                if (now - lastSendTime < 2000) {
                    return;
                }
                // With no callback set, Send does nothing and the text stays.
                if (callback != null) {
                    callback.accept(query.getText());
                    query.setText("");
                    open = false;
                    query.setFocused(true);
                    lastSendTime = now;
                    return;
                }
                return;
            case 2:
                query.backspace();
                if (query.getText().equals("")) {
                    open = false;
                    query.setFocused(true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected MessageInput() {
        super.leftCommand = new MenuEntry(Strings.close, 0x00);
        rightCommand = new MenuEntry(Strings.send, 0x01);
        centerCommand = new MenuEntry(Strings.clear, 0x02);
        query = new TextInput();
        // Not editable directly; keys reach the field only through onKey while open.
        query.enabled = false;
        query.setFocused(true);
        // layout sets the width, so it must run before the centering on the next line.
        layout();
        query.x = (Nothing.main.Game.screenWidth - query.width) / 2;
        query.setMaxLength(40);
    }

    public final void layout() {
        query.y = Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight - query.height - 5;
        query.width = Nothing.main.Game.screenWidth - 10;
    }

    public final void onKey(int key) {
        if (open) {
            query.onKey(key);
        }
    }

    public static MessageInput getInstance() {
        if (instance == null) {
            instance = new MessageInput();
        }
        return instance;
    }

    public final void open(int key, StringCallback callback) {
        // Keys are ignored while a dialog is active.
        if (Nothing.main.Game.activeDialog != null) {
            return;
        }
        query.onKey(key);
        if (!query.getText().equals("")) {
            this.callback = callback;
            open = true;
        }
    }

    public final void handleInput() {
        query.update();
        super.handleInput();
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        query.paint(graphics);
    }
}
