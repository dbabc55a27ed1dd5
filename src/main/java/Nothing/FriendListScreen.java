/*
 * Singleton list screen that shows either text rows with an icon or Unit rows, built from binary
 * records that the static cache holds under a string key. loadFromBytes parses a record and
 * applyFriendList installs the rows into the static friends vector and sizes the scroll area.
 * paint then draws only the rows in view, scrolling the selected row's long second line as a
 * marquee. Records under friendListKey also become friendData, which findById, the farm command
 * and reloadFriends read.
 */
package Nothing;

import Nothing.main.Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends BaseScreen {
    public int selectedIndex;

    private MenuEntry listButton;

    // 5: text entries, 6: unit entries, 0: the friend list itself
    private int listType;

    /**
     * Row i starts at i times this height, so it sets both the visible range in paint and the
     * scroll content height.
     */
    private int rowHeight = 40 * Layout.scale;

    /**
     * Read once by applyFriendList for the friend list. 1 opens the selected unit's status, 2
     * clears the screen and sends byte command 1, and anything else shows this screen; it is then
     * reset to 0.
     */
    public static byte pendingAction = 0;

    public static boolean busy = false;

    public static Vector friends = new Vector();

    public static FriendListScreen instance;

    /**
     * Screen to go back to on close; null sends close to the city map.
     */
    public BaseScreen returnScreen;

    public static FriendListScreen getInstance() {
        if (instance == null) instance = new FriendListScreen();
        return instance;
    }

    public final void show() {
        this.selectedIndex = 0;
        this.listButton = new MenuEntry(Strings.close, 1);
        rightCommand = this.listButton;
        this.returnScreen = null;
        // Coming from a menu screen or from this screen leaves returnScreen null, so closing then
        // goes to the city map instead of back into a menu.
        if (Game.currentScreen != ScrollMenuScreen.getInstance()
                && Game.currentScreen != GridMenuScreen.getInstance()
                && Game.currentScreen != getInstance())
            this.returnScreen = Game.currentScreen;
        refreshHeader();
        super.show();
    }

    public final void updateScrollLayout() {
        // Content height is one rowHeight per entry, so 3 rows of 40 px give 120 px. The viewport
        // is the panel height less 5, the header and two paddings. friends must not be null here.
        Game.scrollState.setLayout(20, MenuPanel.getInstance().y + MenuPanel.headerHeight + padding, Game.screenWidth - 40, this.rowHeight, Game.screenWidth - 40, friends.size() * this.rowHeight, Game.screenWidth - 40, MenuPanel.getInstance().height - 5 - (MenuPanel.headerHeight + 2 * padding), friends.size());
        if (friends.size() > 0) Scrollbar.getInstance().setMetrics(friends.size() * this.rowHeight, MenuPanel.getInstance().height - 5 - (MenuPanel.headerHeight + 2 * padding));
    }

    private String headerText;

    public final void refreshHeader() {
        MenuPanel.getInstance().setup(this.headerText, Game.screenWidth - 40, Game.screenHeight - Game.barHeight - 10, 1);
        MenuPanel.getInstance().y = 10;
        // Layout needs friends, so it is skipped while friends is null, as it is after close.
        if (friends != null) updateScrollLayout();
    }

    public final void setMode(int index, boolean activate) {
        // A tap on the row already selected runs the center command; any other tap only moves the
        // selection.
        if (activate && index == this.selectedIndex && this.centerCommand != null)
            this.centerCommand.action.run();
        this.textScroll = -20;
        if (index >= 0 && index < friends.size()) this.selectedIndex = index;
    }

    /**
     * Marquee offset of the selected row, shared by all rows. It grows by 2 per paint from -20 and
     * is drawn as 0 while negative, so a long line waits 10 frames before moving.
     */
    private int textScroll = -20;

    private boolean selectionHidden = false;

    public final void setTouchScrolling(boolean hidden) {
        this.selectionHidden = hidden;
    }

    public final void paint(Graphics g) {
        int last;
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        CityMapScreen.getInstance().paintOverlay(g);
        MenuPanel.getInstance().paint(g);
        g.translate(0,
                MenuPanel.getInstance().y + MenuPanel.headerHeight + padding);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        // Visible rows run from first to last, exclusive. With rowHeight 40, scrollOffset 95 and
        // screenHeight 320, first is 2 and last is 2 + 7 + 1 = 10, capped at the list size.
        int first = ScrollState.scrollOffset / this.rowHeight;
        if (first < 0) first = 0;
        if ((last = first + (Game.screenHeight - 40) / this.rowHeight + 1) > friends.size()) last = friends.size();
        if (this.listType == 5) {
            // y is the row's top in content coordinates. Each pass shifts by -scrollOffset and
            // shifts back at the end, so the clip is set in panel coordinates every time.
            for (int i = first, y = 0 + this.rowHeight * i; i < last; i++) {
                g.setClip(24 + scale, 0,
                        MenuPanel.getInstance().width - 8 - (scale << 1),
                        MenuPanel.getInstance().height - 5 - (MenuPanel.headerHeight + 2 * padding));
                g.translate(0, -ScrollState.scrollOffset);
                ScrollingText entry = (ScrollingText) friends.elementAt(i);
                int hintScroll = 0;
                if (!this.selectionHidden && i == this.selectedIndex) {
                    Game.panel.drawHighlight(g, 23 + 2 * scale, y + 2, Game.screenWidth - 46 - 4 * scale, this.rowHeight - 4);
                    // duration holds the hint's pixel width. The hint only scrolls when it is
                    // wider than the panel less 40, and it wraps back to -20 once its end is in
                    // view.
                    if (entry.duration > MenuPanel.getInstance().width - 40) {
                        this.textScroll += 2;
                        if (this.textScroll > entry.duration - (MenuPanel.getInstance().width - 40))
                            this.textScroll = -20;
                    }
                    hintScroll = this.textScroll;
                    if (this.textScroll < 0) hintScroll = 0;
                }
                int textX = ItemTable.find((short) entry.scrollX).height + 4;
                ItemTable.drawIcon(g, entry.scrollX, 30 + textX / 2, y + this.rowHeight / 2 - 12 * scale + itemGap / 2, 3);
                Game.font.drawString(g, entry.text, textX + 30, y + this.rowHeight / 2 - 12 * scale, 0);
                Game.textFont.drawString(g, entry.hint, 30 - hintScroll, y + this.rowHeight / 2 + 3 * scale, 0);
                y += this.rowHeight;
                g.translate(0, ScrollState.scrollOffset);
            }
        } else if ((this.listType == 6) || (this.listType == 0)) {
            for (int i = first, y = 0 + this.rowHeight * i; i < last; i++) {
                g.setClip(24, 0, MenuPanel.getInstance().width - 8,
                        MenuPanel.getInstance().height - 5 - (MenuPanel.headerHeight + 2 * padding));
                g.translate(0, -ScrollState.scrollOffset);
                Unit unit = (Unit) friends.elementAt(i);
                int captionScroll = 0;
                if (!this.selectionHidden && i == this.selectedIndex) {
                    Game.panel.drawHighlight(g, 23 + 2 * scale, y + 2, Game.screenWidth - 46 - 4 * scale, this.rowHeight - 4);
                    int captionWidth;
                    // Same marquee rule, measured against the caption column, which grows 30 px
                    // per extra scale step.
                    if ((captionWidth = Game.textFont.stringWidth(unit.caption)) > MenuPanel.getInstance().width - (57 + (scale - 1) * 30)) {
                        this.textScroll += 2;
                        if (this.textScroll > captionWidth - (MenuPanel.getInstance().width - (57 + (scale - 1) * 30)))
                            this.textScroll = -20;
                    }
                    captionScroll = this.textScroll;
                    if (this.textScroll < 0) captionScroll = 0;
                }
                unit.drawAt(g, 45 + (scale - 1) * 20, y + this.rowHeight - 5 * scale, false);
                int iconShift = 0;
                // iconId -1 means no icon; when there is one, the label is pushed right by twice
                // iconShift.
                if (unit.iconId != -1) {
                    iconShift = 6 * scale;
                    ItemTable.drawIcon(g, unit.iconId, 60 + (scale - 1) * 30 + iconShift, y + this.rowHeight / 2 - 12 * scale + itemGap / 2, 3);
                }
                // The clip y is scrollOffset because the graphics are shifted up by that amount at
                // this point; this keeps label and caption inside the text column.
                g.setClip(60 + (scale - 1) * 30, ScrollState.scrollOffset, MenuPanel.getInstance().width - (47 + (scale - 1) * 30), MenuPanel.getInstance().height - 5 - (MenuPanel.headerHeight + 2 * padding));
                Game.font.drawString(g, unit.label, 60 + (iconShift << 1) + (scale - 1) * 30, y + this.rowHeight / 2 - 12 * scale, 0);
                Game.textFont.drawString(g, unit.caption, 60 - captionScroll + (scale - 1) * 30, y + this.rowHeight / 2 + 3 * scale, 0);
                y += this.rowHeight;
                g.translate(0, ScrollState.scrollOffset);
            }
        }
        Scrollbar.getInstance().paint(g, Game.screenWidth - 29 - scale, 0);
        super.paint(g);
    }

    /**
     * Friend list rows, kept while friends shows another list. findById and command 2 read it, and
     * reloadFriends treats null as nothing loaded.
     */
    public static Vector friendData;

    public final void handleInput() {
        super.handleInput();
    }

    public final void update() {
        if (this.returnScreen != null) this.returnScreen.update();
        Scrollbar.getInstance().setOffset(ScrollState.scrollOffset, ScrollState.scrollTarget);
    }

    /**
     * Branches on this.listType, which loadFromBytes has already set. The returnScreen argument
     * only applies when this screen is not already showing.
     */
    private void applyFriendList(int type, Vector list, BaseScreen returnScreen) {
        if (Game.currentScreen != getInstance()) this.returnScreen = returnScreen;
        switch (this.listType) {
            case 0:
                busy = true;
                friendData = list;
                if (pendingAction == 1) {
                    CityMapScreen.getInstance();
                    CityMapScreen.showUnitStatus(CityMapScreen.selectedUnit);
                } else if (pendingAction == 2) {
                    busy = false;
                    Game.clearScreen();
                    ServerCommands.getInstance().sendByteCommand(1);
                } else if (Game.currentScreen != this) show();
                pendingAction = 0;
                break;
        }
        friends = null;
        friends = list;
        // Unit rows get destroyed items removed and their items sorted. Text rows (listType 5)
        // hold ScrollingText and skip this.
        if (this.listType != 5) for (int i = 0; i < friends.size(); i++) {
            Unit character = (Unit) friends.elementAt(i);
            character.removeDestroyed();
            character.sortItems();
        }
        this.selectedIndex = 0;
        this.rightCommand = this.listButton;
        updateScrollLayout();
    }

    /**
     * Set by reloadFriends(true). The next loadFromBytes keeps the center command set there
     * instead of replacing it, and then clears the flag.
     */
    private boolean reloadPending = false;

    /**
     * Cache key of the friend list; records loaded under it force listType 0 and a private message
     * command.
     */
    public static String friendListKey = "friendlist";

    public final void reloadFriends(boolean menuNeeded) {
        // Without friendData the screen is cleared and a cancel is sent; otherwise the cached
        // friend record is parsed again. The menu command below is set after that parse, so it
        // replaces the one loadFromBytes chose.
        this.listType = 0;
        if (friendData == null) {
            Game.clearScreen();
            GameConnection.getInstance().sendCancel();
        } else {
            this.returnScreen = Game.currentScreen;
            tryLoadCached(friendListKey);
            if (Game.currentScreen != this) show();
        }
        if (menuNeeded) {
            this.reloadPending = true;
            this.centerCommand = new MenuEntry(Strings.labelAction, 2);
        }
    }

    public static Unit findById(int id) {
        // Linear scan of friendData by id, returning null when absent; friendData must already be
        // loaded.
        int size = friendData.size();
        for (int i = 0; i < size; i++) {
            Unit character = (Unit) friendData.elementAt(i);
            if (character.id == id) return character;
        }
        return null;
    }

    public static Hashtable cache = new Hashtable();

    /**
     * Game.refresh runs even when nothing is cached for the key.
     */
    public final boolean tryLoadCached(String cacheKey) {
        byte[] cached = (byte[]) cache.get(cacheKey);
        Game.refresh();
        if (cached == null) return false;
        loadFromBytes(cached, cacheKey);
        return true;
    }

    /**
     * Record layout: UTF header, int characterIndex, byte sectionType, byte sectionSubtype, short
     * count, then count entries. Section 0 entries are short icon, UTF text and UTF hint. Other
     * entries are a byte item count with that many short item ids, int id, short icon, UTF label
     * and UTF caption. A byte choice count follows, each choice being a byte type and a UTF label.
     * Parsing finishes before the rows are applied.
     */
    public final void loadFromBytes(byte[] data, String cacheKey) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            String headerText = dis.readUTF();
            int characterIndex = dis.readInt();
            byte sectionType = dis.readByte();
            byte sectionSubtype = dis.readByte();
            short count = dis.readShort();
            Vector entries = new Vector();
            int i;
            if (sectionType == 0) {
                this.listType = 5;
                for (i = 0; i < count; i++) {
                    ScrollingText st = new ScrollingText();
                    st.scrollX = dis.readShort();
                    st.text = dis.readUTF();
                    st.hint = dis.readUTF();
                    st.duration = Game.textFont.stringWidth(st.hint);
                    entries.addElement(st);
                }
            } else {
                this.listType = 6;
                for (i = 0; i < count; i++) {
                    Unit character = new Unit();
                    character.facing = 0;
                    byte numItems = dis.readByte();
                    character.items = new Vector();
                    for (int j = 0; j < numItems; j++) {
                        character.addItem(new OwnedItem(dis.readShort()));
                    }
                    character.id = dis.readInt();
                    character.iconId = dis.readShort();
                    character.label = dis.readUTF();
                    character.caption = dis.readUTF();
                    entries.addElement(character);
                }
            }
            String[] choiceLabels;
            byte[] choiceTypes;
            // numChoices is a signed byte, so zero or negative means no options menu.
            byte numChoices = dis.readByte();
            if (numChoices > 0) {
                choiceLabels = new String[numChoices];
                choiceTypes = new byte[numChoices];
                for (i = 0; i < numChoices; i++) {
                    choiceTypes[i] = dis.readByte();
                    choiceLabels[i] = dis.readUTF();
                }
            } else {
                choiceLabels = null;
                choiceTypes = null;
            }
            // The friend list key overrides the parsed type so that applyFriendList takes its
            // friend-list branch.
            if (cacheKey.equals(friendListKey)) this.listType = 0;
            getInstance().applyFriendList(this.listType, entries, Game.currentScreen);
            this.headerText = headerText;
            refreshHeader();
            if (Game.currentScreen != this) show();
            this.leftCommand = null;
            if (numChoices > 0)
                this.leftCommand = new MenuEntry(Strings.options, new OptionsMenuBuilder(this, cacheKey, choiceLabels, characterIndex, sectionSubtype, choiceTypes));
            // Without a pending reload, the friend list gets command 0 (private message) and other
            // lists get an action bound to characterIndex and sectionSubtype. With a pending
            // reload, the center command stays as it is.
            if (!this.reloadPending) if (cacheKey.equals(friendListKey)) {
                this.centerCommand = new MenuEntry(Strings.privateMessage, 0);
            } else if (!this.reloadPending)
                this.centerCommand = new MenuEntry(Strings.labelAction, new DefaultChoiceAction(this, characterIndex, sectionSubtype));
            this.reloadPending = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void onCommand(int action) {
        // Command ids: 0 opens a chat tab with the selected Unit, 1 closes, 2 requests a farm sync
        // for the selected friend, 50 sends cancel; others do nothing.
        switch (action) {
            case 0:
                if (this.selectedIndex >= 0 && this.selectedIndex < friends.size()) {
                    Unit unit = (Unit) friends.elementAt(this.selectedIndex);
                    ChatScreen.getInstance().openTab(unit.id,
                            unit.label);
                    ChatScreen.getInstance().show(this.returnScreen);
                }
                return;
            case 1:
                this.centerCommand = null;
                this.rightCommand = null;
                this.leftCommand = null;
                friends = null;
                Game.scrollState.active = false;
                if (this.returnScreen == null) {
                    CityMapScreen.getInstance().show();
                    return;
                }
                this.returnScreen.show();
                return;
            case 2:
                Game.clearScreen();
                FarmScreen.getInstance();
                // Indexes friendData with selectedIndex, so the index matches only while the
                // friend list is the one showing.
                FarmScreen.requestFarmSync(((Unit) friendData.elementAt(this.selectedIndex)).id);
                return;
            case 50:
                GameConnection.getInstance().sendCancel();
                return;
        }
    }

    public static void clearCache() {
        // After this, reloadFriends takes its clear-and-cancel branch, and tryLoadCached on the
        // friend key finds nothing.
        cache.remove(friendListKey);
        friendData = null;
    }

    static boolean isReloadPending(FriendListScreen screen) {
        return screen.reloadPending;
    }
}
