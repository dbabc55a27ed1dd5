package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Screen for choosing the player's look: one row toggles the item filter mode,
// four rows cycle through the items of one category each, and the player is
// previewed wearing the current selection.
public final class SlotLoadoutScreen extends BaseScreen {
    // Items are offered when their filter value equals this (1 or 2) or is 0
    private byte filterMode = 1;
    private int animFrame = 0;
    // Which row the cursor is on (0 = filter toggle, 1..4 = categories 50, 30, 20, 10)
    private int rowIndex = 0;

    // Index of the item currently selected in each of the four category lists
    private int kind50Index = 0;
    private int kind20Index = 0;
    private int kind10Index;
    private int kind30Index;

    // Offered items of category 50, 20, 10 and 30
    private Vector kind50Items;
    private Vector kind20Items;
    private Vector kind10Items;
    private Vector kind30Items;

    private int tickCounter = 0;

    private static SlotLoadoutScreen instance;

    public static SlotLoadoutScreen getInstance() {
        if (instance == null) {
            instance = new SlotLoadoutScreen();
        }
        return instance;
    }

    /**
     * Only command 0 does anything: it shows the loading text and submits through RequestSender, and
     * stays on this screen.
     */
    public final void onCommand(int commandId) {
        switch (commandId) {
            case 0: // Confirm
                Game.showLoading(Strings.loadoutTitle + "...");
                RequestSender.getInstance().submit();
                return;
            default:
                return;
        }
    }

    /**
     * Runs rebuildLists first so that the random picks below draw from lists filtered by the
     * current filterMode.
     */
    public final void show() {
        GameMidlet.player.animTimer = 0;
        rebuildLists();
        // Confirm command
        leftCommand = new MenuEntry(Strings.ok, 0);
        // Equip a random item of categories 10, 20 and 30, item 4, and a random item of category 50
        OwnedItem r1 = new OwnedItem();
        int rndC = GameUtil.random.nextInt(kind10Items.size());
        kind10Index = rndC;
        r1.itemId = ((MultiFrameEntity) kind10Items.elementAt(rndC)).groupId;
        GameMidlet.player.addItem(r1);
        OwnedItem r2 = new OwnedItem();
        int rndB = GameUtil.random.nextInt(kind20Items.size());
        kind20Index = rndB;
        r2.itemId = ((MultiFrameEntity) kind20Items.elementAt(rndB)).groupId;
        GameMidlet.player.addItem(r2);
        OwnedItem r3 = new OwnedItem();
        int rndD = GameUtil.random.nextInt(kind30Items.size());
        kind30Index = rndD;
        r3.itemId = ((MultiFrameEntity) kind30Items.elementAt(rndD)).groupId;
        GameMidlet.player.addItem(r3);
        OwnedItem r4 = new OwnedItem();
        r4.itemId = 4;
        GameMidlet.player.addItem(r4);
        OwnedItem r5 = new OwnedItem();
        int rndA = GameUtil.random.nextInt(kind50Items.size());
        kind50Index = rndA;
        r5.itemId = ((MultiFrameEntity) kind50Items.elementAt(rndA)).groupId;
        GameMidlet.player.addItem(r5);
        MenuPanel.getInstance().setup(Strings.loadoutTitle, 150 * Layout.scale, 170 * Layout.scale, 1);
        super.show();
    }

    // Rebuilds the four category lists for the current filterMode, resets the
    // selections and applies them to the player's equipment.
    private void rebuildLists() {
        // bodyType is set to filterMode before filtering, so the preview body always matches the
        // items offered.
        GameMidlet.player.effectLevel = filterMode;
        // Clearing the old vectors first empties any other holder of them before new ones replace
        // them.
        if (kind50Items != null) {
            kind50Items.removeAllElements();
            kind20Items.removeAllElements();
            kind10Items.removeAllElements();
            kind30Items.removeAllElements();
        }
        kind50Items = new Vector();
        kind20Items = new Vector();
        kind10Items = new Vector();
        kind30Items = new Vector();
        for (int i = 0; i < ItemTable.entries.length; i++) {
            if (ItemTable.entries[i] instanceof MultiFrameEntity) {
                MultiFrameEntity e = (MultiFrameEntity) ItemTable.entries[i];
                // An item passes when bodyType equals filterMode or is 0 (shared by both modes),
                // and only when lockState is 0. Categories other than 10, 20, 30 and 50 are
                // dropped.
                if (e != null
                        && (e.bodyType == filterMode || e.bodyType == 0)
                        && e.type == 0) {
                    if (e.slotKind == 50) {
                        kind50Items.addElement(e);
                    } else if (e.slotKind == 20) {
                        kind20Items.addElement(e);
                    } else if (e.slotKind == 10) {
                        kind10Items.addElement(e);
                    } else if (e.slotKind == 30) {
                        kind30Items.addElement(e);
                    }
                }
            }
        }
        // Toggling the mode changes which items are listed, so every selection goes back to the
        // first item.
        kind20Index = 0;
        kind30Index = 0;
        kind50Index = 0;
        kind10Index = 0;
        refreshSelections();
        // Put the player into pose 1 unless it is in state 10
        if (GameMidlet.player.state != 10) {
            GameMidlet.player.setState((byte) 1);
        }
    }

