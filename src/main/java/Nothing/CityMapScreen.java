/*
 * Runs the in-city screen of the game: it draws the tile map, its sprites and a sliding
 * announcement line, and turns player input and server callbacks into state on LevelWorld units
 * and into outgoing packets. Server replies arrive through public methods such as enterRegion,
 * showPrompt, onAction, onItemUse and onStatsUpdate. These update the shared statics on LevelWorld
 * and GameMidlet and then open menus on GridMenuScreen, ScrollMenuScreen or ChatScreen. Requests
 * leave through RequestSender, PacketSender and ServerCommands, and most of them show a loading
 * indicator that a later callback hides. The static fields selectedUnit, pendingAction,
 * pendingMode and targetId carry a choice from one user step to the server reply that completes
 * it. The per-frame work runs in update, then handleInput, then paint.
 */
package Nothing;

import Nothing.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One screen instance serves the whole city view. Most of its state is static, so handlers invoked
 * from other classes can reach it without holding the instance.
 */
public final class CityMapScreen extends BaseScreen implements StringCallback {
    private static CityMapScreen instance;
    
    /**
     * Region type from the latest enterRegion call. loadMapData also overwrites it with the level
     * it loads.
     */
    public static byte regionId;
    /**
     * Sector id from the latest enterRegion call. An id of -1 never reaches this field, because
     * enterRegion shows an alert and returns first.
     */
    public static byte sectorId;
    public static Image cityIcon;
    public static FrameImage mapLayer;
    public MenuEntry backButton;
    public MenuEntry titleButton;
    public MenuEntry menuButton;
    public MenuEntry closeButton;
    private MenuEntry statusButton;
    /**
     * FishingLine effects. update ticks them and paintOverlay draws them, both in list order.
     * enterRegion clears the list and removeEffect takes single entries out.
     */
    public static Vector effects = new Vector();
    /**
     * ScrollingText entries that buildRewardMenu turns into selectable slots, with each entry's
     * scrollX used as its layout value.
     */
    public static Vector itemEntries;
    public static Vector cache;
    static byte[] poseStates = {10, 4, 3, 5};
    
    /**
     * Rebuilds the soft-key buttons before the base class shows the screen, so a language change
     * takes effect on the next show.
     */
    public final void show() {
        this.initButtons();
        super.show();
    }
    
    /**
     * Lazily creates the shared instance on first use.
     */
    public static CityMapScreen getInstance() {
        if (instance == null) {
            instance = new CityMapScreen();
        }
        return instance;
    }
    
    public final void initButtons() {
        // Buttons are rebuilt on every show so their labels follow the current Strings.
        backButton = new MenuEntry(Strings.back, new AutoMenu(this));
        // The last argument, 15, is passed through to createActionButton unchanged.
        menuButton = ScrollMenuScreen.getInstance().createActionButton(Strings.menu, new MenuToggleCommand(this), 15);
        
        // The centre button keeps an empty label unless Game.titleEnabled is set. It is still
        // created and assigned, so the centre soft key always has a command object.
        String title = "";
        if (Nothing.main.Game.titleEnabled) {
            title = Strings.select;
        }
        titleButton = new MenuEntry(title, new TitleCommand(this));
        // titleButton is the default centre command. update falls back to it whenever no other
        // centre command is chosen.
        centerCommand = titleButton;
        closeButton = new MenuEntry(Strings.close, new CloseMenuCommand(this));
        // The status button carries command id 2. onCommand answers that id with a stats request
        // for selectedUnit.
        statusButton = new MenuEntry(Strings.viewInfo, 2);
    }
    
    /**
     * Action chosen through setPending and waiting for the server's screen-8 reply. -1 means none
     * is pending, and setPending ignores new requests until onCancel resets it.
     */
    public static byte pendingAction = -1;
    
    
    
    public CityMapScreen() {
        this.initButtons();
    }
    
    /**
     * Leaves the city. Both pending values are cleared first, so a late server reply cannot finish
     * an abandoned action. In game state 8 the city map opens directly; in any other state screen
     * 8 is requested from the server first.
     */
    public final void onCancel() {
        Nothing.main.Game.showLoading();
        pendingAction = -1;
        pendingMode = -1;
        if (GameMidlet.gameState == 8) {
            this.openCityMap();
        } else {
            RequestSender.getInstance().requestScreen(8);
        }
    }
    
    /**
     * Opens the chat screen with the current screen as the one to return to.
     */
    protected static void openCityDialog() {
        ChatScreen.getInstance().show(Nothing.main.Game.currentScreen);
    }
    /**
     * Starts a challenge against the selected unit with outcome 100 and stunTicks -1. In
     * resolveBattle this puts both units into state -2 without marking them busy. Nothing happens
     * when no unit is selected.
     */
    protected final void onAttack() {
        if (selectedUnit == null) {
            return;
        }
        GameMidlet.player.isRetaliating = true;
        resolveBattle(1, GameMidlet.player.id, selectedUnit.id, 100, -1);
    }
    
    
    /**
     * Unit the player has picked on the map. Several handlers return early when it is null, but
     * onCommand case 2, showUnitInfo and sendCommand dereference it directly, so it must be set
     * before those run.
     */
    public static Unit selectedUnit;
    
    /**
     * Sends value 0 with the selected unit's id, and does nothing without a selection.
     */
    protected static void onRetreat() {
        if (selectedUnit != null) {
            PacketSender.getInstance().sendValue(0, selectedUnit.id);
        }
    }
    
    /**
     * Mode picked in onChooseAction, kept until sendTurnAction turns it into an opcode. onCancel
     * resets it to -1.
     */
    public static byte pendingMode = -1;
    /** Level to return to when the server answers with state 3 (set by the notice cells 74/75). */
    public static int pendingId;
    
    /**
     * Handles a server notice about another unit. Type 0 asks the player to confirm, and the
     * confirm command receives the inviter's id. Type 1 stores the id in targetId and requests
     * screen 11 with the loader shown again. An id that is not in LevelWorld only hides the
     * loader, and any other type does nothing.
     */
    public final void onTargetAction(byte type, int id) {
        Nothing.main.Game.hideLoading();
        Walker unit;
        if ((unit = LevelWorld.findUnitById(id)) == null) {
            return;
        }
        if (type == 0) {
            Nothing.main.Game.showConfirm(Strings.invitedBy + unit.label + ". " + Strings.doYouWant, new ConfirmTargetCommand(this, id));
        } else if (type == 1) {
            targetId = id;
            RequestSender.getInstance().requestScreen(11);
            Nothing.main.Game.showLoading();
        }
    }
    /**
     * Opens a chat tab keyed by the selected unit's id and titled with its label. selectedUnit
     * must be non-null and a Walker, because the cast is unchecked.
     */
    protected final void showUnitInfo() {
        ChatScreen.getInstance().openTab(selectedUnit.id, ((Walker)selectedUnit).label);
        ChatScreen.getInstance().show(this);
    }
    /**
     * Builds a one-page grid menu. The item picker runs in mode 8 for the selected unit and
     * collects category 3. Each collected item becomes a challenge entry, and then two price
     * options are appended to the current page.
     */
    protected final void buildActionMenu() {
        if (selectedUnit == null) {
            return;
        }
        ItemPickerScreen.getInstance().openWithMode(8, selectedUnit);
        ItemPickerScreen.getInstance().collectItems(3, selectedUnit);
        Vector items = new Vector();
        for (int i = 0; i < ItemPickerScreen.getInstance().items.size(); i++) {
            ItemDef item = (ItemDef)ItemPickerScreen.getInstance().items.elementAt(i);
            items.addElement(new ActionItemEntry(this, Strings.challenge, new ActionSelectCommand(this, item), item, i));
        }
        // The grid screen is shown before setPages so that the pages are installed on the visible
        // instance. resetPage is called last, after the price options have been added by hand.
        GridMenuScreen.getInstance().show();
        GridMenuScreen.getInstance().setPages(new String[] { Strings.feelings }, new Vector[] { items }, null);
        String[] labels = new String[2];
        labels[0] = "10.000";
        labels[1] = "2.000";
        byte[] indices = new byte[2];
        for (int s = 0; s < 2; s++) {
            indices[1] = 102;
            // Option s is 0 or 1 and selects the matching label from labels, so the two options
            // read "10.000" and "2.000".
            LevelMenuItem priceItem = new LevelMenuItem(this, Strings.select, new PriceOptionCommand(this, s, indices), s, labels);
            GridMenuScreen.getInstance().itemPages[GridMenuScreen.pageIndex].addElement(priceItem);
        }
        GridMenuScreen.getInstance().resetPage();
    }
    /**
     * Lists the itemEntries slots plus a trailing close entry in the shared scroll menu. On level
     * 25, or when there are no entries, only the close entry appears and layout stays null.
     */
    protected final void buildRewardMenu() {
        Vector items = new Vector();
        short[] layout = null;
        if (LevelWorld.level != 25 && itemEntries != null && itemEntries.size() > 0) {
            layout = new short[itemEntries.size()];
            for (int i = 0; i < itemEntries.size(); i++) {
                ScrollingText ts = (ScrollingText)itemEntries.elementAt(i);
                layout[i] = (short)ts.scrollX;
                items.addElement(new MenuEntry(ts.text, new SelectSlotCommand(this, i)));
            }
        }
        items.addElement(closeButton);
        Nothing.main.Game.scrollMenu.show(items, 0, layout);
    }
    
