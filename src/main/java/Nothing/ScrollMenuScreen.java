/*
 * Shows a grid of icon buttons over the screen it was opened from, which it keeps updating and
 * painting beneath. setItems installs a Vector of MenuEntry buttons, sizes the slots, fits as many
 * columns as the screen width allows and starts every slot to the left, and update slides them
 * into their columns. Keys and pointer taps move selectedIndex, and the confirm button runs the
 * selected entry's action or passes its index to runCommand. runCommand opens other screens or
 * refills this menu through setItems, as for unit actions and gifts. setItems must run before
 * update, handleInput or paint.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenuScreen extends BaseScreen {
    public static ScrollMenuScreen instance;

    /**
     * Kept across setItems unless it falls outside the new list, which resets it to 0.
     */
    private int selectedIndex;

    /**
     * Left edge of the grid, centered so the whole columns fill the screen width evenly.
     */
    private int startX;
    private int topMargin;
    private int itemSize;
    private int labelOffset;
    private int slotWidth;
    private int columns;
    private int rowHeight = 45;

    /**
     * Cleared by setItems and goBack.
     */
    public boolean needsRebuild;
    /**
     * Adds the selected unit's label to the title; setItems clears it, so callers set it
     * afterwards.
     */
    private boolean showExtra = false;
    private Vector items;
    /**
     * Current x of each slot in pixels, eased toward its column by update.
     */
    private short[] offsets;
    private short[] slideOffsets;
    private BaseScreen parentScreen;
    /**
     * Becomes rightCommand on each setItems call.
     */
    private MenuEntry confirmButton;
    /**
     * Set by a press in the button strip and held until release, so the drag distance of a tap can
     * be measured.
     */
    private boolean tracking;

    public static ScrollMenuScreen getInstance() {
        return instance == null ? (instance = new ScrollMenuScreen()) : instance;
    }

    public final void show() {
       // When setItems reopens the menu on itself, parentScreen is kept, so back still returns to
       // the screen beneath.
       if (Game.currentScreen != this) {
          parentScreen = Game.currentScreen;
       }

        initButtons();
        super.show();
    }

    public final void onCommand(int commandId) {
        switch (commandId) {
            case 0:
                goBack();
                break;
            case 1:
                // goBack must run first, because it clears rightCommand. An action that reopens
                // this menu through setItems would otherwise lose the confirm button.
                goBack();
                // An entry without an action passes its index to runCommand instead.
                MenuEntry item = (MenuEntry)items.elementAt(selectedIndex);
                if (item.action != null) {
                    item.action.run();
                } else {
                    runCommand(item.index);
                }
            default:
                break;
        }
    }

    public final void initButtons() {
        leftCommand = new MenuEntry(Strings.back, 0);
        confirmButton = new MenuEntry(Strings.select, 1);
    }

    public ScrollMenuScreen() {

       if (Game.wideLayout) {
          slideOffsets = new short[3];
       }

       // e.g. layoutMode 2 gives a labelOffset of 120 and a rowHeight of 30.
       labelOffset = 23;
       if (Game.layoutMode > 0) {
          labelOffset = 60 * Game.layoutMode;
       }

       if (Game.layoutMode > 1) {
          rowHeight = 30;
       }

    }

    private void goBack() {
        // Restores the parent, clears the debug markers and drops the confirm button.
        parentScreen.show();
        needsRebuild = false;
        LevelWorld.effects.removeElement(null);
        LevelWorld.debugMarkers = null;
        rightCommand = null;
    }

    public final void runCommand(int actionId) {
        // Ids come from createButton and from entry indexes; each case opens another screen or
        // fills this menu again.
        switch (actionId) {
            case 1:
                CityMapScreen.getInstance().buildPoseButtons();
                return;
            case 2:
                CityMapScreen.getInstance().buildFeelingButtons();
                return;
            case 3:
                // The unit action menu is built only when a unit is selected; otherwise nothing
                // changes.
                if (CityMapScreen.selectedUnit != null) {
                    Vector unitItems = new Vector();
                    // The second argument is the command id that comes back here and the third the
                    // icon id; e.g. the first button carries 9, which calls onAttack.
                    unitItems.addElement(getInstance().createButton(Strings.beat, 9, 13));
                    unitItems.addElement(getInstance().createButton(Strings.privateMessage, 12, 2));
                    unitItems.addElement(getInstance().createButton(Strings.addFriend, 7, 11));
                    unitItems.addElement(getInstance().createButton(Strings.labelAction, 8, 12));
                    unitItems.addElement(getInstance().createButton(Strings.kiss, 10, 21));
                    unitItems.addElement(getInstance().createButton(Strings.trade, 11, 19));
                    unitItems.addElement(getInstance().createButton(Strings.viewInfo, 13, 22));
                    getInstance().setItems(unitItems);
                    // Set after setItems, which clears showExtra.
                    getInstance().showExtra = true;
                }
                return;
            case 4:
                CityMapScreen.getInstance().showUnitMenu(GameMidlet.player, GameMidlet.playerStats);
                return;
            case 5:
                FriendListScreen.getInstance().reloadFriends(false);
                return;
            case 6:
                RequestSender.getInstance().useItem(GameMidlet.gameData.itemId);
                return;
            case 7:
                CityMapScreen.getInstance();
                CityMapScreen.showUnitStatus(CityMapScreen.selectedUnit);
                return;
            case 8:
                CityMapScreen.getInstance().buildActionMenu();
                return;
            case 9:
                CityMapScreen.getInstance().onAttack();
                return;
            case 10:
                CityMapScreen.getInstance();
                CityMapScreen.onAttackReady();
                return;
            case 11:
                CityMapScreen.getInstance();
                CityMapScreen.sendRetreat();
                return;
            case 12:
                CityMapScreen.getInstance().showUnitInfo();
                return;
            case 13:
                CityMapScreen.getInstance();
                CityMapScreen.onRetreat();
                return;
            case 14:
                CityMapScreen.openCityDialog();
                return;
            case 15:
                // The gifts the login lists (CityMapScreen.cache); one goes to the selected unit.
                Vector gifts = new Vector();
                for (int i = 0; i < CityMapScreen.cache.size(); i++) {
                    ScrollingText line = (ScrollingText)CityMapScreen.cache.elementAt(i);
                    gifts.addElement(new GiftMenuItem(this, line.text, new SendGiftAction(this, line), line));
                }
                setItems(gifts);
                showExtra = true;
                return;
            default:
                break;
        }
    }

    public final MenuEntry createButton(String label, int commandId, int iconId) {
        return new CommandIconButton(this, label, commandId, iconId);
    }

    public final MenuEntry createActionButton(String label, Action delegate, int iconId) {
        return new ActionIconButton(this, label, new DelegatingAction(this, delegate), iconId);
    }

    public final void setItems(Vector newItems) {
       items = newItems;
       if (Game.wideLayout) {
          // With wideLayout, scale 1 gives 40-pixel items and scale 2 gives 80 + 20 = 100;
          // slotWidth adds 2 pixels per scale step, e.g. 42 or 104.
          itemSize = 40 * Layout.scale + (Layout.scale - 1) * 20;
       } else {
          itemSize = 30;
       }

       slotWidth = itemSize + 2 * Layout.scale;
       topMargin = Layout.margin << 1;
       startX = 0;
       if (newItems.size() * slotWidth < Game.screenWidth) {
          startX = (Game.screenWidth - newItems.size() * slotWidth) / 2;
       }

       startX += 5;
       // Every slot starts at x -40 so update slides it in from the left.
       offsets = new short[newItems.size()];

       for (int i = 0; i < offsets.length; ++i) {
          offsets[i] = -40;
       }

       // e.g. screenWidth 240 and slotWidth 32 fit 7 columns, and startX becomes (240 - 224) / 2 =
       // 8.
       columns = Game.screenWidth / slotWidth;
       startX = (Game.screenWidth - columns * slotWidth) / 2;
       needsRebuild = false;
       if (selectedIndex >= newItems.size()) {
          selectedIndex = 0;
       }

        // show() calls initButtons, which creates a new confirmButton, so rightCommand is assigned
        // after it to get that button.
        show();
       rightCommand = confirmButton;
       showExtra = false;
    }

    public final void update() {
        parentScreen.update();

        // slide each slot toward its grid column
        for (int i = 0; i < offsets.length; ++i) {
           // Each step closes a third of the gap: a slot going from -40 to 64 moves to -6, 17, 32
           // and so on, and stops once the gap is under 3 pixels because the step truncates to 0.
           if (offsets[i] != i % columns * slotWidth) {
              offsets[i] += (i % columns * slotWidth - offsets[i]) / 3;
           }
        }

    }

    public final void handleInput() {
       // A press in the strip from contentTop, as tall as the first header button, selects the
       // slot under it; row and column come from dividing the pointer offset by slotWidth.
       if (Game.pointerPressed && Game.hitTest(0, Game.contentTop, Game.screenWidth, Game.headerButtons[0].height)) {
          Game.pointerPressed = false;
          tracking = true;
          int row = (Game.pointerY - topMargin - Game.contentTop) / slotWidth;
          int column = (Game.pointerX - startX) / slotWidth;
          int hit = -1;
          // The row must be below the item count divided by columns, rounded up.
          if (row >= 0 && row < items.size() / columns + (items.size() % columns != 0 ? 1 : 0) && column >= 0 && column < columns) {
             hit = row * columns;
          }

          if (hit >= 0 && column < columns && column >= 0) {
             hit += column;
          }

          if (hit >= 0 && hit < items.size()) {
             selectedIndex = hit;
          }
       }

       if (tracking) {
          int dragX = Game.dragDeltaX();
          int dragY = Game.dragDeltaY();
          if (Game.pointerReleased) {
             tracking = false;
             // a tap without dragging on the selected slot activates it
             if (GameUtil.abs(dragX) < 5 && GameUtil.abs(dragY) < 5) {
                int row = (Game.pointerY - topMargin - Game.contentTop) / slotWidth;
                int column = (Game.pointerX - startX) / slotWidth;
                int hit = -1;
                int rowTotal = items.size() / columns + (items.size() % columns != 0 ? 1 : 0);
                if (row >= 0 && row < rowTotal && column >= 0 && column < columns) {
                   hit = row * columns;
                }

                if (hit >= 0 && column < columns && column >= 0) {
                   hit += column;
                }

                if (hit == selectedIndex) {
                   rightCommand.activate();
                }
             }

          }
       }

       if (Game.isKeyPressed(4)) {
          // Stepping left from 0 wraps to the last item, and right from the last wraps to 0.
          --selectedIndex;
          if (selectedIndex < 0) {
             selectedIndex = items.size() - 1;
          }
       } else if (Game.isKeyPressed(6)) {
          ++selectedIndex;
          if (selectedIndex >= items.size()) {
             selectedIndex = 0;
          }
       } else if (Game.isKeyPressed(2)) {
          // Up from the first row goes to the same column in the last row if that slot exists: 10
          // items in 4 columns take index 1 to 9, while index 3 would reach 11 and stays.
          int target = selectedIndex - columns;
          if (target < 0) {
             target = columns + target + (items.size() - 1) / columns * columns;
             if (target < items.size()) {
                selectedIndex = target;
             }
          } else {
             selectedIndex = target;
          }
       } else if (Game.isKeyPressed(8)) {
          // Down past the end wraps to the same column in the first row, e.g. 9 + 4 = 13 becomes
          // 13 % 4 = 1.
          selectedIndex += columns;
          if (selectedIndex >= items.size()) {
             selectedIndex %= columns;
          }
       }

       super.handleInput();
    }

    public final void paint(Graphics g) {
        paintMenu(g);
    }

    private void paintMenu(Graphics g) {
       parentScreen.paintOverlay(g);
        Game.drawStatusBar(g);
       MenuEntry item = (MenuEntry)items.elementAt(selectedIndex);
       // The title is the selected entry's label, plus the selected unit's label when showExtra is
       // set.
       Game.titleFont.drawString(g, item.label + (CityMapScreen.selectedUnit != null && showExtra ? " " + ((Walker)CityMapScreen.selectedUnit).label : ""), Game.centerX, topMargin / 4, 2);

        g.translate(startX, topMargin);

        MenuEntry button;
        // Slots are drawn from last to first, so earlier slots paint over later ones; frame type 4
        // marks the selection.
        for (int i = items.size() - 1; i >= 0; --i) {
           int frameType = 0;
           button = (MenuEntry)items.elementAt(i);
           if (i == selectedIndex) {
              frameType = 4;
           }

           Game.panel.drawSlot(g, offsets[i], i / columns * slotWidth, itemSize, itemSize, frameType);
           // The button is drawn at its slot's center.
           button.paint(g, slotWidth / 2 + offsets[i], slotWidth / 2 + i / columns * slotWidth);
        }

        super.paint(g);
    }
}