    public final void update() {
        tickCounter++;
        // Runs once every 51 ticks. With nextInt(3), pose 1 comes up one time in three and pose 0
        // two times in three. Players in state 10 keep their pose.
        if (tickCounter > 50) {
            // After more than 50 ticks, randomly pick one of the player's two poses
            tickCounter = 0;
            int dice = GameUtil.random.nextInt(3);
            if (GameMidlet.player.state != 10) {
                if (dice == 0) {
                    GameMidlet.player.setState((byte) 1);
                } else {
                    GameMidlet.player.setState((byte) 0);
                }
            }
        }
        GameMidlet.player.updateAnimation();
    }

    /**
     * rowIndex wraps over 0..4, so up from row 0 goes to row 4. This assumes delta is -1 or +1.
     */
    private void moveRow(int delta) {
        rowIndex += delta;
        if (rowIndex < 0) {
            rowIndex = 4;
        }
        if (rowIndex > 4) {
            rowIndex = 0;
        }
    }

    /**
     * Rows map to lists as 1 = kind50Items (50), 2 = kind30Items (30), 3 = kind20Items (20), 4 = kind10Items (10),
     * matching paint. On row 0 either direction flips the mode. For an empty list, moving left
     * leaves the index at -1, which is harmless because every read first checks size() != 0.
     */
    private void adjustSelected(int delta) {
        switch (rowIndex) {
            case 0: // Toggle filter mode
                if (filterMode == 1) {
                    filterMode = 2;
                } else {
                    filterMode = 1;
                }
                rebuildLists();
                break;
            case 1:
                kind50Index += delta;
                if (kind50Index < 0) {
                    kind50Index = kind50Items.size() - 1;
                }
                if (kind50Index > kind50Items.size() - 1) {
                    kind50Index = 0;
                }
                break;
            case 2:
                kind30Index += delta;
                if (kind30Index < 0) {
                    kind30Index = kind30Items.size() - 1;
                }
                if (kind30Index > kind30Items.size() - 1) {
                    kind30Index = 0;
                }
                break;
            case 3:
                kind20Index += delta;
                if (kind20Index < 0) {
                    kind20Index = kind20Items.size() - 1;
                }
                if (kind20Index >= kind20Items.size()) {
                    kind20Index = 0;
                }
                break;
            case 4:
                kind10Index += delta;
                if (kind10Index < 0) {
                    kind10Index = kind10Items.size() - 1;
                }
                if (kind10Index >= kind10Items.size()) {
                    kind10Index = 0;
                }
                break;
            default:
                break;
        }
        refreshSelections();
    }

    public final void handleInput() {
        // Touch areas are relative to the panel. Up and down are 40x30 boxes centred horizontally,
        // 15 and 75 below the panel's top inset. Left and right are 40x105 strips just beside that
        // centre column.
        if (Game.pointerPressed) {
            // Up arrow
            if (Game.hitTest(MenuPanel.getInstance().x + MenuPanel.getInstance().width / 2
                    - 20 * Layout.scale, MenuPanel.getInstance().y + MenuPanel.headerHeight
                    + 15 * Layout.scale, 40 * Layout.scale, 30 * Layout.scale)) {
                moveRow(-1);
            } // Down arrow
            else if (Game.hitTest(MenuPanel.getInstance().x + MenuPanel.getInstance().width / 2
                    - 20 * Layout.scale, MenuPanel.getInstance().y + MenuPanel.headerHeight
                    + 75 * Layout.scale, 40 * Layout.scale, 30 * Layout.scale)) {
                moveRow(1);
            } // Left arrow
            else if (Game.hitTest(MenuPanel.getInstance().x + MenuPanel.getInstance().width / 2
                    - 60 * Layout.scale, MenuPanel.getInstance().y + MenuPanel.headerHeight,
                    40 * Layout.scale, 105 * Layout.scale)) {
                adjustSelected(-1);
            } // Right arrow
            else if (Game.hitTest(MenuPanel.getInstance().x + MenuPanel.getInstance().width / 2
                    + 20 * Layout.scale, MenuPanel.getInstance().y + MenuPanel.headerHeight,
                    40 * Layout.scale, 105 * Layout.scale)) {
                adjustSelected(1);
            }
        }

        // Keys are handled even when a touch was handled in the same call, but only one key is
        // acted on per call, checked in the order 2, 4, 6, 8.
        if (Game.isKeyPressed(2)) {
            moveRow(-1);
        } else if (Game.isKeyPressed(4)) {
            adjustSelected(-1);
        } else if (Game.isKeyPressed(6)) {
            adjustSelected(1);
        } else if (Game.isKeyPressed(8)) {
            moveRow(1);
        }
        super.handleInput();
    }