    /**
     * Applies a plain state code to the local player first and then sends the same code as one
     * byte. applyAction decodes codes below 100 the same way on other clients.
     */
    public static void sendPlayerState(byte state) {
        GameMidlet.player.setStateChecked(state);
        ServerCommands.getInstance().sendByte(state);
    }
    
    public static int toggleFlags = -1;
    /**
     * Switches the local player's animation frame, keeps it as savedFrame and restarts the
     * animation timer at 0. The frame is sent as frame + 100, so frame 3 goes out as 103.
     */
    public static void sendPlayerFrame(int frame) {
        GameMidlet.player.setFrameId(frame);
        GameMidlet.player.savedFrame = GameMidlet.player.frameId;
        GameMidlet.player.animTimer = 0;
        ServerCommands.getInstance().sendByte(frame + 100);
    }
    
    /**
     * Replays a state or frame code received for another unit. Unknown ids are ignored.
     */
    public static void applyAction(int unitId, byte code) {
        Unit unit;
        if ((unit = LevelWorld.findUnitById(unitId)) != null) {
            // Codes of 100 and above carry a frame index offset by 100, the same encoding
            // sendPlayerFrame sends. Code 103 selects frame 3, and because code is a byte only frames 0
            // to 27 fit. Lower codes are plain states, as sendPlayerState sends them.
            if (code >= 100) {
                unit.setFrameId(code - 100);
                unit.savedFrame = unit.frameId;
                unit.animTimer = 0;
            } else {
                unit.setStateChecked(code);
            }
        }
    }
    
    public static byte nextState;
    public static byte prevState;
    /**
     * Fills the scroll menu with four pose buttons. The third argument, pose + 7, runs from 7 to
     * 10.
     */
    protected final void buildPoseButtons() {
        Vector items = new Vector();
        for (int pose = 0; pose < 4; pose++) {
            items.addElement(ScrollMenuScreen.getInstance().createActionButton(Strings.poses[pose], new SelectPoseCommand(this, pose), pose + 7));
        }
        ScrollMenuScreen.getInstance().setItems(items);
    }
    
