/*
 * Shows a singleton menu that either lists recharge items or, at LevelWorld.level 25, the two
 * transfer directions between accounts. show records the screen to return to; prepare loads the
 * coin icon and sizes the panel; createCommands binds the soft keys. Selecting a list row acts on
 * the item's hint: a link asks before opening, a "napthe:" marker opens a two-field form, a
 * "ServerNap:" marker sends the text after it, and any other row sends its value. In transfer
 * mode, selecting asks for an amount, which case 100 sends. Each frame, update scrolls a label
 * that is too wide and resets the soft keys.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransferMenu extends BaseScreen {

    /**
     * This is the right soft key with id 1. update puts it back on the right every frame while the
     * menu is collapsed and the level is not 25.
     */
    private MenuEntry rechargeCommand;
    private MenuEntry selectCommand;
    private MenuEntry closeCommand;

    /**
     * Holds TextTriple rows: key is the shown text, hint chooses the action on select, and value
     * is what plain rows send. It stays null until setItems runs.
     */
    private Vector items;

    // Overlay/menu dimensions
    private int originX;
    private int originY;
    private int width;
    private int height;
    private int rowHeight;

    // Scrolling for long item names
    private int scrollOffset;
    private int scrollStep;
    /**
     * 0 lists items and 1 lists the transfer directions; only prepare sets it, from the level.
     */
    private int modeIndex = 0;

    // Sprite for coin icon
    private Image coinImage;
    /**
     * 0 shows the list and 1 shows the account summary; toggleExpanded flips it and show resets
     * it.
     */
    private int expanded = 0;
    public static TransferMenu instance;
    /**
     * This screen is shown again on close, painted beneath this one outside the game, and updated
     * from update.
     */
    private BaseScreen subScreen;

    public static TransferMenu getInstance() {
        if (instance == null) {
            instance = new TransferMenu();
        }
        return instance;
    }

    /**
     * prepare must run first so that modeIndex and the layout exist before the commands are built;
     * mode 0 highlights the first row.
     */
    public final void show(BaseScreen screen) {
        prepare();
        expanded = 0;
        mode = 0;
        subScreen = screen;
        createCommands();
        super.show();
    }

    public final void prepare() {
        // The icon is loaded once and kept until close clears it, and the pack is released as soon
        // as the image is taken.
        if (coinImage == null) {
            ResourceLoader.load(Strings.farmPath);
            coinImage = ResourceLoader.loadImage("coin");
            ResourceLoader.release();
        }

        String title = null;
        if (LevelWorld.level == 25) {
            title = Strings.modeLabels[1];
            modeIndex = 1;
        } else {
            title = Strings.modeLabels[0];
            modeIndex = 0;
        }
        computeLayout();
        MenuPanel.getInstance().setup(title, width, height, 2);
        // In game the panel moves down, and originY copies the final y so that layoutItems uses
        // the moved position.
        if (LevelSelectScreen.inGame) {
            MenuPanel.getInstance().y = 25 + MenuPanel.headerHeight + 1;
        }
        originY = MenuPanel.getInstance().y;
        layoutItems();
    }

    /**
     * A forced move onto the row that is already selected activates the center command, or the
     * right command when there is no center command, before the base class handles the move.
     */
    public final void setMode(int newMode, boolean force) {
        if (force && mode == newMode) {
            if (centerCommand != null) {
                centerCommand.activate();
            } else if (super.rightCommand != null) {
                super.rightCommand.activate();
            }
        }
        super.setMode(newMode, force);
    }

    public final void onCommand(int id) {
        switch (id) {
            case 0: // Close -> back to parent screen
                // Turning off the shared scrolling and dropping the icon make the next prepare
                // reload the image.
                Game.scrollState.active = false;

                subScreen.show();
                coinImage = null;
                break;
            case 1:
            case 2: // Select the highlighted option
                if (modeIndex == 0) {
                    // Item on the selected row
                    TextTriple item = (TextTriple) items.elementAt(mode);

                    // If the item hint contains a URL, ask before opening it
                    if (item.hint.indexOf(Strings.httpPrefix) != -1) {
                        String url = Game.font.replace(item.hint, Strings.usernameTag, ((Walker) GameMidlet.player).label);
                        Game.showConfirm(Strings.leaveGameJoinQuestion, new OpenLinkCommand(this, url));
                    } // If the hint contains "napthe:", open the card input screen
                    else if (item.hint.indexOf("napthe:") != -1) {
                        // op runs from the start of the hint through the marker: for "k
                        // napthe:77", indexOf gives 2, plus 7 is 9, so op is "k napthe:".
                        String op = item.hint.substring(0, item.hint.indexOf("napthe:") + "napthe:".length());
                        String prefix = Game.font.replace(item.hint, op, "");
                        String title = item.key;
                        // The two inputs, with input modes 0 and 1, pair with the two rows of
                        // serialCardLabels, and Finish hands prefix and both inputs to
                        // SaveLoginCommand. While this dialog is active, paint stops before it
                        // draws the list.
                        TextInput[] sprites = new TextInput[2];
                        sprites[0] = new TextInput();
                        sprites[1] = new TextInput();
                        sprites[0].setInputMode(0);
                        sprites[1].setInputMode(1);
                        FormDialog.getInstance().setup(sprites, title, Strings.serialCardLabels, new MenuEntry(Strings.finish, new SaveLoginCommand(this, prefix, sprites)));
                        Game.activeDialog = FormDialog.getInstance();
                    } // If the hint contains "ServerNap:", send the rest of the hint to the server
                    else if (item.hint.indexOf("ServerNap:") != -1) {
                        String op = item.hint.substring(0, item.hint.indexOf("ServerNap:") + "ServerNap:".length());
                        String prefix = Game.font.replace(item.hint, op, "");
                        NetworkSender sender = ServerCommands.getInstance();
                        // This is the same split as above, using the ServerNap: marker; the
                        // remaining text goes out as one string through ServerCommands.
                        sender.openStream((byte) -76);
                        sender.writeString(prefix);
                        sender.flush();
                        Game.restoreInput();
                    } // Otherwise, send the selected item's value to the server
                    else {
                        Game.restoreInput();

                        NetworkSender sender = RequestSender.getInstance();
                        sender.openStream((byte) -91);
                        sender.writeString(item.value);
                        sender.flush();
                    }
                } else {
                    // modeIndex == 1: prompt for custom amount -> open input
                    Game.inputDialog.show(Strings.numberLabel, 100, 1);
                    break;
                }
                break;
            case 100: // Amount input submitted
                try {
                    String input = Game.inputDialog.getText();
                    // Empty text returns before closeInput, which leaves the dialog open. Text
                    // that is not a number throws after closeInput, and the empty catch swallows
                    // it, so nothing is sent.
                    if (input.equals("")) {
                        return;
                    }
                    Game.closeInput();
                    int amount = Integer.parseInt(Game.inputDialog.getText());
                    ServerClient.getInstance().sendUnassign(amount, mode == 0 ? 1 : 0);
                    Game.restoreInput();
                } catch (Exception ex) {
                }
        }

    }

    /**
     * Ids 1, 2 and 0 match the cases in onCommand, and update decides every frame which of the
     * right and center keys remain.
     */
    public final void createCommands() {
        rechargeCommand = new MenuEntry(Strings.modeLabels[0], 1);
        super.rightCommand = rechargeCommand;
        selectCommand = new MenuEntry(Strings.select, 2);

        centerCommand = selectCommand;

        closeCommand = new MenuEntry(Strings.close, 0);
        leftCommand = closeCommand;
    }

    public TransferMenu() {
        new Position(0, 1);
        this.scrollOffset = 0;
        // A step of -1 makes long text move left first.
        this.scrollStep = -1;
    }

    /**
     * Layers are drawn back to front: the game, then the in-game info bar or the parent screen,
     * then the list, and last the base class's soft keys.
     */
    public final void paint(Graphics g) {

        Game.drawGame(g);

        if (LevelSelectScreen.inGame) {
            Game.background.fill(g);
            // The header shows player.stats[0] as coins and stats[2] as gold.
            Game.panel.drawInfo(g, Strings.recharge.toUpperCase(), "" + GameMidlet.player.stats[0] + Strings.coin, "" + GameMidlet.player.stats[2] + Strings.gold);
        } else if (subScreen != null) {
            subScreen.paintOverlay(g);
        }

        if (FormDialog.instance != null && Game.activeDialog == FormDialog.instance) {
            return;
        }


        if (!LevelSelectScreen.inGame) {
            MenuPanel.getInstance().paint(g);
            // After the translate, y 0 is the top of the list area, so the clip starts at 0 and
            // sits 5 pixels in from each side.
            g.translate(0, originY + MenuPanel.headerHeight + Layout.padding);
            g.setClip(originX + 5, 0, width - 10, MenuPanel.getInstance().height - MenuPanel.headerHeight - 2 * Layout.padding);
        } else {
            g.translate(0, originY);
            g.setClip(originX + 5, 0, width - 10, height);
        }

        if (expanded == 1) {
            // Splits the area into six blocks and centers a line in each of the first four. With
            // height 300, header 30 and padding 4, (300 − 30 + 8) / 6 = 46, so the lines sit at
            // 23, 69, 115 and 161.
            int blockHeight = (height - MenuPanel.headerHeight + (Layout.padding << 1)) / 6;
            Game.bigFont.drawString(g, Strings.nameLabel + ((Walker) GameMidlet.player).label, originX + width / 2, blockHeight / 2, 0x02);
            Game.bigFont.drawString(g, Strings.mainAccountLabel + GameMidlet.player.score, originX + width / 2, blockHeight / 2 + blockHeight, 0x02);
            Game.bigFont.drawString(g, GameMidlet.player.stats[2] + Strings.gold, originX + width / 2, blockHeight / 2 + (blockHeight << 1), 0x02);
            if (GameMidlet.player.stats[1] != -1) {
                Game.bigFont.drawString(g, CityMapScreen.getStatusText(), originX + width / 2, blockHeight / 2 + blockHeight * 3, 0x02);
            }
        } else {
            // Shifting up by the shared scroll offset brings rows below the visible area into
            // view.
            g.translate(0, -ScrollState.scrollOffset);
            if (modeIndex == 0) {
                paintItems(g);
            } else {
                paintModes(g);
            }
        }

        if (LevelSelectScreen.inGame) {
            LevelSelectScreen.drawBar(g);
        }

        super.paint(g);
    }

    public final void setItems(Vector newItems) {

        // The layout is recomputed before the new items are laid out, and the marquee restarts
        // from 0.
        computeLayout();
        this.items = newItems;
        this.layoutItems();
        this.scrollOffset = 0;
    }

    private void layoutItems() {
        if (items == null) {
            return;
        }

        // Content height is one row per item, fixed to two rows at level 25: 5 items with
        // rowHeight 30 give 150, or 60 at level 25. The viewport is height minus the header and
        // three paddings, and it starts below the header only outside the game.
        int h = items.size() * rowHeight;
        int handler = items.size();
        if (LevelWorld.level == 25) {
            h = rowHeight << 1;
            handler = 2;
        }
        Game.scrollState.setLayout(originX, originY + (!LevelSelectScreen.inGame ? MenuPanel.headerHeight + Layout.padding : 0), width, rowHeight, width, h, width, height - (MenuPanel.headerHeight + 2 * Layout.padding) - Layout.padding, handler);
    }

    private void computeLayout() {

        // In game the panel is 8 pixels wider than the screen; elsewhere it takes the main menu's
        // size.
        if (LevelSelectScreen.inGame) {
            width = Game.screenWidth + 8;
            height = Game.screenHeight - 25 - MenuPanel.headerHeight + (Layout.padding << 1);
        } else {
            width = MainMenuScreen.getInstance().menuWidth;
            height = MainMenuScreen.getInstance().menuHeight;
        }

        rowHeight = BaseScreen.rowHeight;
        originX = Game.centerX - width / 2;
    }

    private void paintModes(Graphics g) {
        // Draw the two transfer directions, one per row
        for (int row = 0; row < 2; row++) {
            // The highlight is drawn only while touchScrolling is false, and only the highlighted row's
            // text scrolls.
            if (!touchScrolling && row == mode) {
                Game.panel.drawHighlight(g, originX + 3 * Layout.spacing, row * rowHeight + 5, width - 6 * Layout.spacing, rowHeight);
            }
            Game.font.drawString(g, Strings.transferModes[row], originX + 10
                    + (mode == row ? scrollOffset : 0), row * rowHeight + 5 + rowHeight / 2 - Layout.fontHeight / 2, 0);
        }
    }

    private void paintItems(Graphics g) {
        // One coin icon per item row
        int stride = coinImage.getWidth() + 14;
        int count = items.size();

        for (int index = 0; index < count; index++) {
            // Highlight the selected row
            if (index == mode && !touchScrolling) {
                if (LevelSelectScreen.inGame) {
                    g.setColor(0xDAA417);
                    g.fillRect(originX, index * rowHeight, width - 3 * Layout.spacing, rowHeight);
                } else {
                    Game.panel.drawHighlight(g, originX + 6, index * rowHeight, width - 6 * Layout.spacing, rowHeight);
                }
            }
            g.drawImage(coinImage, originX + stride / 2, index * rowHeight + rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Draw item labels (text) next to the icons
        for (int index = 0; index < count; index++) {
            TextTriple item = (TextTriple) items.elementAt(index);
            // The clip's y equals ScrollState.scrollOffset because the graphics were translated up
            // by that amount, so the clip stays on the visible area; its left edge keeps text off
            // the icons.
            g.setClip(originX + stride - 3, ScrollState.scrollOffset, width - stride - 2, height - (!LevelSelectScreen.inGame ? MenuPanel.headerHeight + 2 * Layout.padding : 0));
            Game.font.drawString(g, item.key, originX + stride, index * rowHeight + rowHeight / 2 - Layout.fontHeight / 2, 0);
        }
    }

    public final void handleInput() {
        // Up and down step the highlight over the list on show.
        int rows = modeIndex == 1 ? Strings.transferModes.length : items == null ? 0 : items.size();
        // Row stepping is skipped while the summary is expanded or when there are no rows.
        if (expanded == 0 && rows > 0) {
            stepRows(rows);
        }
        super.handleInput();
        if (!LevelSelectScreen.inGame) {
            if (Game.keys[4] || Game.keys[6]) {
                toggleExpanded();
            }

            // A tap on the panel header also toggles the summary, and clearing the press stops it
            // from being handled again.
            if (Game.pointerPressed && Game.hitTest(0, MenuPanel.getInstance().y + Game.scrollY, Game.screenWidth, MenuPanel.headerHeight)) {
                Game.pointerPressed = false;
                toggleExpanded();
            }
        }
    }

    /**
     * Expanding drops the right key and shows modeLabels[2]; collapsing restores the title for
     * modeIndex.
     */
    private void toggleExpanded() {
        String title = null;
        if (expanded == 0) {
            expanded = 1;
            super.rightCommand = null;
            title = Strings.modeLabels[2];
        } else {
            if (modeIndex == 1) {
                title = Strings.modeLabels[1];
            } else {
                title = Strings.modeLabels[0];
            }
            expanded = 0;
        }

        MenuPanel.getInstance().setLabel(title, expanded);
    }

    public final void onKey(int key) {
    }

    public final void update() {
        if (this.subScreen != null) {
            this.subScreen.update();
        }

        int textWidth = 0;
        if (modeIndex == 0) {
            TextTriple item = (TextTriple) this.items.elementAt(this.mode);
            textWidth = Game.font.stringWidth(item.key);
        } else {
            textWidth = Game.font.stringWidth(Strings.transferModes[this.mode]);
        }

        // Text scrolls only when it is wider than width − 20. For width 200 and text 250 wide, the
        // step turns to +1 once the offset reaches −(250 − 170) = −80, and back to −1 once it
        // passes 0.
        if (textWidth > this.width - 20) {
            this.scrollOffset += this.scrollStep;
            if (this.scrollOffset <= -(textWidth - (this.width - 30))) {
                this.scrollStep = 1;
            }

            if (this.scrollOffset > 0) {
                this.scrollStep = -1;
            }
        } else {
            this.scrollOffset = 0;
        }

        // Collapsed at level 25, only select is shown, in the center; expanded, neither the right
        // key nor the center key is shown.
        if (expanded == 0) {
            //không trong môi trường level 25
            if (LevelWorld.level != 25) {
                super.rightCommand = rechargeCommand;
                centerCommand = null;
            } else {
                super.rightCommand = null;
                centerCommand = selectCommand;
            }
        } else {
            super.rightCommand = null;
            centerCommand = null;
        }

    }
}