    // Updates the player's equipment entries so the preview shows the
    // currently selected item of each category.
    private void refreshSelections() {
        // Every equipment value must resolve through ItemTable.getItem to a WearableEntity,
        // including the fixed item 4. Entries whose category is not listed here, or whose list is
        // empty, keep their value.
        for (int i = 0; i < GameMidlet.player.items.size(); i++) {
            OwnedItem rec = (OwnedItem) GameMidlet.player.items.elementAt(i);
            MultiFrameEntity item = (MultiFrameEntity) ItemTable.getItem(rec.itemId);
            if (item.slotKind == 50 && kind50Items.size() != 0) {
                rec.itemId = ((MultiFrameEntity) kind50Items.elementAt(kind50Index)).groupId;
            }
            if (item.slotKind == 20 && kind20Items.size() != 0) {
                rec.itemId = ((MultiFrameEntity) kind20Items.elementAt(kind20Index)).groupId;
            }
            if (item.slotKind == 10 && kind10Items.size() != 0) {
                rec.itemId = ((MultiFrameEntity) kind10Items.elementAt(kind10Index)).groupId;
            }
            if (item.slotKind == 30 && kind30Items.size() != 0) {
                rec.itemId = ((MultiFrameEntity) kind30Items.elementAt(kind30Index)).groupId;
            }
        }
    }

    public final void paint(Graphics g) {
        Game.mapView.render(g);
        Game.mapView.drawSprites(g);
        Game.drawBackdrop(g);
        MenuPanel.getInstance().paint(g);
        // From here on, coordinates are relative to the panel's top-left corner.
        g.translate(MenuPanel.getInstance().x, MenuPanel.getInstance().y);
        // animFrame cycles 0..5, advancing once per paint.
        animFrame++;
        if (animFrame >= 6) {
            animFrame = 0;
        }
        Game.font.drawString(g, filterMode == 1
                ? Strings.genders[0] : Strings.genders[1],
                MenuPanel.getInstance().width / 2, MenuPanel.headerHeight
                + 5 * Layout.scale, 2);
        int rowOffset = 0;
        // Row 0 keeps the side arrows at the mode label. Row r moves them down by (20 + 10r) *
        // scale, so row 1 gives 30 * scale and row 4 gives 60 * scale.
        if (rowIndex > 0) {
            rowOffset = (20 + rowIndex * 10) * Layout.scale;
        }
        // Four arrows: left, right, up, down
        MenuPanel.upArrow.drawFrame(0, MenuPanel.getInstance().width / 2
                - 30 * Layout.scale, MenuPanel.headerHeight + 13 * Layout.scale
                + rowOffset, 4, 3, g); // left
        MenuPanel.upArrow.drawFrame(0, MenuPanel.getInstance().width / 2
                + 30 * Layout.scale, MenuPanel.headerHeight + 12 * Layout.scale
                + rowOffset, 7, 3, g); // right
        MenuPanel.upArrow.drawFrame(0, MenuPanel.getInstance().width / 2,
                MenuPanel.headerHeight + 30 * Layout.scale, 2, 3, g); // up
        MenuPanel.upArrow.drawFrame(0, MenuPanel.getInstance().width / 2,
                MenuPanel.headerHeight + 90 * Layout.scale, 1, 3, g); // down
        // Preview the player with the currently selected items
        GameMidlet.player.drawAt(g, MenuPanel.getInstance().width / 2
                + 1, MenuPanel.headerHeight + 75 * Layout.scale, false);
        // Stays empty on row 0, where the mode label at the top shows the choice.
        String currentName = "";
        switch (rowIndex) {
            case 1: // category 50
                if (kind50Items.size() != 0) {
                    currentName = Strings.hair
                            + ((MultiFrameEntity) kind50Items.elementAt(kind50Index)).name;
                }
                break;
            case 2: // category 30
                if (kind30Items.size() != 0) {
                    currentName = Strings.face
                            + ((MultiFrameEntity) kind30Items.elementAt(kind30Index)).name;
                }
                break;
            case 3: // category 20
                if (kind20Items.size() != 0) {
                    currentName = Strings.cloth
                            + ((MultiFrameEntity) kind20Items.elementAt(kind20Index)).name;
                }
                break;
            case 4: // category 10
                if (kind10Items.size() != 0) {
                    currentName = Strings.pant
                            + ((MultiFrameEntity) kind10Items.elementAt(kind10Index)).name;
                }
                break;
        }
        Game.font.drawString(g, currentName, MenuPanel.getInstance().width / 2,
                MenuPanel.headerHeight + 95 * Layout.scale, 2);
        Game.font.drawString(g, Strings.nameLabel
                + ((Walker) GameMidlet.player).label,
                MenuPanel.getInstance().width / 2, MenuPanel.headerHeight
                + 110 * Layout.scale, 2);
        Game.font.drawString(g, Strings.levelLabel + GameMidlet.player.level,
                MenuPanel.getInstance().width / 2, MenuPanel.headerHeight
                + 125 * Layout.scale, 2);
        // The soft-key bar, so that the OK label shows over the dimmed world.
        Game.resetGraphics(g);
        Game.paintBase(g);
        super.paint(g);
    }
}
