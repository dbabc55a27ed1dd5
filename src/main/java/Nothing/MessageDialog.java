package Nothing;

import Nothing.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

// Modal message dialog with a text input box.
public final class MessageDialog extends AbstractScreen {
    private String[] lines;
    private InputField textBox = new InputField();
    private Action okAction;
    private Action cancelAction;
    private int boxWidth;
    private int boxHeight;

    {
        // buildBox replaces textBox, so this setting only covers the field until the first show.
        textBox.enabled = false;
    }

    /**
     * Commands are passed on to GameCanvas.commandTarget rather than handled here.
     */
    public final void onCommand(int commandId) {
        GameCanvas.commandTarget.onCommand(commandId);
    }

    public final String getText() {
        return textBox.getText();
    }

    public final void layoutBox() {
        textBox.x = GameCanvas.halfWidth - textBox.width / 2;
        // This simplifies to frames[0].height - 5 - textBox.height - 8, which puts the field 8 px
        // above the box bottom that paint uses. With frames[0].height 300 and a field height of
        // 20, y is 267.
        textBox.y = (GameCanvas.height - (GameCanvas.height - GameCanvas.frames[0].height + 5)) - textBox.height - 8;
    }

    public final void show(String title, int commandId, int inputMode) {
        buildBox(title, inputMode);
        primaryCommand = new MenuEntry(Strings.okLabel, commandId);
        GameCanvas.activeDialog = this;
        // The Action overload below does not make this call.
        textBox.setActive(true);
    }

    private void buildBox(String title, int inputMode) {
        // The width is the title width + 20, capped at screen width - 40, and never less than half
        // the screen. On a 240-wide screen a 60-wide title gives 80, which is raised to 120.
        boxWidth = GameCanvas.width - 40;
        boxHeight = 70 * Layout.scale;
        if (GameCanvas.font.stringWidth(title) + 20 < boxWidth) {
            boxWidth = GameCanvas.font.stringWidth(title) + 20;
        }
        if (boxWidth < GameCanvas.width / 2) {
            boxWidth = GameCanvas.width / 2;
        }
        // Wrapping at boxWidth - 20 leaves 10 px on each side.
        lines = GameCanvas.font.wrap(title, boxWidth - 20);
        textBox = new InputField();
        textBox.enabled = false;
        textBox.width = boxWidth - 10;
        layoutBox();
        textBox.setText("");
        textBox.setInputMode(inputMode);
        cancelAction = new ReturnToMainAction(this);
        super.secondaryCommand = new MenuEntry(Strings.cancelLabel, cancelAction);
        GameCanvas.activeDialog = this;
    }

    public final void show(String title, Action action, int inputMode) {
        buildBox(title, inputMode);
        okAction = action;
        primaryCommand = new MenuEntry(Strings.okLabel, okAction);
        GameCanvas.activeDialog = this;
    }

    public final void paint(Graphics g) {
        GameCanvas.drawBackdrop(g);
        GameCanvas.boxPainter.drawBox(g,
                GameCanvas.halfWidth - boxWidth / 2,
                GameCanvas.height - boxHeight
                        - (GameCanvas.height - GameCanvas.frames[0].height + 5), boxWidth, boxHeight, 0);
        // Centres the text block in the space above the field. Three lines at lineHeight 12 start
        // 18 px above that centre.
        int lineY = GameCanvas.height - boxHeight
                - (GameCanvas.height - GameCanvas.frames[0].height + 5) + (boxHeight - textBox.height - 8) / 2
                - (lines.length >> 1) * Layout.lineHeight - Layout.lineHeight / 2;
        for (int i = 0; i < lines.length; i++) {
            GameCanvas.font
                    .drawString(g, lines[i], GameCanvas.halfWidth, lineY, 2);
            lineY += Layout.lineHeight;
        }
        textBox.paint(g);
        super.paint(g);
    }

    public final void setCursor(int c) {
        this.textBox.setCursor(c);
    }

    public final void handleInput() {
        textBox.update();
        // The field is updated first so a confirmation in this frame reaches super.handleInput as
        // pendingCommand.
        if (textBox.isConfirmed()) {
            pendingCommand = textBox.result;
        }
        super.handleInput();
    }
}