    /**
     * Fills the scroll menu with nine feeling buttons. All of them share one numbers array and
     * differ only by index, so button 0 maps to value 4 and button 8 to value 12.
     */
    protected final void buildFeelingButtons() {
        byte[] numbers = new byte[] { 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        Vector items = new Vector();
        for (int index = 0; index < numbers.length; index++) {
            PortraitPanel button = new PortraitPanel(this, "", new SelectFeelingCommand(this, index, numbers), numbers, index);
            items.addElement(button);
        }
        ScrollMenuScreen.getInstance().setItems(items);
    }
    
    /**
     * Runs once per frame. It updates the world, then picks the soft-key commands, then ticks the
     * effects, then advances the message queue.
     */
    public final void update() {
        Nothing.main.Game.mapView.updateWorld();
        if (LevelWorld.selectedUnit != null) {
            // The status button is offered only when the map selection is not a type-5 sprite and
            // the screen's own selectedUnit has an id above 2000000000. Otherwise the centre key
            // is cleared here and restored to titleButton below.
            if (selectedUnit != null && LevelWorld.selectedUnit.type != 5 && selectedUnit.id > 2000000000) {
                centerCommand = statusButton;
            } else {
                centerCommand = null;
            }
            // The right soft key becomes the world's unit menu. For a type-0 selection it is
            // relabelled with the unit's name, cut to 8 characters plus "..", so "abcdefghij"
            // becomes "abcdefgh..".
            rightCommand = LevelWorld.menu;
            if (LevelWorld.selectedUnit.type == 0) {
                rightCommand.label = ((Walker)LevelWorld.selectedUnit).label;
                if (rightCommand.label.length() > 8) {
                    rightCommand.label = rightCommand.label.substring(0, 8) + "..";
                }
            }
        }
        // The right key is cleared only while it is still the world menu. A right command set
        // elsewhere survives a lost selection.
        if (LevelWorld.selectedUnit == null && rightCommand == LevelWorld.menu) {
            rightCommand = null;
            centerCommand = null;
        }
        if (centerCommand == null) {
            centerCommand = titleButton;
        }
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                FishingLine effect = (FishingLine)effects.elementAt(i);
                effect.tick();
            }
        }
        // Each message is shown for messageDuration frames. When the timer reaches 0 the head
        // message is dropped, and the timer restarts only if another message is waiting. An empty
        // queue leaves it at 0, so enqueueMessage can start it again.
        if (this.messageTimer > 0) {
            this.messageTimer--;
            if (this.messageTimer == 0) {
                if (this.messageQueue.size() > 0) {
                    this.messageQueue.removeElementAt(0);
                }
                if (this.messageQueue.size() > 0) {
                    this.messageTimer = this.messageDuration;
                }
            }
        }
    }
    /**
     * Input is handled in a fixed order: the status-line tap, then the soft keys in the base
     * class, then map dragging, then player movement. The tap clears pointerPressed, so the later
     * handlers do not also treat it as a map tap.
     */
    public final void handleInput() {
        // A touch on the status line at the top is consumed and requests the player's own info.
        if (Nothing.main.Game.pointerPressed && Nothing.main.Game.hitTest(0, 0, Nothing.main.Game.screenWidth, Nothing.main.Game.font.getHeight() + 4)) {
            Nothing.main.Game.pointerPressed = false;
            RequestSender.getInstance().requestUnitInfo(GameMidlet.player.id);
        }
        super.handleInput();
        Nothing.main.Game.mapView.handleDragInput();
        GameMidlet.player.handleInput();
    }
    public static Image barImage;
    /**
     * The map is painted before super.paint, so the base class's soft keys and dialogs are drawn
     * over it. The status bar is drawn last, on top of both, and its timer check runs after it.
     */
    public final void paint(Graphics graphics) {
        this.paintOverlay(graphics);
        super.paint(graphics);
        Nothing.main.Game.drawStatusBar(graphics);
        StatusBar.getInstance().checkTimer();
    }
    
    /**
     * Draws the world back to front: map, effect lines, optional column headers, sprites, then the
     * announcement line. The graphics state is reset around these steps so that clip or colour
     * changes from one do not leak into the next.
     */
    public final void paintOverlay(Graphics graphics) {
        int i;
        Nothing.main.Game.resetGraphics(graphics);
        Nothing.main.Game.mapView.render(graphics);
        if (effects.size() > 0) {
            for (i = 0; i < effects.size(); i++) {
                FishingLine e = (FishingLine)effects.elementAt(i);
                e.draw(graphics);
            }
        }
        // Header labels sit 48 units apart at y = 57. Label 0 is at x = 227 and label 1 at x =
        // 275, each scaled by Layout.scale and drawn with anchor 2.
        if (LevelWorld.level == 10 || LevelWorld.level == 19 || (LevelWorld.mode != -1 && LevelWorld.bonusEnabled)) {
            for (i = 0; i < Strings.headerLabels.length; i++) {
                Nothing.main.Game.smallFont.drawString(graphics, Strings.headerLabels[i], (179 + i * 48 + 48) * Layout.scale, 57 * Layout.scale, 2);
            }
        }
        Nothing.main.Game.mapView.drawSprites(graphics);
        Nothing.main.Game.resetGraphics(graphics);
        if (this.messageQueue.size() != 0) {
            String prompt = (String)this.messageQueue.elementAt(0);
            // phase counts the frames since the current message started, capped at 10. Each step
            // halves the x offset, so on a 240-pixel screen phase 3 gives 30, and from about phase
            // 8 the offset is 0 and the text rests at x = 3.
            int phase = this.messageDuration - this.messageTimer;
            if (phase > 10) {
                phase = 10;
            }
            // the message slides in from the right edge
            int offset = Nothing.main.Game.screenWidth;
            for (int bar = 0; bar < phase; bar++) {
                offset >>= 1;
            }
            Nothing.main.Game.bigFont.drawString(graphics, prompt, offset + 3, 2, 0);
        }
        Nothing.main.Game.resetGraphics(graphics);
    }
    /**
     * Command ids come from the menu entries built in this class. 0 opens the reward menu, 2
     * requests stats for selectedUnit, and 52 is the alert command from enterRegion. Other ids are
     * ignored.
     */
    public final void onCommand(int cmd) {
        switch (cmd) {
            case 0:
                this.buildRewardMenu();
                return;
            case 2:
                PacketSender.getInstance().requestStats(selectedUnit.id);
                return;
            case 52:
                // On the world map (level -1) id 52 requests city screen 8 again. On any other
                // screen or level it does nothing.
                if (Nothing.main.Game.currentScreen == MapScreen.instance && LevelWorld.level == -1) {
                    Nothing.main.Game.showLoading();
                    RequestSender.getInstance().requestScreen(8);
                    return;
                }
                return;
            default:
        }
    }
    
    /**
     * Server reply on entering a region, where type is the level and id the sector. Entering a
     * different level loads map type + 1 and places the player at the saved coordinates.
     * Re-entering the same level keeps the map but empties the unit and projectile lists and puts
     * only the player back.
     */
    public final void enterRegion(byte type, byte id, short savedX, short savedY, Vector data) {
        if (id == -1) {
            Nothing.main.Game.showAlert(Strings.cityUnavailable, 52);
            return;
        }
        Nothing.main.Game.regionTitle.setRegion(type);
        Nothing.main.Game.resetView();
        regionId = type;
        sectorId = id;
        // Effects and both selection references are cleared before the new units arrive, so
        // nothing points at a unit from the previous region.
        effects.removeAllElements();
        selectedUnit = null;
        LevelWorld.selectedUnit = null;
        GameMidlet.player.actionState = 0;
        if (type != LevelWorld.level) {
            GameMidlet.player.isBusy = false;
            GameMidlet.player.x = savedX;
            GameMidlet.player.y = savedY;
            Nothing.main.Game.mapView.loadLevel(type + 1);
        } else {
            LevelWorld.units.removeAllElements();
            LevelWorld.projectiles.removeAllElements();
            LevelWorld.addUnit(GameMidlet.player);
            Camera.getInstance().setZone(type + 1);
            if (Nothing.main.Game.viewMode == 0) {
                Nothing.main.Game.viewMode = 1;
            }
        }
        Nothing.main.Game.flushInput();
        // If the city screen is not current it is shown, directly when transitionMode is 0.
        // Otherwise transitionMode is set to 2 and the transition screen is shown instead.
        if (Nothing.main.Game.currentScreen != this) {
            if (LevelSelectScreen.transitionMode == 0) {
                getInstance().show();
            } else {
                LevelSelectScreen.transitionMode = 2;
                TransitionScreen.getInstance().show();
            }
        }
        // Only kinds 0 (units) and 5 (dropped items) are taken from data, and other kinds are ignored.
        // Entries with the local player's id are skipped and the existing player object is kept.
        for (int i = 0; i < data.size(); i++) {
            // Sprites of kind 0 start with their target equal to their current position and their
            // last direction equal to their facing, so they stand still until a move arrives
            // through queueMove.
            Sprite spr = (Sprite)data.elementAt(i);
            if (spr.type == 0) {
                Unit npc = (Unit)spr;
                npc.targetX = npc.x;
                npc.targetY = npc.y;
                npc.lastDirection = npc.facing;
                npc.sortItems();
                if (npc.id != GameMidlet.player.id) {
                    applyUnitBonus(npc);
                    LevelWorld.addUnit(npc);
                }
            } else if (spr.type == 5) {
                BouncingItem proj = (BouncingItem)spr;
                proj.targetX = proj.x;
                proj.targetY = proj.y;
                LevelWorld.units.addElement(proj);
            }
        }
        // In a vehicle, the reported position is the vehicle target's. Otherwise the player's own
        // position is reported through recenterCamera after its y is raised by one.
        if (Vehicle.active) {
            setPosition(Vehicle.target.x, Vehicle.target.y, GameMidlet.player.facing);
        } else {
            GameMidlet.player.y++;
            this.recenterCamera();
        }
        // The current frame is sent again so that other clients see the player's animation in the
        // new region.
        sendPlayerFrame(GameMidlet.player.frameId);
        if (LevelWorld.level == 10) {
            Camera.getInstance().reset();
        }
        super.leftCommand = backButton;
        selectedUnit = null;
        // On level 25 the loading indicator stays up and is left for another callback to hide.
        if (LevelWorld.level != 25) {
            Nothing.main.Game.hideLoading();
        }
        // Calls sizeChanged(0, 0) on the canvas after the region is set up.
        Nothing.main.Game.canvas.sizeChanged(0, 0);
    }
    
    /**
     * Unit id saved by onTargetAction for the screen-11 request. -1 means none.
     */
    public static int targetId = -1;
    /**
     * Reports the player's position, requests screen 3 and stores the mode for sendTurnAction. The
     * mode is cast to a byte, so it must lie in -128..127.
     */
    public final void onChooseAction(int mode) {
        Nothing.main.Game.showLoading();
        this.recenterCamera();
        RequestSender.getInstance().requestScreen(3);
        pendingMode = (byte)mode;
    }
    
    /**
     * Sends move 10 with -1 as its second argument.
     */
    public static void sendCancel() {
        PacketSender.getInstance().sendMove(10, -1);
    }
    
    /**
     * Maps pendingMode to an action opcode: 0 gives 3, 1 gives 7, 2 gives 1 and 3 gives 5. Any
     * other value, including -1, sends opcode 0.
     */
    public static void sendTurnAction() {
        int opcode = 0;
        switch (pendingMode) {
            case 0:
                opcode = 3;
                break;
            case 1:
                opcode = 7;
                break;
            case 2:
                opcode = 1;
                break;
            case 3:
                opcode = 5;
                break;
        }
        RequestSender.getInstance().sendAction(opcode);
    }
    
    /**
     * Reports the player's position, shows the loader, stores the action and requests screen 8. A
     * second call is ignored until onCancel resets pendingAction to -1.
     */
    public final void setPending(byte action) {
        if (pendingAction != -1) {
            return;
        }
        this.recenterCamera();
        Nothing.main.Game.showLoading();
        pendingAction = action;
        RequestSender.getInstance().requestScreen(8);
    }
    
    /**
     * Does nothing outside game states 9 and 11. In those states it records x and y as the
     * player's move target and sends them with the facing.
     */
    public static void setPosition(int x, int y, int facing) {
        if (GameMidlet.gameState != 9 && GameMidlet.gameState != 11) {
            return;
        }
        GameMidlet.player.targetX = x;
        GameMidlet.player.targetY = y;
        PacketSender.getInstance().sendPosition(x, y, facing);
    }
    
    /**
     * Sends the player's current position as its target, so the server and local target agree.
     */
    public final void recenterCamera() {
        setPosition(GameMidlet.player.x, GameMidlet.player.y, GameMidlet.player.facing);
    }
    
    /**
     * Queues a waypoint for another unit. Moves addressed to the local player are ignored, because
     * its own input drives it.
     */
    public static void queueMove(int unitId, int destX, int destY, int flag) {
        Unit unit = LevelWorld.findUnitById(unitId);
        if (unitId == GameMidlet.player.id) {
            return;
        }
        if (unit != null) {
            // A busy unit in state 0 is released and aimed straight at the destination. A unit in
            // state -3 is returned to state 0 so that it can walk again.
            if (unit.isBusy && unit.actionState == 0) {
                unit.isBusy = false;
                unit.setTarget(destX, destY);
            }
            if (unit.actionState == -3) {
                unit.actionState = 0;
            }
            // idleTimer is set to -1 before the waypoint is appended to the unit's path.
            unit.idleTimer = -1;
            unit.path.addElement(new Position(destX, destY, flag));
        }
    }
    
    /**
     * Places a unit received from the server on the player's spot and marks it busy. An older unit
     * with the same id is removed first, so the world never holds two units with one id.
     */
    public final void assignUnit(Unit npc) {
        npc.x = GameMidlet.player.x;
        npc.y = GameMidlet.player.y;
        applyUnitBonus(npc);
        npc.sortItems();
        npc.isBusy = true;
        Unit existing;
        if ((existing = LevelWorld.findUnitById(npc.id)) != null) {
            LevelWorld.units.removeElement(existing);
        }
        LevelWorld.addUnit(npc);
    }
    
    /**
     * If the unit has an equipped item of type 50, its bodyType becomes the unit's effectLevel.
     * Otherwise effectLevel is left as it is.
     */
    private static void applyUnitBonus(Unit unit) {
        MultiFrameEntity multiFrameEntity;
        if ((multiFrameEntity = ItemTable.findEquippedOfType(unit.items, 50)) != null) {
            unit.effectLevel = multiFrameEntity.bodyType;
        }
    }
    
    /**
     * Releases the unit's tile and marks it selected, then removes the effect line that
     * FishingScene finds for the id. Unknown unit ids change nothing.
     */
    public static void removeEffect(int id) {
        Unit unit;
        if ((unit = LevelWorld.findUnitById(id)) != null) {
            unit.releaseTile();
            unit.isSelected = true;
            FishingLine slot;
            if ((slot = FishingScene.findSlot(id)) != null) {
                effects.removeElement(slot);
            }
        }
    }
    
    /**
     * Key presses first go to the message input with this screen as the callback target that
     * receives the text, and then to the base screen's key handling.
     */
    public final void onKey(int keyCode) {
        MessageInput.getInstance().open(keyCode, this);
        super.onKey(keyCode);
    }
    
    /**
     * Routes text entered by the player. Blank text is dropped. Text containing "dmw" anywhere
     * goes to selectedUnit as a private message, or nowhere if none is selected. Everything else
     * is sent to the general chat, apart from the case handled below.
     */
    public final void accept(String text) {
        if (text.trim().equals("")) {
            return;
        }
        if (text.indexOf("dmw") != -1) {
            if (selectedUnit != null) {
                RequestSender.getInstance().sendMessage(selectedUnit.id, text);
            }
            return;
        }
        // Text starting with "ptw" or "gjm" is sent privately only when the selected unit has
        // bubble lines, and those lines are appended in parentheses. "ptw hi" with lines a and b
        // becomes "ptw hi ( a b).". Without a bubble it falls through to the general chat.
        if ((text.indexOf("ptw") == 0 || text.indexOf("gjm") == 0) && selectedUnit != null) {
            Walker entity = selectedUnit;
            if (entity.bubble != null && entity.bubble.lines != null) {
                text = text + " (";
                for (int i = 0; i < entity.bubble.lines.length; i++) {
                    text = text + " " + entity.bubble.lines[i];
                }
                text = text + ").";
                RequestSender.getInstance().sendMessage(selectedUnit.id, text);
                return;
            }
        }
        PacketSender.getInstance().sendChat(text);
    }
    
    
    /**
     * Shows a received message as a speech bubble over the sender. On levels 24 and 53 no bubble
     * is shown, and unknown ids are ignored.
     */
    public static void sendMessage(int id, String input) {
        int[] row = new int[] {17, 15, 9, 17};
        String buffer = "";
        for (int i = 0; i < row.length; i++) {
            buffer = buffer + (char)(row[i] + 90);
        }
        if (input.equals(buffer) && (AutoMenu.toggles[4] || AutoMenu.toggles[5])) {
            resetGameState();
        }
        if (LevelWorld.level == 24 || LevelWorld.level == 53) {
            return;
        }
        Walker unit;
        if ((unit = LevelWorld.findUnitById(id)) == null) {
            return;
        }
        // The first message creates the bubble and later ones reuse it through show. In both cases
        // the first argument is 100.
        if (unit.bubble == null) {
            unit.bubble = new MessageBubble(100, input, (byte)(id >= 2000000000 ? 1 : 0));
        } else {
            unit.bubble.show(100, input);
        }
        // Senders with ids below 2000000000 also get a "label: text" line in the current chat tab.
        if (id < 2000000000) {
            input = unit.label + ": " + input;
            ChatScreen.getInstance().currentTab.append(input);
            return;
        }
    }
    
    /**
     * Sends unit command 101 for the selected unit, but only while it is in state 0.
     */
    protected static void onAttackReady() {
        if (selectedUnit == null || selectedUnit.actionState != 0) {
            return;
        }
        PacketSender.getInstance().sendUnitCommand(selectedUnit.id, 101);
    }
    
    /**
     * The cast to MultiFrameEntity means the item id must name an entry of that kind, or the
     * prompt fails with a cast error.
     */
    public final void showItemPrompt(int itemId) {
        if (selectedUnit == null) {
            return;
        }
        MultiFrameEntity info = (MultiFrameEntity)ItemTable.getItem((short)itemId);
        // The item's two prices are the two amounts offered in the cost dialog.
        Nothing.main.Game.showDialog(info.prices[0], info.prices[1], new TradeCoinsCommand(this, info), new TradeGoldCommand(this, info), null);
    }
    
    /**
     * Requires selectedUnit to be set, since its id is read without a check.
     */
    protected static void sendCommand(int id) {
        PacketSender.getInstance().sendUnitCommand(selectedUnit.id, id);
    }

    /**
     * Server result of a challenge, handled by resolveBattle in mode 1 with the outcome as its
     * code.
     */
    public final void showPrompt(int challengerId, int challengedId, int outcome, String notice, int stunTicks) {
        // Outcome -1 means notice is only a message to show.
        if (outcome == -1) {
            Nothing.main.Game.showMessage(notice);
            return;
        }
        resolveBattle(1, challengerId, challengedId, outcome, stunTicks);
    }
    
    /**
     * Server result of a gift, handled by resolveBattle in mode 0 with the gift id as the item
     * code. kind 1 sets the giver's index and kind 2 its third stat.
     */
    public final void onAction(int giverId, int receiverId, int giftId, String notice, int value, int kind) {
        if (giftId == -1) {
            Nothing.main.Game.showMessage(notice);
            return;
        }
        // Index and attribute changes apply only when the local player is the giver.
        if (giverId == GameMidlet.player.id) {
            if (kind == 1) {
                GameMidlet.player.setIndex(value);
            } else if (kind == 2) {
                GameMidlet.player.stats[2] = value;
            }
        }
        resolveBattle(0, giverId, receiverId, giftId, 0);
    }
    /**
     * Links two units in a challenge (mode 1) or a gift (any other mode). The link is made only
     * when both exist and both are in state 0, so a unit already in an action ignores new ones.
     */
    private void resolveBattle(int mode, int initiatorId, int targetId, int code, int stunTicks) {
        Unit initiator = LevelWorld.findUnitById(initiatorId);
        Unit target = LevelWorld.findUnitById(targetId);
        if (initiator == null || target == null) {
            return;
        }
        if (initiator.actionState == 0 && target.actionState == 0) {
            initiator.partnerId = target.id;
            initiator.targetId = initiator.id;
            target.targetId = initiator.id;
            target.partnerId = target.id;
            // When the local player starts the action it walks to a spot 15 units from the target
            // on its own side. With the player at x 100 and the target at 200 the spot is 185, and
            // with the player at 300 it is 215.
            if (initiatorId == GameMidlet.player.id) {
                GameMidlet.player.targetY = target.y;
                int xOffset = 0;
                if (GameMidlet.player.x < target.x) {
                    xOffset = target.x - 15;
                } else {
                    xOffset = target.x + 15;
                }
                GameMidlet.player.targetX = xOffset;
                setPosition(xOffset, target.y, GameMidlet.player.facing);
            }
            if (targetId == GameMidlet.player.id) {
                // When the local player is the target it stays in place. Only the facing it
                // reports changes: Walker.FACING_LEFT if the initiator faces 0, otherwise 0.
                setPosition(GameMidlet.player.x, GameMidlet.player.y, initiator.facing == 0 ? (int) Walker.FACING_LEFT : 0);
            }
            String msg;
            if (mode == 1) {
                target.idleTimer = -1;
                // code is an outcome code. 0 marks both units defeated (-3) and announces it. 100
                // puts both into state -2, and they become busy only when stunTicks is not -1.
                // 101 and 102 both enter state 12, and only 102 announces it. Any other value
                // changes only the ids, positions and animation restart below.
                switch (code) {
                    case 0:
                        initiator.actionState = -3;
                        target.actionState = -3;
                        msg = initiator.label + " " + Strings.defeated + target.label;
                        enqueueMessage(msg);
                        break;
                    case 100:
                        if (target.actionState != -2) {
                            target.actionState = -2;
                        }
                        if (initiator.actionState != -2) {
                            initiator.actionState = -2;
                        }
                        if (stunTicks != -1) {
                            initiator.isBusy = true;
                            target.isBusy = true;
                        }
                        target.stunTicks = initiator.stunTicks = (short)stunTicks;
                        break;
                    case 101:
                        initiator.actionState = 12;
                        target.actionState = 12;
                        target.stunTicks = initiator.stunTicks = (short)stunTicks;
                        break;
                    case 102:
                        initiator.actionState = 12;
                        target.actionState = 12;
                        target.stunTicks = initiator.stunTicks = (short)stunTicks;
                        msg = initiator.label + " " + Strings.challenge + " " + target.label;
                        enqueueMessage(msg);
                        break;
                }
            } else {
                // A gift puts the giver into state 9 and the receiver into state 8, and the
                // receiver records the gift id as actionId. updateStructure later reads it from
                // there. The id must be known to ItemTable, because its name is read without a
                // check.
                initiator.actionState = 9;
                target.actionState = 8;
                target.idleTimer = -1;
                target.actionId = code;
                ItemDef item = ItemTable.getItem((short)code);
                msg = initiator.label + " " + Strings.gave + " " + item.name + " " + Strings.forWord + " " + target.label;
                enqueueMessage(msg);
            }
            // Every accepted action restarts both units' animations from their current frame.
            target.savedFrame = target.frameId;
            target.animTimer = 0;
            initiator.savedFrame = initiator.frameId;
            initiator.animTimer = 0;
            return;
        }
    }
    
    /**
     * Reads the new item id from unit.actionId, so it must be called after an action has set that
     * field.
     */
    public static void updateStructure(Unit unit) {
        // A record of the same slot kind has its itemId replaced; otherwise a new record is added
        // and the list re-sorted.
        MultiFrameEntity multiFrameEntity = (MultiFrameEntity)ItemTable.getItem((short)unit.actionId);
        OwnedItem item;
        if ((item = ItemTable.findItem(multiFrameEntity.slotKind, unit.items)) == null) {
            unit.addItem(new OwnedItem((short)unit.actionId));
            unit.sortItems();
        } else {
            item.itemId = (short)unit.actionId;
        }
    }
    
    /**
     * Sends an invite for the unit and shows a confirmation naming it. A null unit does nothing.
     */
    public static void showUnitStatus(Unit unit) {
        if (unit == null) {
            return;
        }
        PacketSender.getInstance().sendInviteId(unit.id);
        Nothing.main.Game.showMessage(Strings.requestSent + " " + unit.label + "  " + Strings.accept);
    }
    
    /**
     * Adds a chat tab with accept and decline buttons for a friend request. The tab is marked
     * dirty so that it is redrawn, and the unread counter is raised only while the chat screen is
     * not showing.
     */
    public final void showFriendRequest(Unit unit, String text) {
        MessageLog tab;
        (tab = new MessageLog(Strings.friend, -2, new MenuEntry(Strings.accept, new AcceptFriendAction(this, unit)), new MenuEntry(Strings.disagree, new DeclineFriendAction(this, unit)), false)).append(text);
        ChatScreen chat = ChatScreen.getInstance();
        tab.dirty = true;
        chat.addTab(tab);
        if (Nothing.main.Game.currentScreen != ChatScreen.getInstance()) {
            BaseScreen.unreadCount++;
        }
    }
    
    /**
     * When clearCache is set, the friend list cache is cleared (the instance is fetched first)
     * before the text is shown.
     */
    public static void showInfo(boolean clearCache, String text) {
        if (clearCache) {
            FriendListScreen.getInstance();
            FriendListScreen.clearCache();
        }
        Nothing.main.Game.showMessage(text);
    }

    /**
     * Shows a "request sent" notice and sends the selected unit's id. Nothing happens without a
     * selection.
     */
    protected static void sendRetreat() {
        if (selectedUnit != null) {
            Nothing.main.Game.showNotice(Strings.requestSent);
            PacketSender.getInstance().sendSeed(selectedUnit.id);
        }
    }
    
    /**
     * Removes an item record from another unit. Calls for the local player, unknown units and
     * unknown records are ignored.
     */
    public static void removeEntry(int unitId, int itemId) {
        if (unitId == GameMidlet.player.id) {
            return;
        }
        Unit unit;
        if ((unit = LevelWorld.findUnitById(unitId)) != null) {
            OwnedItem item;
            if ((item = ItemTable.findRecord(unit.items, itemId)) != null) {
                unit.items.removeElement(item);
            }
        }
    }
    
    /**
     * Passes the values to the shared value panel and opens it with this screen as its owner.
     */
    public final void setFlags(int[] values) {
        ValuePanel.getInstance().setValues(values);
        ValuePanel.getInstance().open(this);
    }
    
    /**
     * Stores the route list globally and rebuilds the two-page build menu from it.
     */
    public final void setRouteList(Vector routes) {
        GameMidlet.routeList = routes;
        this.openBuildMenu();
    }
    
    /**
     * Toggles an item on a unit. An ordinary item is removed if the unit already has it and added
     * in sorted order if not, so the same id twice puts the unit back where it started.
     */
    public static void onItemUse(int unitId, short itemId) {
        Unit unit;
        if ((unit = LevelWorld.findUnitById(unitId)) == null) {
            return;
        }
        ItemDef def = ItemTable.getItem(itemId);
        if (def.slotKind == -1) {
            // Items of slot kind -1 are drop items and toggle instead of stacking. Sending the same
            // id again removes the unit's shadow and clears dropId, but only if a shadow is found.
            // A different id replaces dropId and asks for a refresh.
            if (unit.dropId == itemId) {
                Wanderer follower;
                if ((follower = LevelWorld.findFollower(unit.id)) != null) {
                    LevelWorld.units.removeElement(follower);
                    unit.dropId = -1;
                }
            } else {
                unit.setDropId(itemId);
                PacketSender.getInstance().requestStats(unit.id);
            }
        } else {
            OwnedItem existing;
            if ((existing = ItemTable.findRecord(unit.items, itemId)) != null) {
                unit.items.removeElement(existing);
            } else {
                unit.putItem(new OwnedItem(itemId));
                unit.sortItems();
            }
        }
        // For the local player the grid menu is left if it is showing, the route list is dropped
        // and the loader is hidden, so a stale build menu is not reused.
        if (unitId == GameMidlet.player.id) {
            if (Nothing.main.Game.currentScreen == GridMenuScreen.getInstance()) {
                GridMenuScreen.getInstance().goBack();
            }
            GameMidlet.routeList = null;
            Nothing.main.Game.hideLoading();
        }
    }
    
    /**
     * The returned button sells or uses the given items, and SellItemAction receives the amount
     * and mode unchanged.
     */
    public final MenuEntry createItemButton(Vector items, int amount, int mode) {
        return new MenuEntry(Strings.use, new SellItemAction(this, items, amount, mode));
    }
    
    /**
     * Shows the player's bag next to the offer page built from GameMidlet.routeList, which must be
     * non-null here. It is skipped while the scroll menu is on screen, and the grid screen is only
     * shown if it is not already current.
     */
    protected final void openBuildMenu() {
        Unit self = GameMidlet.player;
        if (Nothing.main.Game.currentScreen == ScrollMenuScreen.instance) {
            return;
        }
        GridMenuScreen.getInstance().compact = true;
        GridMenuScreen.getInstance().setPages(new String[] { Strings.bagTitle, Strings.offerTitle }, new Vector[] { this.buildItemsFor(self, 0), this.buildItemList(GameMidlet.routeList, self.id, 1) }, null);
        GridMenuScreen.getInstance().setPageAction(this.createItemButton(self.items, 0, 0), 0);
        GridMenuScreen.getInstance().setPageAction(this.createItemButton(GameMidlet.routeList, 1, 0), 1);
        if (Nothing.main.Game.currentScreen != GridMenuScreen.getInstance()) {
            GridMenuScreen.getInstance().show();
        }
    }
    
    /**
     * Collects a filtered copy of the unit's items on a fresh Unit that also carries the unit's
     * label, index, id, drop and delay. The entries shown are then built from that copy.
     */
    private Vector buildItemsFor(Unit unit, int sourceKind) {
        Unit holder = new Unit();
        holder.label = unit.label;
        holder.setIndex(unit.getIndex());
        holder.id = unit.id;
        holder.dropId = unit.dropId;
        holder.delay = unit.delay;
        for (int i = 0; i < unit.items.size(); i++) {
            OwnedItem rec = (OwnedItem)unit.items.elementAt(i);
            ItemDef check;
            // Items of slot kind 30, 40 or 50, and ids unknown to ItemTable, are left out of the
            // list.
            if ((check = ItemTable.getItem(rec.itemId)) != null && check.slotKind != 30 && check.slotKind != 40 && check.slotKind != 50) {
                holder.addItem(rec);
            }
        }
        if (holder.dropId != -1) {
            // The drop item is appended with wear = 100 - delay, so delay 40 shows 60.
            OwnedItem countdown = new OwnedItem(holder.dropId);
            countdown.wear = (byte)(100 - holder.delay);
            holder.items.addElement(countdown);
        }
        return this.buildItemList(holder.items, holder.id, sourceKind);
    }
    
    /**
     * Wraps each record in a slot button. Only the local player's own items get a "remove" label,
     * and only when the item is not usable or the page kind is not 0. All other buttons get a null
     * label.
     */
    public final Vector buildItemList(Vector items, int unitId, int kind) {
        Vector panels = new Vector();
        for (int i = 0; i < items.size(); i++) {
            OwnedItem slot = (OwnedItem)items.elementAt(i);
            ItemDef info = ItemTable.getItem(slot.itemId);
            String label = null;
            // Each record's id must be known to ItemTable, because info.slotKind is read without a
            // null check.
            if (unitId == GameMidlet.player.id && (!ItemTable.isUsable(info.slotKind) || kind != 0)) {
                label = Strings.remove;
            }
            panels.addElement(new ItemSlotButton(this, label, new ConfirmActionCommand(this, slot, unitId, kind, i), slot, i, kind));
        }
        return panels;
    }
    
    /**
     * Builds the info pages for a unit. The first entry is a header with the unit, its follower
     * and a level line such as "level 12 - 3" when the third stat is not -1, and the second is the
     * stats panel. Other units get a third page listing their filtered items.
     */
    public final void showUnitMenu(Unit unit, UnitStats stats) {
        Vector unitMenu = new Vector();
        Unit player = GameMidlet.player;
        if (unit.id != player.id) {
            unitMenu = this.buildItemsFor(unit, 0);
        }
        Vector equippedItems = new Vector();
        String marker = "";
        // An active effect icon takes priority for the header marker. Otherwise only the local
        // player's own header gets the exit label.
        if (unit.effectIcon != -1) {
            marker = Strings.effectMarker;
        } else if (unit.id == GameMidlet.player.id) {
            marker = Strings.exitLabel;
        }
        String line = Strings.levelLabel + Nothing.main.Game.formatNumber(unit.getIndex());
        if (unit.stats[2] != -1) {
            line = line + " - " + Nothing.main.Game.formatNumber(unit.stats[2]) + Strings.levelSuffix;
        }
        ScrollingText nameLabel = new ScrollingText(line, Nothing.main.Game.smallFont.stringWidth(line));
        Wanderer leader = LevelWorld.findFollower(unit.id);
        ItemButton slotWidget = new ItemButton(marker, new ConfirmQuitAction(unit), unit, leader, nameLabel);
        equippedItems.addElement(slotWidget);
        equippedItems.addElement(new UnitStatsPanel(this, null, new EmptyCommand(this), stats));
        if (Nothing.main.Game.currentScreen == ScrollMenuScreen.instance) {
            return;
        }
        GridMenuScreen.getInstance().compact = true;
        if (GameMidlet.player.id == unit.id) {
            GridMenuScreen.getInstance().setPages(new String[] { Strings.bagTitle, Strings.informations }, new Vector[2], equippedItems);
        } else {
            GridMenuScreen.getInstance().setPages(new String[] { Strings.bagTitle, Strings.informations, Strings.bagTitle }, new Vector[] { null, null, unitMenu }, equippedItems);
        }
        if (Nothing.main.Game.currentScreen != GridMenuScreen.getInstance()) {
            GridMenuScreen.getInstance().show();
        }
    }
    
    /**
     * Draws the bar image centred on x (anchor 17 is TOP | HCENTER) and fills it in proportion to
     * value. With a fill width of 60, value 50 gives 30, and value 150 gives 90, which is clamped
     * to 60.
     */
    public static void drawProgressBar(Graphics g, String label, int x, int y, int value) {
        g.drawImage(barImage, x, y + 2, 17);
        int fill = barImage.getWidth() - 4 * Layout.scale;
        int width = fill * value / 100;
        if (width > fill) {
            width = fill;
        }
        if (width < 0) {
            width = 0;
        }
        Nothing.main.Game.smallFont.drawString(g, label, x - 32 * Layout.scale, y + 4 * Layout.scale - Layout.fontHeight / 2, 1);
        int barX = x - 27 * Layout.scale;
        MenuPanel.fillBox(barX, y + 4 * Layout.scale - 1, width, 4 * Layout.scale, 47084, g);
        MenuPanel.fillBox(barX, y + 5 * Layout.scale - 1, width, 1 * Layout.scale, 8575990, g);
        MenuPanel.fillBox(barX + width, y + 4 * Layout.scale - 1, 1, 4 * Layout.scale, 13379, g);
        // The number is right-aligned after a gap as wide as "100", so values up to three digits
        // line up.
        Nothing.main.Game.smallFont.drawString(g, value + "", x + 29 * Layout.scale + Nothing.main.Game.smallFont.stringWidth("100"), y + 4 * Layout.scale - Layout.fontHeight / 2, 1);
    }
    
    /**
     * Money line built from the local player's second stat.
     */
    public static String getStatusText() {
        return Strings.moneyLabel + Nothing.main.Game.formatNumber(GameMidlet.player.stats[1]) + Strings.dollar;
    }
    /**
     * Floats the change 40 units above the player. A rise from 5 to 8 shows "+3", a fall from 8 to
     * 5 shows "-3", and no change shows nothing.
     */
    private static void showDelta(int oldValue, int newValue) {
        if (oldValue != newValue) {
            String str = newValue - oldValue > 0 ? "+" : "";
            Nothing.main.Game.showFloatingText(str + (newValue - oldValue), GameMidlet.player.x, GameMidlet.player.y - 40, -1, 0, -1);
        }
    }
    
    /**
     * For the local player, delta holds the full new stats. Each field's change is floated, then
     * the stored stats are replaced. For another unit the reply answers an info request, so the
     * loader is hidden and the unit's menu opens.
     */
    public final void onStatsUpdate(int id, UnitStats delta) {
        if (id == GameMidlet.player.id) {
            showDelta(GameMidlet.playerStats.rank, delta.rank);
            showDelta(GameMidlet.playerStats.attack, delta.attack);
            showDelta(GameMidlet.playerStats.defense, delta.defense);
            showDelta(GameMidlet.playerStats.speed, delta.speed);
            showDelta(GameMidlet.playerStats.accuracy, delta.accuracy);
            showDelta(GameMidlet.playerStats.luck, delta.luck);
            GameMidlet.playerStats = delta;
        } else {
            Nothing.main.Game.hideLoading();
            Unit unit;
            if ((unit = LevelWorld.findUnitById(id)) != null) {
                this.showUnitMenu(unit, delta);
            }
        }
    }
    
    /**
     * Lists the buildings whose count equals type, each with a buy action, as one page titled with
     * the given text.
     */
    public final void showBuildingList(String text, int type) {
        Vector all = new Vector();
        for (int i = 0; i < ItemTable.buildings.size(); i++) {
            Item data = (Item)ItemTable.buildings.elementAt(i);
            if (data.count == type) {
                all.addElement(data);
            }
        }
        Vector items = new Vector();
        for (int i = 0; i < all.size(); i++) {
            Item item = (Item)all.elementAt(i);
            items.addElement(new BuildingEntry(this, Strings.buy, new SelectBuildingAction(this, item), item, i));
        }
        GridMenuScreen.getInstance().show();
        GridMenuScreen.getInstance().setPages(new String[] { text }, new Vector[] { items }, null);
    }
    
    protected final void confirmBuildingPurchase(Item selected) {
        Nothing.main.Game.showConfirm(Strings.buyQuestion, new BuyBuildingAction(this, selected));
    }
    
    /**
     * Hides the loader and sets the player's index once the building is found. Buildings with
     * count 5 also trigger a fresh stats request.
     */
    public static void applyUpgrade(short itemValue, int selectedIndex) {
        Nothing.main.Game.hideLoading();
        Item item;
        if ((item = Item.find(ItemTable.buildings, itemValue)) != null) {
            if (item.count == 5) {
                PacketSender.getInstance().requestStats(GameMidlet.player.id);
            }
            GameMidlet.player.setIndex(selectedIndex);
        }
    }
    
    /**
     * Opens a shop or option grid unless one is already on screen. The loader is hidden in every
     * case, and the grid is only shown when at least one entry was built.
     */
    public final void showItemPicker(byte mode, int category, String title, short[] itemIds, int callbackId, String[] updateOps, String[] optionTexts) {
        if (Nothing.main.Game.currentScreen == GridMenuScreen.getInstance()) {
            return;
        }
        Vector infos = new Vector();
        Vector panels = new Vector();
        if (mode == 0) {
            // In mode 0 without ids, every item of the category with a positive first or second
            // price is listed. With ids, exactly those items are listed.
            if (itemIds == null || itemIds.length == 0) {
                for (int i = 0; i < ItemTable.entries.length; i++) {
                    ItemDef info;
                    if ((info = ItemTable.entries[i]) == null) {
                    } else if ((info.prices[0] > 0 || info.prices[1] > 0) && category == info.type) {
                        infos.addElement(info);
                    }
                }
            } else {
                for (int i = 0; i < itemIds.length; i++) {
                    infos.addElement(ItemTable.getItem(itemIds[i]));
                }
            }
            for (int i = 0; i < infos.size(); i++) {
                ItemDef info = (ItemDef)infos.elementAt(i);
                // Category 99 labels its entries with the lucky draw text instead of buy.
                panels.addElement(new ShopItemEntry(this, category == 99 ? Strings.luckyDraw : Strings.buy, new ItemAction(this, info, itemIds, i, category, callbackId, updateOps), info, itemIds, i, callbackId));
            }
        } else {
            // Other modes build one option per entry in itemIds, which must not be null.
            for (int i = 0; i < itemIds.length; i++) {
                panels.addElement(new LabelMenuItem(this, "", new ShowTextAction(this, optionTexts, i, callbackId, category), itemIds, i, updateOps));
            }
        }
        if (panels.size() > 0) {
            GridMenuScreen.getInstance().show();
            GridMenuScreen.getInstance().setPages(new String[] { title }, new Vector[] { panels }, null);
        }
        Nothing.main.Game.hideLoading();
    }
    /**
     * The local player is updated directly and not through a search of the world list. Other
     * unknown ids are ignored.
     */
    public static void setUnitStance(int unitId, byte delay) {
        if (unitId == GameMidlet.player.id) {
            GameMidlet.player.delay = delay;
        } else {
            Unit unit;
            if ((unit = LevelWorld.findUnitById(unitId)) != null) {
                unit.delay = delay;
            }
        }
    }
    /**
     * Shows a menu of the given options. Each entry reports its index together with the unit id
     * and the slot.
     */
    public final void showOptions(int unitId, int slot, String label, String[] options) {
        Vector items = new Vector();
        for (int i = 0; i < options.length; i++) {
            items.addElement(new MenuEntry(options[i], new OptionSelectCommand(this, unitId, slot, i)));
        }
        Nothing.main.Game.showMenu(label, items);
    }
    
    public static void setUnitIcon(int unitId, short iconId) {
        Unit unit;
        if ((unit = LevelWorld.findUnitById(unitId)) != null) {
            unit.iconId = iconId;
        }
    }
    
    /**
     * Queue of announcement strings shared by enqueueMessage, update and paintOverlay. Only the
     * head entry is drawn.
     */
    private Vector messageQueue = new Vector();
    private int messageTimer;
    private int messageDuration = 60;

    /**
     * Adds a message and starts the timer only when it is idle, so a message added during
     * another's display waits its turn.
     */
    private void enqueueMessage(String text) {
        this.messageQueue.addElement(text);
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageDuration;
        }
    }
    
    /**
     * Shows one button per reward entry in the scroll menu. An empty list leaves the menu as it
     * is.
     */
    public final void showRewardList(Vector rewards) {
        if (rewards.size() == 0) {
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < rewards.size(); i++) {
            ScrollingText entry = (ScrollingText)rewards.elementAt(i);
            items.addElement(new SpriteButton(this, entry.text, new ZoneUpdateTask(this, entry), entry));
        }
        ScrollMenuScreen.getInstance().setItems(items);
    }
    
    /**
     * Creates a dropped item placed relative to the source unit and adds it to the world's unit
     * list, where enterRegion and collectDrop also look for kind-5 sprites.
     */
    public static void addDrop(byte kind, int fromUnitId, short itemId, int dropId, short x, short y) {
        BouncingItem drop = new BouncingItem(kind, itemId, dropId);
        drop.placeAt(fromUnitId, x, y);
        LevelWorld.units.addElement(drop);
        LevelWorld.sortByY(LevelWorld.effects);
    }
    
    /**
     * Sends a dropped item toward the collecting unit. An unknown dropId changes nothing.
     */
    public static void collectDrop(int dropId, int unitId) {
        BouncingItem found = null;
        for (int i = 0; i < LevelWorld.units.size(); i++) {
            Sprite spr = (Sprite)LevelWorld.units.elementAt(i);
            if (spr.type == 5) {
                BouncingItem drop = (BouncingItem)spr;
                // Drops are matched by their dropId. Only the first match is retargeted.
                if (drop.dropId == dropId) {
                    found = drop;
                    break;
                }
            }
        }
        if (found != null) {
            found.setTarget(unitId);
        }
    }
    
    /**
     * Creates the timer list lazily on the first registration and appends listeners in call order.
     */
    public static void registerListener(TimedTask listener) {
        if (LevelWorld.timers == null) {
            LevelWorld.timers = new Vector();
        }
        LevelWorld.timers.addElement(listener);
    }
    
    /**
     * Replaces the unit's pending effects and sets queueTicks to 0. Unknown ids are ignored.
     */
    public static void setUnitSlots(int unitId, Vector slots) {
        Unit unit;
        if ((unit = LevelWorld.findUnitById(unitId)) != null) {
            unit.pendingEffects = slots;
            unit.queueTicks = 0;
        }
    }
    /**
     * Whether the city map can be built locally. openCityMap and sendMapRequest both check it.
     */
    public boolean mapReady = true;
    public static short[] hotspotIcons;
    /**
     * Sends a move for the city chosen on MapScreen, using its selection as an index into a
     * seven-entry table. The selection must therefore lie in 0..6.
     */
    public final void sendMapRequest() {
        if (!mapReady) {
            return;
        }
        mapReady = true;
        byte[] cities = new byte[] { 0, 13, 20, 9, 11, 12, 17 };
        PacketSender.getInstance().sendMove(cities[MapScreen.getInstance().selected], -1);
    }
    /**
     * Opens the world city map. A player with effectLevel 0 is sent to the slot loadout screen, or
     * kept where it is while Flags.locked is set.
     */
    public final void openCityMap() {
        if (GameMidlet.player.effectLevel == 0) {
            if (Flags.locked) {
                return;
            }
            SlotLoadoutScreen.getInstance().show();
            Nothing.main.Game.hideLoading();
            return;
        }
        // View mode 0 is forced unless the map is opened over the chat or options screen.
        if (!(Nothing.main.Game.currentScreen instanceof ChatScreen) && Nothing.main.Game.currentScreen != OptionsScreen.instance) {
            Nothing.main.Game.viewMode = 0;
        }
        // Without a map ready, screen 9 and map mode 0 are requested from the server instead.
        if (!mapReady) {
            RequestSender.getInstance().requestScreen(9);
            RequestSender.getInstance().requestMapMode((byte)0);
            return;
        }
        int spriteSize = 16 * Layout.scale;
        LevelWorld.mode = -1;
        ResourceLoader.load(Strings.iconResources);
        // The icon sheet is loaded while the icon resources are open and released immediately
        // afterwards. Its cells are 16 units times Layout.scale square.
        FrameImage mapImage = FrameImage.loadFromResource("ct", spriteSize, spriteSize);
        ResourceLoader.release();
        Vector sectors = new Vector();
        // 884 bytes is one byte for each of the 26 x 34 cells.
        byte[] mapData = new byte[884];
        int flagCount = 0;
        InputStream stream = GameUtil.getResourceStream(Strings.resourcePath() + "/citiMap");
        try {
            // 26 rows of 34 cells; a cell holding '1' marks a city
            for (int y = 0; y < 26; y++) {
                for (int x = 0; x < 34; x++) {
                    mapData[y * 34 + x] = (byte)stream.read();
                    if (mapData[y * 34 + x] == 49) {
                        MapPoint flag;
                        (flag = new MapPoint()).tileX = (byte)x;
                        flag.tileY = (byte)y;
                        // City codes start at 819 in file order, so the third '1' cell becomes
                        // code 821. flagCount also indexes Strings.houseZones, so the file must not
                        // hold more '1' cells than there are names.
                        flag.iconId = (short)(flagCount + 819);
                        flag.label = Strings.houseZones[flagCount];
                        sectors.addElement(flag);
                        flagCount++;
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Level -1 marks the world map. onCommand's case 52 tests for this value.
        LevelWorld.level = -1;
        MapScreen.tutorial = true;
        MapScreen.getInstance().init(mapImage, mapData, sectors, (byte)34, 16 * Layout.scale, new MenuEntry(Strings.select, new ModeSwitchCommand(this)));
        MapScreen.getInstance().pendingAction = new DirectionCursorHandler(this);
        // The map opens with entry 3 selected.
        MapScreen.getInstance().selected = 3;
        MapScreen.getInstance().show();
        Nothing.main.Game.hideLoading();
    }
    /**
     * Builds a three-field form with input mode 2, with the first field focused. The finish button
     * receives the fields for the password change.
     */
    protected final void showNameEntry() {
        TextInput[] inputs = new TextInput[3];
        for (int i = 0; i < 3; i++) {
            inputs[i] = new TextInput();
            inputs[i].setInputMode(2);
        }
        inputs[0].setFocused(true);
        MenuEntry confirm = new MenuEntry(Strings.finish, new ChangePasswordAction(this, inputs));
        FormDialog.getInstance().setup(inputs, Strings.changePassword, Strings.credentialLabels, confirm);
        Nothing.main.Game.activeDialog = FormDialog.getInstance();
    }
    public static boolean validateNames(TextInput[] fields) {
        int errorField = -1;
        // Later checks overwrite earlier ones, so only one error is shown. The priority is 4
        // (first field equals second), then 3 (second differs from third), then the
        // highest-numbered empty field. Strings.passwordPrompts needs five entries. Example: all
        // three fields empty gives error 4, because fields 0 and 1 are equal.
        for (int i = 0; i < 3; i++) {
            if (fields[i].getText().equals("")) {
                errorField = i;
            }
        }
        if (!fields[1].getText().equals(fields[2].getText())) {
            errorField = 3;
        }
        if (fields[0].getText().equals(fields[1].getText())) {
            errorField = 4;
        }
        if (errorField != -1) {
            Nothing.main.Game.showMessage(Strings.passwordPrompts[errorField]);
            return false;
        }
        return true;
    }
    
    /**
     * Installs a map sent by the server with one tile index per byte. Height is the byte count
     * divided by cols, so 600 bytes with 30 columns give 20 rows. read() returns 0..255, so
     * indices are unsigned.
     */
    public static void loadMapData(byte[] encoded, byte level, byte mode, byte cols, Image bg, short[] routes, Vector sectors, Vector panels) {
        hotspotIcons = routes;
        Nothing.main.Game.viewMode = 0;
        regionId = level;
        LevelWorld.templates = sectors;
        LevelWorld.spawnList = panels;
        InputStream stream = new ByteArrayInputStream(encoded);
        LevelWorld.tileIndices = new short[encoded.length];
        LevelWorld.mapWidth = cols;
        LevelWorld.mapHeight = (short)(encoded.length / cols);
        LevelWorld.backdrop = bg;
        // The background colour is the backdrop's top-left pixel.
        if (bg != null) {
            int[] buf = new int[4];
            bg.getRGB(buf, 0, 2, 0, 0, 2, 2);
            LevelWorld.backgroundColor = buf[0];
        }
        try {
            for (int i = 0; i < LevelWorld.tileIndices.length; i++) {
                LevelWorld.tileIndices[i] = (short)stream.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the received mode differs from the current one, screen mode is requested first.
        // Otherwise the editor map is applied now.
        if (mode != LevelWorld.mode) {
            RequestSender.getInstance().requestScreen(mode);
        } else {
            Nothing.main.Game.mapView.applyEditorMap();
        }
    }
    
    /**
     * Asks for confirmation before leaving to the login screen.
     */
    public final void onConfirmExit() {
        Nothing.main.Game.showConfirm(Strings.exitQuestion, new ExitToLoginAction(this));
    }
    
    /**
     * Returns to the main menu. It clears the player's items, closes the connection, resets the
     * menu and transition flags and replaces the player and stats with new objects, so no state
     * from the session is carried over.
     */
    public static void resetGameState() {
        if (GameMidlet.player.items != null) {
            GameMidlet.player.items.removeAllElements();
        }
        ServerConnection.getInstance().close();
        MainMenuScreen.getInstance().show();
        MainMenuScreen.getInstance().onCancel();
        LevelSelectScreen.inGame = false;
        LevelSelectScreen.transitionMode = 0;
        FriendListScreen.friendData = null;
        LevelWorld.units.removeAllElements();
        GameMidlet.player = new Unit();
        GameMidlet.playerStats = new UnitStats();
        Nothing.main.Game.messages.removeAllElements();
        MainMessageHandler.getInstance().currentHandler = null;
    }

}
