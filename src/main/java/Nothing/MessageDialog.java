/*
 * Shows a modal prompt: a title wrapped inside a box above a single text field, with OK and cancel
 * soft keys. Either show overload sizes the box, creates a fresh field, registers itself as
 * Game.activeDialog and focuses the field; the two differ only in whether OK carries a command id
 * or an Action. Each tick handleInput polls the field and queues its done command once it reports
 * confirmation. Keys go to the field, while commands are forwarded to Game.currentScreen.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

// Modal message dialog with a text input box.
public final class MessageDialog extends AbstractScreen {
    private String[] lines;
    private TextInput textBox = new TextInput();
    private Action okAction;
    private Action cancelAction;
    private int boxWidth;
    private int boxHeight;

    {
        textBox.enabled = false;
    }

    /**
     * Commands are passed on to Game.currentScreen rather than handled here.
     */
    public final void onCommand(int commandId) {
        Game.currentScreen.onCommand(commandId);
    }

    public final String getText() {
        return textBox.getText();
    }

    public final void layoutBox() {
        textBox.x = Game.centerX - textBox.width / 2;
        // This reduces to frames[0].height - 5 - textBox.height - 8, which puts the field 8 pixels
        // above the box's bottom edge as paint draws it.
        textBox.y = (Game.screenHeight - (Game.screenHeight - Game.frames[0].height + 5)) - textBox.height - 8;
    }

    public final void show(String title, int commandId, int inputMode) {
        buildBox(title, inputMode);
        leftCommand = new MenuEntry(Strings.ok, commandId);
        // A confirmation in the device editor runs the OK command.
        textBox.doneCommand = leftCommand;
        Game.activeDialog = this;
        textBox.setFocused(true);
    }

    private void buildBox(String title, int inputMode) {
        boxWidth = Game.screenWidth - 40;
        boxHeight = 70 * Layout.scale;
        // The width starts at screen width minus 40, shrinks to fit the title plus 20, and never
        // goes below half the screen; on a 240 screen a 60-wide title gives 80, raised to 120.
        if (Game.font.stringWidth(title) + 20 < boxWidth) {
            boxWidth = Game.font.stringWidth(title) + 20;
        }
        if (boxWidth < Game.screenWidth / 2) {
            boxWidth = Game.screenWidth / 2;
        }
        lines = Game.font.wrap(title, boxWidth - 20);
        // Each show gets a new field, so earlier text is dropped; its width must be set before
        // layoutBox, which centres it by that width.
        textBox = new TextInput();
        textBox.enabled = false;
        textBox.width = boxWidth - 10;
        layoutBox();
        textBox.setText("");
        textBox.setInputMode(inputMode);
        cancelAction = new CancelInputAction(this);
        super.rightCommand = new MenuEntry(Strings.cancelLabel, cancelAction);
        Game.activeDialog = this;
    }

    public final void show(String title, Action action, int inputMode) {
        buildBox(title, inputMode);
        okAction = action;
        leftCommand = new MenuEntry(Strings.ok, okAction);
        textBox.doneCommand = leftCommand;
        Game.activeDialog = this;
        textBox.setFocused(true);
    }

    public final void paint(Graphics g) {
        Game.drawBackdrop(g);
        Game.panel.drawBox(g,
                Game.centerX - boxWidth / 2,
                Game.screenHeight - boxHeight
                        - (Game.screenHeight - Game.frames[0].height + 5), boxWidth, boxHeight, 0);
        // Centres the title block in the space above the field; with 3 lines of height 12, the
        // first line sits 18 pixels above that space's middle.
        int lineY = Game.screenHeight - boxHeight
                - (Game.screenHeight - Game.frames[0].height + 5) + (boxHeight - textBox.height - 8) / 2
                - (lines.length >> 1) * Layout.lineHeight - Layout.lineHeight / 2;
        for (int i = 0; i < lines.length; i++) {
            Game.font
                    .drawString(g, lines[i], Game.centerX, lineY, 2);
            lineY += Layout.lineHeight;
        }
        textBox.paint(g);
        super.paint(g);
    }

    /** Keys go to the text field. */
    public final void onKey(int keyCode) {
        textBox.onKey(keyCode);
    }

    public final void setCursor(int c) {
        this.textBox.setCursor(c);
    }

    public final void handleInput() {
        textBox.update();
        if (textBox.isConfirmed()) {
            pendingCommand = textBox.doneCommand;
        }
        super.handleInput();
    }
}
