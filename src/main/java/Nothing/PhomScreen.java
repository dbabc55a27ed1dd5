/*
 * Runs the table for a four-seat card game: the local ten-slot hand, each seat's discard lane,
 * eaten tiles, laid-down melds and end-of-round hands. In handleInput, keys and touch move a
 * cursor over the hand, raise tiles as selected and lift one tile (heldTile) to reorder it.
 * placeHeld, canDetach, rebuildGroups and connectIsolatedTile keep the tiles' group ids matching
 * the runs and sets that isRun and isSet accept. Requests go out through GameConnection. Server
 * callbacks such as placeTile, onTileDrawn, onClaimResult and onMeldResult change the arrays and
 * start animations that update advances each frame.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Hand tile group ids: 0 is loose, claimed groups built around eaten tiles are numbered by roundNo
 * from 1, and automatic groups from rebuildGroups are numbered from 4.
 */
public final class PhomScreen extends BattleScreen {

    /**
     * Single shared screen, created lazily by getInstance.
     */
    private static PhomScreen instance;

    /**
     * Per seat, the lane size used to centre the top seat's discards in paintSlots; placeTile
     * increments it and onClaimResult resets it from laneCounts.
     */
    private int[] slotCounts;

    /**
     * Per seat, up to four discarded tiles in its lane; an entry's index comes from laneCounts.
     */
    private Card[][] discards;

    /**
     * Reference point of the local hand row, set by layoutHandRow; its y is the row's baseline,
     * and flying and dropping tiles aim at its x plus a slot offset.
     */
    private Position boardOrigin;
    /**
     * Current position of a discard flying to a lane while moving is true; placeTile sets its
     * start and update moves it.
     */
    private Position movingPos;

    public static Position[] lanePoints;
    public static Position[] targetPoints;

    private Position indicatorPos;
    /**
     * Per hand slot, 0 when the tile there is raised as selected and -1 otherwise; eat and discard
     * requests read the 0 entries.
     */
    private int[] slotLocked;
    /**
     * True while a discarded tile flies to a lane; handleInput ignores input and update finishes
     * the flight.
     */
    private boolean moving;
    private Card tempTile;
    /**
     * The local hand of ten slots, filled from the left; a Card with id -1 marks an empty slot
     * rather than null.
     */
    private Card[] tiles;
    /**
     * Up to three eaten tiles, filled in order; each entry is the same Card object as in tiles, so
     * its group id marks a claimed group.
     */
    private Card[] fixedTiles;

    /**
     * Per seat, laid-down meld ids in one row of twelve, with -1 cells separating melds and
     * filling the rest.
     */
    private int[][] melds;
    /**
     * Per seat, ids of up to three eaten tiles, -1 when unused; eatenCounts holds how many, for
     * centring.
     */
    private int[][] eatenCards;
    private int[] eatenCounts;
    private int[] meldCounts;
    /**
     * Per seat, hands shown at game end, ended by -1; onGameOver replaces the whole array.
     */
    private int[][] revealedHands;
    private byte[] revealedCounts;
    /**
     * Per seat, the lane index sent by the server, where a landing or eaten discard is stored;
     * placeTile and onClaimResult set it.
     */
    private byte[] laneCounts;

    /**
     * Count of successful eats by the local player; each eat uses it as the new claimed group id.
     */
    private int roundNo;
    /**
     * Last automatic group id handed out; rebuildGroups restarts it at 3 so its first group is 4,
     * and clearGroupIds counts it down.
     */
    private int nextMerge;
    private int mergeBase;

    /**
     * Player id of the seat whose lane the current discard flies to, and the seat an eaten tile
     * slides from.
     */
    private int focusSide;
    /**
     * Id of the last discarded tile, used for the flight, the eat check and the eaten tile.
     */
    private int pendingKind;
    /**
     * Player id whose seat gets the star marker; enter, onTurn and onClaimResult set it from
     * server values.
     */
    private int focusCell;

    /**
     * Tile lifted out of the hand for reordering; a Card with id -1 means none is held.
     */
    private Card heldTile;
    /**
     * Slot heldTile came from, where commitHeld puts it back.
     */
    private int heldSlot;
    /**
     * True once the round has ended; hides the cursor arrow and star and shows every name
     * steadily.
     */
    private boolean waiting;
    /**
     * Index of the winning seat, set when the round ends.
     */
    private int activeSide;
    /**
     * The server's finished flag from the last meld result.
     */
    private boolean hasHint;
    /**
     * True after the local player's meld is accepted; from then on a drawn tile is offered to
     * existing melds instead of regrouping the hand.
     */
    private boolean ready;

    /**
     * Per seat final score from onGameOver; -1 skips the seat and -2 shows the draw bubble.
     */
    private int[] topRow;
    /**
     * One key-input level for the whole hand, not per slot: 0 lifts the cursor tile, 1 is normal,
     * 2 raises it as selected.
     */
    private int stage;
    /**
     * True while a move request from sendMove waits for onMoveResult; input is ignored meanwhile.
     */
    private boolean busy;
    /**
     * True while a drawn tile drops into dropSlot.
     */
    private boolean dropping;
    /**
     * True while an eaten tile slides to the eating seat.
     */
    private boolean sliding;

    /**
     * Current position of the dropping tile, reset to screen centre after each drop.
     */
    private Position dropPos;
    private Card droppingTile;
    private Card slidingTile;
    private int colorA;
    private int colorB;
    private int colorC;

    /**
     * Horizontal spacing of hand tiles, recomputed by updateLayoutTiles from the filled slot
     * count.
     */
    private static int tileWidth = 12;
    /**
     * Spacing for tiles in lanes and meld rows: tileWidth capped at a quarter of slotWidth.
     */
    private static int maxTileWidth = 12;

    private MenuEntry eatCommand;
    private MenuEntry drawCommand;
    private MenuEntry layDownCommand;
    /**
     * X of the first hand tile's centre, chosen so the filled row is centred on screen.
     */
    private int boardLeft;
    /**
     * Drag gesture state: 0 none, 1 after a downward swipe on a raised tile, 2 while a lifted tile
     * is dragged sideways.
     */
    private int dragState;
    private boolean dragging;
    /**
     * How onMoveResult finishes a pending sendMove: -2 nothing pending, -1 a claimed-group tile
     * leaves its group, 0 or more the former group id of a tile joining a claimed group.
     */
    private int pendingAction;
    /**
     * Frame counter for the bobbing cursor indicator, wrapping after eight frames.
     */
    private int animFrame;
    private Card drawTile;
    /**
     * Ids of up to five raised tiles, -1 in unused entries, sent with an eat request and read
     * again by onClaimResult.
     */
    private int[] selectedIds;
    /**
     * Hand slot the drawn tile lands in.
     */
    private int dropSlot;

    public static PhomScreen getInstance() {
        if (instance == null) {
            instance = new PhomScreen();
        }
        return instance;
    }

    /**
     * Clears the hand state before the base class resets its own.
     */
    public final void reset() {
        resetHand();
        super.reset();
    }

    /**
     * Creates the command entries with ids 30 to 32 that onCommand switches on, then sizes every
     * per-seat array for four seats and the hand for ten slots.
     */
    public PhomScreen() {
        colorA = 473848;
        colorB = 517368;
        colorC = 522270;

        slotLocked = new int[10];

        slotCounts = new int[4];

        discards = new Card[4][4];

        dragState = 0;
        dragging = false;
        pendingAction = -2;
        dropSlot = 0;
        selectedIds = new int[5];
        drawTile = null;
        fixedTiles = new Card[3];
        tiles = new Card[10];
        melds = new int[4][12];
        eatenCards = new int[4][3];
        eatenCounts = new int[4];
        meldCounts = new int[4];
        revealedHands = new int[4][11];
        revealedCounts = new byte[4];
        laneCounts = new byte[4];
        topRow = new int[4];
        eatCommand = new MenuEntry(Strings.eat, 30);
        drawCommand = new MenuEntry(Strings.get, 31);
        layDownCommand = new MenuEntry(Strings.downPhom, 32);

        resetHand();
        Game.touchTracker.reset();
    }

    /**
     * Soft-key commands: 30 eats the last discard with the raised tiles, 31 draws, 32 lays down
     * the hand; every path, including the early returns, ends in the base handler.
     */
    public final void onCommand(int commandId) {
        switch (commandId) {
            case 30:
                // A lifted tile is put back first so slot indexes match the tiles on screen.
                cancelDrag();
                commitHeld();
                for (int i = 0; i < selectedIds.length; i++) {
                    selectedIds[i] = -1;
                }
                int selCount = 0;
                // Collects raised tile ids in slot order; a sixth raised tile is rejected before
                // anything is sent.
                for (int i = 0; i < 10; i++) {
                    if (slotLocked[i] != 0) {
                        continue;
                    }
                    if (selCount == 5) {
                        Game.showMessage(Strings.tooManyCards);
                        super.onCommand(commandId);
                        return;
                    }
                    selectedIds[selCount] = tiles[i].id;
                    selCount++;
                }
                // Fewer than two raised tiles cannot make a group of three with the discard.
                if (selCount < 2) {
                    Game.showMessage(Strings.notPhom);
                    break;
                }
                // Entry 5 holds the discard, so the check covers the raised tiles plus the eaten
                // one; isRun and isSet sort ids in place, while selectedIds keeps slot order.
                // Example: raised 16 and 20 with discard 24 are ranks 4, 5, 6 in suit 0, a run, so
                // groupKind becomes 1.
                int[] ids = new int[6];
                for (int i = 0; i < 5; i++) {
                    if (selectedIds[i] != -1) {
                        ids[i] = selectedIds[i];
                    } else {
                        ids[i] = -1;
                    }
                }
                ids[5] = pendingKind;
                int groupKind = -1;
                if (isRun(ids)) {
                    groupKind = 1;
                }
                // 0 sends the group as a set, 1 as a run.
                if (isSet(ids)) {
                    groupKind = 0;
                }
                if (groupKind == -1) {
                    Game.showMessage(Strings.invalidMeld);
                    break;
                }
                // Each raised tile must be able to leave its current group; canDetach may also
                // clear group ids while it checks.
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == -1) {
                        continue;
                    }
                    for (int ti = 0; ti < 10; ti++) {
                        if (ids[i] == tiles[ti].id) {
                            if (!canDetach(ti)) {
                                Game.showMessage(Strings.invalidMeld);
                                super.onCommand(commandId);
                                return;
                            }
                            break;
                        }
                    }
                }
                // Soft keys are cleared so the request cannot be repeated before the server
                // answers.
                clearCommands();
                BattleScreen.resetCommand();
                GameConnection.getInstance().sendList(selectedIds, (byte) groupKind);
                break;
            case 31:
                requestDraw();
                break;
            case 32:
                cancelDrag();
                // Laying down is allowed only on the local player's turn.
                if (GameMidlet.player.id != unitSlotIndex) {
                    Game.showMessage(Strings.waitTurn);
                    break;
                }
                commitHeld();
                int[] pickIds = new int[12];
                byte warchestKind = -1;
                for (int i = 0; i < 10; i++) {
                    if (tiles[i].group != 0 && (warchestKind == -1 || warchestKind == tiles[i].group)) {
                        warchestKind = tiles[i].group;
                        pickIds[i] = tiles[i].id;
                    } else {
                        pickIds[i] = -1;
                    }
                }

                clearCommands();
                BattleScreen.resetCommand();
                // The whole hand array is sent.
                GameConnection.getInstance().sendSlots(tiles);
                break;
        }
        super.onCommand(commandId);
    }

    /**
     * Returns all round state to its starting values: empty hand and eaten tiles, empty lanes and
     * rows, nothing held or flying, stage 1. Empty cards with id -1 stand in for null so id checks
     * elsewhere need no null test. It reads boardOrigin, so layoutHandRow has to have run first.
     */
    private void resetHand() {
        for (int i = 0; i < 10; i++) {
            tiles[i] = new Card((byte) -1, true);
            slotLocked[i] = -1;
            if (i < 3) {
                fixedTiles[i] = new Card((byte) -1, true);
            }
        }

        // Lanes get fresh arrays, since their entries are Card objects stored by landing discards.
        discards = new Card[4][4];
        unitSlotCount = 0;
        pendingKind = -1;
        movingPos = new Position();
        movingPos.x = boardOrigin.x;
        movingPos.y = boardOrigin.y;
        moving = false;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (j < 3) {
                    eatenCards[i][j] = -1;
                }
            }
            for (int j = 0; j < 12; j++) {
                melds[i][j] = -1;
                if (j < 11) {
                    revealedHands[i][j] = -1;
                }
            }
            topRow[i] = -1;
            slotCounts[i] = 0;
            eatenCounts[i] = 0;
            meldCounts[i] = 0;
            revealedCounts[i] = 0;
            laneCounts[i] = 0;
        }

        roundNo = 0;
        // Automatic group ids start at 4 once rebuildGroups increments this.
        nextMerge = 3;
        mergeBase = 0;
        heldTile = new Card((byte) -1, true);
        heldSlot = -1;
        stage = 1;
        waiting = false;
        activeSide = -1;
        hasHint = false;
        ready = false;
        pendingAction = -2;
        busy = false;
        focusCell = -1;
        dropping = false;
        sliding = false;
        dropPos = new Position(Game.centerX, Game.centerY, 3);
        droppingTile = new Card((byte) -1, true);
        slidingTile = new Card((byte) -1, true);
    }

    /**
     * Recomputes the hand row, lane and meld points; while playing, hand tile targets are
     * recomputed as well.
     */
    public final void layout() {
        super.layout();

        layoutHandRow();
        // Each seat position's discard lane and laid-down melds (0 top, 1 left, 2 bottom, 3
        // right), from the seat towards the middle; the hand row is the bottom seat's.
        lanePoints = new Position[4];
        targetPoints = new Position[4];
        for (int i = 0; i < 4; i++) {
            // Seat 2's lane sits just above the hand row rather than at its figure.
            Position seat = i == 2 ? new Position(Game.centerX, boardOrigin.y - slotHeight, 3) : BattleScreen.positions[i];
            // dx and dy point from each seat towards the middle: seat 1 right, seat 3 left, seat 0
            // down, seat 2 up. Example with slotHeight 40: seat 0's lane is 40 px below its figure
            // and its meld row 20 px further.
            int dx = i == 1 ? 1 : i == 3 ? -1 : 0;
            int dy = i == 0 ? 1 : i == 2 ? -1 : 0;
            lanePoints[i] = new Position(seat.x + dx * (slotWidth / 2 + 20), seat.y + dy * (slotHeight / 2 + 20), 3);
            targetPoints[i] = new Position(lanePoints[i].x + dx * slotWidth, lanePoints[i].y + dy * slotHeight / 2, 3);
        }
        if (playing) {
            updateLayoutTiles(false);
        }
        dropPos = new Position(Game.centerX, Game.centerY, 3);
    }

    /**
     * Places the hand row at the bottom of the screen above the base margin, 27 px left of centre,
     * with the indicator point to the left of and above it.
     */
    private void layoutHandRow() {
        boardOrigin = new Position();
        indicatorPos = new Position();
        boardOrigin.x = Game.centerX - 27;
        boardOrigin.y = Game.screenHeight - BaseScreen.bottomMargin;
        indicatorPos.x = boardOrigin.x - 24;
        indicatorPos.y = boardOrigin.y - slotHeight / 2 - 4;
        Game.touchTracker.reset();
    }

    private void showEatDrawCommands() {
        // Soft keys: eat on the right, draw on fire.
        rightCommand = eatCommand;
        centerCommand = drawCommand;
    }

    private void showFireCommand() {
        rightCommand = cmdFire;
        centerCommand = null;
    }

    private void clearCommands() {
        rightCommand = null;
        centerCommand = null;
    }

    private void showLayDownCommand() {
        rightCommand = layDownCommand;
        centerCommand = null;
    }

    private void showSkipCommand() {
        rightCommand = cmdSkip;
        centerCommand = null;
    }

    /**
     * Leaves the end-of-round state before clearing the table.
     */
    public final void refresh() {
        waiting = false;
        reset();
        super.refresh();
    }

    /**
     * Puts the lifted tile back where it came from. The gap left by the lift travels with the
     * cursor, so removing the cursor slot closes it and inserting at heldSlot reopens it. Example:
     * lift B from A B C D to get A _ C D, move right to A C _ D with cursor 2; removeTile(2) gives
     * A C D _, insertTile(1) gives A _ C D, and B fills slot 1.
     */
    private void commitHeld() {
        if (heldSlot == -1 || heldTile.id == -1) {
            return;
        }
        if (Game.touchMode) {
            removeTile(unitSlotCount);
            insertTile(heldSlot);
            tiles[heldSlot] = heldTile;
            heldTile = new Card((byte) -1, true);
            return;
        }
        removeTile(unitSlotCount);
        insertTile(heldSlot);
        tiles[heldSlot] = heldTile;
        heldTile = new Card((byte) -1, true);
    }

    private void clearSlot(int index) {
        tiles[index] = new Card((byte) -1, true);
    }

    /**
     * Acts only during a sideways drag (dragState 2): the lifted tile is dropped at the cursor
     * through placeHeld and the cursor slot is unmarked. Server callbacks call it first, so a drag
     * in progress is settled before they change the hand.
     */
    private void cancelDrag() {
        if (!dragging || dragState != 2) {
            return;
        }
        dragState = 0;
        dragging = false;
        if (heldTile.id != -1) {
            placeHeld();
        }

        slotLocked[unitSlotCount] = -1;
        Game.pointerDragged = false;
    }

    /**
     * The raise action. A claimed tile under the cursor cannot be raised; otherwise the stage
     * climbs towards 2, any lifted tile is placed first, and at stage 2 the cursor slot is marked
     * selected.
     */
    private void toggleStage() {
        for (int i = 0; i < 3; i++) {
            if (fixedTiles[i].id == tiles[unitSlotCount].id && fixedTiles[i].id != -1) {
                return;
            }
        }
        if (stage < 2) {
            stage++;
        }
        if (stage > 0 && heldTile.id != -1) {
            placeHeld();
        }
        if (stage == 2) {
            slotLocked[unitSlotCount] = 0;
        }
    }

    /**
     * Input is ignored while a move awaits the server, while paused or not playing, and while a
     * tile flies to a lane.
     */
    public final void handleInput() {
        super.handleInput();
        if (busy || paused) {
            return;
        }
        if (!playing) {
            return;
        }
        // cmdEmpty on the right soft key also blocks input.
        if (rightCommand == cmdEmpty) {
            return;
        }
        if (moving) {
            return;
        }
        // The first empty slot, or 10 for a full row, sizes the touch area to the filled tiles.
        int i = freeSlot();
        if (i == -1) {
            i = 10;
        }
        // A press while a tile is lifted starts a drag and is consumed, so the hit test below does
        // not see it.
        if (Game.pointerPressed && heldTile.id != -1) {
            Game.pointerPressed = false;
            dragging = true;
        }
        // A press inside the row either settles a lifted tile or moves the cursor to the tapped
        // tile. Example: boardLeft 40, slotWidth 30 and tileWidth 20 put the row's left edge at
        // 25, so pointerX 70 gives (70 - 25) / 20 = 2.
        if (Game.pointerPressed && Game.hitTest(boardLeft - slotWidth / 2, boardOrigin.y - slotHeight / 2 - 20, i * tileWidth, slotHeight)) {
            Game.pointerPressed = false;
            if (heldTile.id != -1) {
                toggleStage();
                dragging = false;
                return;
            }
            // j is the last filled slot; a tap past it leaves the cursor where it is.
            int j = freeSlot();
            if (j == -1) {
                j = 9;
            } else {
                j--;
            }
            int idx = (Game.pointerX - (boardLeft - slotWidth / 2)) / tileWidth;
            dragging = true;
            if (idx <= j) {
                unitSlotCount = idx;
            }
        }
        if (dragging) {
            int dx = Game.dragDeltaX();
            int dy = Game.dragDeltaY();
            if (Game.pointerDragged) {
                int idx = (Game.pointerX - (boardLeft - slotWidth / 2)) / tileWidth;
                // A downward swipe over 10 px sets key 2, which the key handling below treats as
                // raise; dragState becomes 1 only when the cursor slot was already raised before
                // this frame.
                if (dragState != 2 && dy > 10) {
                    Game.keyPressed[2] = true;
                    if (slotLocked[unitSlotCount] != -1) {
                        dragState = 1;
                    }
                } else if (dragState != 2 && dy < -10) {
                    if (dragState == 1) {
                        dragging = false;
                        dragState = 0;
                        Game.keyPressed[8] = true;
                    }
                } else if (GameUtil.abs(dx) > 10) {
                    if (dragState != 2) {
                        for (int i2 = 0; i2 < 3; i2++) {
                            if (fixedTiles[i2].id == tiles[unitSlotCount].id) {
                                return;
                            }
                        }
                        heldTile = tiles[unitSlotCount];
                        clearSlot(unitSlotCount);
                        heldSlot = unitSlotCount;
                    }
                    dragState = 2;
                    // Moving left needs idx of at least 0; moving right stops at the last filled
                    // slot.
                    if (unitSlotCount - idx > 0) {
                        if (heldTile.id != -1 && idx >= 0) {
                            tiles[unitSlotCount] = tiles[idx];
                            clearSlot(idx);
                            unitSlotCount = idx;
                        }
                    } else {
                        int nextFree = freeSlot();
                        if (nextFree == -1) {
                            nextFree = 9;
                        } else {
                            nextFree--;
                        }
                        if (heldTile.id != -1 && idx <= nextFree) {
                            tiles[unitSlotCount] = tiles[idx];
                            clearSlot(idx);
                            unitSlotCount = idx;
                        }
                    }
                }
                updateLayoutTiles(true);
            }
            // On release a lifted tile is placed; a tap that moved at most 10 px each way flips
            // the cursor tile between raised (stage 2) and normal (stage 1).
            if (Game.pointerReleased) {
                if (heldTile.id != -1) {
                    cancelDrag();
                } else if (GameUtil.abs(dx) <= 10 && GameUtil.abs(dy) <= 10) {
                    if (stage == 1) {
                        stage = 2;
                        slotLocked[unitSlotCount] = 0;
                    } else if (stage == 2) {
                        stage = 1;
                        slotLocked[unitSlotCount] = -1;
                    }
                }
                updateLayoutTiles(false);
            }
        }
        if (Game.isKeyPressed(2)) {
            toggleStage();
        } else {
            // Key 8 lowers the stage; below 2 the slot is unmarked, and at 0 with nothing held the
            // cursor tile is lifted unless it is an eaten tile.
            if (Game.isKeyPressed(8)) {
                if (stage > 0) {
                    stage--;
                }
                if (stage < 2) {
                    slotLocked[unitSlotCount] = -1;
                }
                if (stage == 0 && heldTile.id == -1) {
                    for (int i2 = 0; i2 < 3; i2++) {
                        if (fixedTiles[i2].id == tiles[unitSlotCount].id) {
                            return;
                        }
                    }
                    heldTile = tiles[unitSlotCount];
                    clearSlot(unitSlotCount);
                    heldSlot = unitSlotCount;
                }
                updateLayoutTiles(false);
                return;
            }
            // Key 4 moves the cursor left, wrapping from slot 0 to the last filled slot. With a
            // tile lifted the gap moves too: the left neighbour shifts into it, or at slot 0
            // removeTile(0) shifts the row left so the gap reappears at the end.
            if (Game.isKeyPressed(4)) {
                int j = freeSlot();
                if (j == -1) {
                    j = 9;
                } else {
                    j--;
                }
                if (heldTile.id != -1) {
                    if (unitSlotCount > 0) {
                        tiles[unitSlotCount] = tiles[unitSlotCount - 1];
                        clearSlot(unitSlotCount - 1);
                    } else {
                        removeTile(0);
                    }
                }
                if (unitSlotCount > 0) {
                    unitSlotCount--;
                } else {
                    unitSlotCount = j;
                }
                updateLayoutTiles(false);
                return;
            }
            // Key 6 mirrors key 4: the cursor moves right and wraps to 0, and at the last slot
            // insertTile(0) opens the gap at the front.
            if (!Game.isKeyPressed(6)) {
                return;
            }
            int j = freeSlot();
            if (j == -1) {
                j = 9;
            } else {
                j--;
            }
            if (heldTile.id != -1) {
                if (unitSlotCount < j) {
                    tiles[unitSlotCount] = tiles[unitSlotCount + 1];
                    clearSlot(unitSlotCount + 1);
                } else {
                    insertTile(0);
                }
            }
            if (unitSlotCount < j) {
                unitSlotCount++;
            } else {
                unitSlotCount = 0;
            }
        }
        updateLayoutTiles(false);
    }

    /**
     * Advances one frame: reveals dealt tiles, moves the flying discard, the dropping drawn tile
     * and the sliding eaten tile, then checks the turn timer.
     */
    public final void update() {
        super.update();
        // Outside play only the turn logic runs.
        if (!playing && !paused) {
            updateTurn();
            return;
        }
        if (playing && playing) {
            if (tiles != null) {
                for (int i = tiles.length - 1; i >= 0; i--) {
                    if (tiles[i].animate() == -1)
                        tiles[i].hidden = false;
                }
            }
        }
        if (moving) {
            int side = BattleScreen.findUnitIndex(focusSide);
            if (side != -1) {
                int lane = BattleScreen.slots[side];
                int targetX = lanePoints[lane].x;
                int targetY = lanePoints[lane].y;
                // Each frame halves the remaining distance and lands within 1 px. Example: 100 px
                // away becomes 50, 25, 13, 7, 4, 2, 1 and then lands.
                movingPos.x += (targetX - movingPos.x) / 2;
                movingPos.y += (targetY - movingPos.y) / 2;
                if (Math.abs(targetX - movingPos.x) <= 1 && Math.abs(targetY - movingPos.y) <= 1) {
                    int si = BattleScreen.findUnitIndex(focusSide);
                    // The tile lands in the target seat's lane at the index the server sent
                    // (laneCounts).
                    discards[si][laneCounts[si]] = new Card((byte) pendingKind, true);
                    // When the discard lands in the local player's lane, one tile with that id
                    // leaves the hand, and a cursor left on an empty slot moves to the last filled
                    // one.
                    if (focusSide == GameMidlet.player.id) {
                        for (int ti = 0; ti < 10; ti++) {
                            if (tiles[ti].id == pendingKind) {
                                removeTile(ti);
                                break;
                            }
                        }
                        if (tiles[unitSlotCount].id == -1) {
                            unitSlotCount = freeSlot() - 1;
                        }
                    }
                    moving = false;
                    // Landing clears every raised mark.
                    clearDrops();
                }
                updateLayoutTiles(false);
            }
        }
        if (dropping) {
            // The drawn tile lands once half the remaining distance is at most 1 px, which with
            // integer division means within 3 px.
            int targetX = boardOrigin.x + dropSlot * tileWidth;
            int targetY = boardOrigin.y;
            dropPos.x += (targetX - dropPos.x) / 2;
            dropPos.y += (targetY - dropPos.y) / 2;
            if (Math.abs((targetX - dropPos.x) / 2) <= 1 && Math.abs((targetY - dropPos.y) / 2) <= 1) {
                // Writing the tile ends the shared-Card state onTileDrawn left in this slot.
                tiles[dropSlot] = droppingTile;
                // With three discards already in the local lane, lay down is offered instead of
                // discard.
                if (indexOfEmpty(discards[BattleScreen.selfIndex]) == 3) {
                    if (GameMidlet.player.id == unitSlotIndex) {
                        showLayDownCommand();
                    }
                } else if (GameMidlet.player.id == unitSlotIndex) {
                    showFireCommand();
                }
                // After the local player has melded, the drawn tile is tried against each own meld
                // in melds, and only the first fit is sent.
                if (ready) {
                    byte kind = tiles[dropSlot].id;
                    int[] temp = new int[6];
                    for (int i = 0; i < 5; i++) {
                        temp[i] = -1;
                    }
                    int idx = 0;
                    // temp collects one meld's ids until a -1 cell; the drawn id goes in entry 5,
                    // and the sorted six are both checked and sent.
                    for (int i = 0; i < 12; i++) {
                        if (melds[BattleScreen.selfIndex][i] == -1) {
                            idx = 0;
                            temp[5] = kind;
                            sortAsc(temp);
                            if (isRun(temp) || isSet(temp)) {
                                cancelDrag();
                                GameConnection.getInstance().sendFilteredList(temp);
                                break;
                            } else {
                                for (int j = 0; j < 6; j++) {
                                    temp[j] = -1;
                                }
                                continue;
                            }
                        }
                        temp[idx] = melds[BattleScreen.selfIndex][i];
                        idx++;
                    }
                } else {
                    // Before melding, the hand is regrouped from scratch with the new tile in it.
                    clearGroupIds();
                    rebuildGroups();
                }
                dropSlot = 0;
                dropping = false;
                dropPos = new Position(Game.centerX, Game.centerY, 3);
                updateLayoutTiles(false);
            }
        }
        if (sliding) {
            // The eaten tile slides to the current player's seat with the same halving step.
            int si = BattleScreen.findUnitIndex(unitSlotIndex);
            int dx = (BattleScreen.positions[BattleScreen.slots[si]].x - slidingTile.x) / 2;
            int dy = (BattleScreen.positions[BattleScreen.slots[si]].y - slidingTile.y) / 2;
            slidingTile.x += dx;
            slidingTile.y += dy;
            if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
                sliding = false;
            }
        }
        // deadline holds the time elapsed since now; once it exceeds phase the turn has run out.
        deadline = (int) (Game.currentTime() - now);
        // An expired turn while choosing eat or draw draws a card.
        if (phase - deadline < 0L && rightCommand == eatCommand && centerCommand == drawCommand) {
            requestDraw();
            clearCommands();
            return;
        }

        if (phase - deadline < 0L) {
            if (rightCommand == cmdFire) {

                int maxVal = 0;

                // Picks the loose tile with the highest id, with slot 0 as the starting pick.
                for (int i = 0; i < 10; i++) {
                    if (tiles[i].group == 0) {
                        if ((tiles[i].id > tiles[maxVal].id))
                            maxVal = i;
                    }
                }
                commitHeld();
                // Cleared as a discard by hand clears it, so the discard goes out once.
                clearCommands();
                GameConnection.getInstance().sendValue(tiles[maxVal].id);
            } else if (rightCommand == layDownCommand) {
                commitHeld();
                layDownCommand.activate();
            }
        }
    }

    /**
     * Sets each hand tile's target position. With instant false it first recomputes the spacing
     * and the row's left edge; with instant true it also moves tiles straight to their targets
     * instead of leaving their x and y behind.
     */
    private void updateLayoutTiles(boolean instant) {
        if (!instant) {
            // capacity is the first empty slot, 10 when full.
            int capacity = freeSlot();
            if (capacity == -1) {
                capacity = 10;
            }
            if (Game.touchMode && playing && capacity != 0) {
                // In touch mode the filled tiles spread across the screen, capped at two thirds of
                // slotWidth (the shift applies after the division). Example: screenWidth 240,
                // slotWidth 30, capacity 8 gives (240 - 15) / 8 = 28, capped to 20.
                tileWidth = (Game.screenWidth - slotWidth / 2) / capacity;
                if (tileWidth > slotWidth / 3 << 1) {
                    tileWidth = slotWidth / 3 << 1;
                }
            }
            maxTileWidth = tileWidth;
            if (maxTileWidth > slotWidth / 4) {
                maxTileWidth = slotWidth / 4;
            }
            // Centres the row and keeps it at least half a slot in; with the same numbers, (240 -
            // (160 + 10)) / 2 + 15 = 50.
            boardLeft = (Game.screenWidth - (tileWidth * capacity + (slotWidth - tileWidth)) >> 1) + slotWidth / 2;
            if (boardLeft < slotWidth / 2) {
                boardLeft = slotWidth / 2;
            }
        }
        for (int i = 0; i < 10; i++) {
            int offset = 0;
            // Raised tiles are lifted by 10 * (layoutMode + 1) px.
            if (slotLocked[i] == 0) {
                offset = 10 * (Game.layoutMode + 1);
            }
            tiles[i].targetX = boardLeft + i * tileWidth;
            tiles[i].targetY = boardOrigin.y - offset;
            if (instant) {
                tiles[i].x = tiles[i].targetX;
                tiles[i].y = tiles[i].targetY;
            }
        }
    }

    /**
     * Drops the lifted tile at the cursor and settles its group. An eaten-group tile may leave
     * only if the rest holds together, and needs server approval; a loose tile placed just left of
     * a claimed group tries to join it, also through the server; any other tile may land only left
     * of the claimed groups and triggers a regroup when it moved.
     */
    private void placeHeld() {

        // pendingRoot is the id of the eaten tile anchoring the held tile's claimed group, or -1.
        byte pendingRoot = -1;
        for (int i = 0; i < 3; i++) {
            if (heldTile.group == fixedTiles[i].group) {
                pendingRoot = fixedTiles[i].id;
            }
        }
        // The tile sits at the cursor only for canDetach to test; if its group would break, it
        // goes back to heldSlot.
        tiles[unitSlotCount] = heldTile;
        if (pendingRoot != -1) {
            if (!canDetach(unitSlotCount)) {
                heldTile = tiles[unitSlotCount];
                clearSlot(unitSlotCount);
                commitHeld();
                return;
            }
            clearSlot(unitSlotCount);
        }
        // This branch covers a loose tile, or one with no neighbour of its own group at the
        // cursor; otherwise the tile stays beside its group and is simply dropped.
        if (heldTile.group == 0 || (unitSlotCount <= 0 || tiles[unitSlotCount - 1].group != heldTile.group) && (unitSlotCount >= 9 || tiles[unitSlotCount + 1].group != heldTile.group)) {
            if (pendingRoot == -1 || heldTile.group == 0) {
                if (unitSlotCount < 9) {
                    for (int r = 0; r < 3; r++) {
                        // Joining needs the right neighbour to be in a claimed group; temp holds
                        // that group's ids plus the held id in the first other slot, and must sort
                        // into a run or set.
                        if (fixedTiles[r].group == 0 || tiles[unitSlotCount + 1].group != fixedTiles[r].group) {
                            continue;
                        }
                        int[] temp = new int[10];
                        boolean appended = false;
                        for (int i = 0; i < 10; i++) {
                            if (tiles[i].group == fixedTiles[r].group) {
                                temp[i] = tiles[i].id;
                            } else {
                                temp[i] = -1;
                                if (!appended) {
                                    appended = true;
                                    temp[i] = heldTile.id;
                                }
                            }
                        }
                        temp = sortAsc(temp);
                        if (!isSet(temp) && !isRun(temp)) {
                            commitHeld();
                            return;
                        }
                        // The old group id is kept so a refused move can restore it; sendMove gets
                        // the anchoring eaten tile's id.
                        pendingAction = heldTile.group;
                        heldTile.group = fixedTiles[r].group;
                        tiles[unitSlotCount] = heldTile;
                        if (heldSlot != unitSlotCount) {
                            sendMove(fixedTiles[r], fixedTiles[r].id);
                        }
                        return;
                    }
                }
                int emptySlot = -1;
                // 为空或属于固定组
                for (int i = 0; i < 10; i++) {
                    if (tiles[i].id == -1) {
                        emptySlot = i;
                        break;
                    }
                    if (isFixedGroup(tiles[i].group)) {
                        emptySlot = i;
                        break;
                    }
                }
                // Claimed groups stay at the right end: the tile lands only left of the first
                // empty or claimed-group slot, otherwise it returns to heldSlot.
                int limit = emptySlot;
                if (unitSlotCount < limit || limit == -1) {
                    tiles[unitSlotCount] = heldTile;
                    heldTile = new Card((byte) -1, true);
                    if (heldSlot != unitSlotCount) {
                        tiles[unitSlotCount].group = 0;
                        clearGroupIds();
                        rebuildGroups();
                    }
                } else {
                    commitHeld();
                }
            } else {
                // An eaten-group tile leaving its group stays held until onMoveResult places it.
                if (pendingRoot != -1) {
                    pendingAction = -1;
                    if (heldSlot != unitSlotCount) {
                        sendMove(heldTile, pendingRoot);
                    }
                }
            }
        } else {
            tiles[unitSlotCount] = heldTile;
            heldTile = new Card((byte) -1, true);
        }
    }

    /**
     * Asks the server to change a claimed group, given one of its tiles and, in slot, an eaten
     * tile's id; busy stays set until onMoveResult. With six tiles in the group, only the three
     * sorted ones on slot's side stay in the request and move after the other filled tiles, and
     * the other three become loose; otherwise every tile of the group is sent. Ids go out sorted.
     */
    private void sendMove(Card tile, int slot) {
        cancelDrag();
        busy = true;
        int[] ids = new int[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = -1;
        }
        int[] temp = new int[6];
        for (int i = 0; i < 6; i++) {
            temp[i] = -1;
        }
        int idx = 0;
        for (int i = 0; i < 10; i++) {
            if (tiles[i].group != tile.group) {
                continue;
            }
            temp[idx] = tiles[i].id;
            idx++;
        }
        // temp[5] is filled only when six tiles share the group.
        if (temp[5] != -1) {
            sortAsc(temp);
            int selIdx = 0;
            for (int i = 0; i < temp.length; i++) {
                if (temp[i] == slot) {
                    selIdx = i;
                }
            }
            int out = 0;
            // Example: sorted ids a b c d e f with slot equal to b keep a b c; with slot equal to
            // e they keep d e f.
            if (selIdx < 3) {
                for (int i = 0; i < temp.length; i++) {
                    if (i > 2) {
                        for (int ti = 0; ti < 10; ti++) {
                            if (temp[i] == tiles[ti].id) {
                                tiles[ti].group = 0;
                            }
                        }
                    } else {
                        ids[out] = temp[i];
                        out++;
                        for (int ti = 0; ti < 10; ti++) {
                            if (temp[i] == tiles[ti].id) {
                                Card t;
                                t = tiles[ti];
                                removeTile(ti);
                                tiles[freeSlot()] = t;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < temp.length; i++) {
                    if (i < 3) {
                        for (int ti = 0; ti < 10; ti++) {
                            if (temp[i] == tiles[ti].id) {
                                tiles[ti].group = 0;
                            }
                        }
                    } else {
                        ids[out] = temp[i];
                        out++;
                        for (int ti = 0; ti < 10; ti++) {
                            if (temp[i] == tiles[ti].id) {
                                Card t;
                                t = tiles[ti];
                                removeTile(ti);
                                tiles[freeSlot()] = t;
                            }
                        }
                    }
                }
            }
        } else {

            int pos = 0;
            for (int i = 0; i < 10; i++) {
                if (tiles[i].group == tile.group) {
                    ids[pos] = tiles[i].id;
                    pos++;
                }
            }
        }
        ids = sortAsc(ids);
        GameConnection.getInstance().sendChoice(ids, slot);
    }

    /**
     * Finishes a placeHeld move once the server answers: 0 accepts it, any other value rolls it
     * back.
     */
    public final void onMoveResult(byte result) {
        cancelDrag();
        busy = false;
        if (result == 0) {
            // Accepted detach: the tile lands at the cursor as loose, and a tile that moved
            // triggers a regroup.
            if (pendingAction == -1) {
                tiles[unitSlotCount] = heldTile;
                tiles[unitSlotCount].group = 0;
                heldTile = new Card((byte) -1, true);
                if (heldSlot != unitSlotCount) {
                    clearGroupIds();
                    rebuildGroups();
                }
                heldSlot = -1;
            } else if (pendingAction >= 0) {
                heldTile = new Card((byte) -1, true);
                if (heldSlot != unitSlotCount) {
                    clearGroupIds();
                    rebuildGroups();
                }
            }
        } else if (pendingAction == -1) {
            clearSlot(unitSlotCount);
            commitHeld();
        } else if (pendingAction >= 0) {
            clearSlot(unitSlotCount);
            commitHeld();
            tiles[heldSlot].group = (byte) pendingAction;
        }
        pendingAction = -2;
        updateLayoutTiles(false);
    }

    /**
     * Opens an empty slot at pos by shifting later tiles right; the tile in slot 9 is dropped.
     */
    private void insertTile(int pos) {
        for (int i = 9; i > pos; i--) {
            tiles[i] = tiles[i - 1];
        }
        clearSlot(pos);
    }

    /**
     * Closes slot pos by shifting later tiles left, empties slot 9 and clears the raised mark at
     * pos.
     */
    private void removeTile(int pos) {
        for (int i = pos; i < 9; i++) {
            tiles[i] = tiles[i + 1];
        }
        clearSlot(9);
        slotLocked[pos] = -1;
    }

    /**
     * The table is drawn first and the base screen's content on top.
     */
    public final void paint(Graphics graphics) {
        paintOverlay(graphics);
        super.paint(graphics);
    }

    /**
     * Draws seat figures, their overlays and badges, scaled by Layout.scale outside play.
     */
    public final void paintUnits(Graphics graphics) {
        int zoom = Layout.scale;
        // Zoom is forced to 1 while playing or paused.
        if (playing || paused) {
            zoom = 1;
        }
        for (int i = 0; i < BattleScreen.maxUnits; i++) {
            Unit unit = (Unit) BattleScreen.units.elementAt(i);
            if (unit.id == -1) {
                continue;
            }
            // While playing, the local player's figure is not drawn.
            if (unit.id != GameMidlet.player.id || !playing) {
                unit.drawAt(graphics, unit.x * zoom, ((Sprite) unit).y * zoom, false);
            }
            unit.drawOverlay(graphics, unit.x * zoom, ((Sprite) unit).y * zoom);
            BattleScreen.paintUnitBadge(graphics, unit.x * zoom, (((Sprite) unit).y - 50) * zoom - 10 * (zoom - 1), 3, unit);
        }
    }

    /**
     * Draws, in order, the figures, the remaining turn time above the top seat, names, lanes and
     * hands, the three tile animations, the cursor arrow and the star on the focused seat.
     */
    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);

        paintUnits(graphics);

        long remaining;
        // remaining is phase minus elapsed time, drawn only while positive.
        if (playing && !exiting && (remaining = phase - deadline) > 0L && BattleScreen.positions != null && BattleScreen.positions[0] != null) {
            Game.timerFont.drawString(graphics, (new StringBuffer()).append(remaining).toString(), Game.centerX, BattleScreen.positions[0].y + Layout.fontHeight + 10, 2);
        }

        if (playing) {
            paintPlayers(graphics);
            paintSlots(graphics);

            if (dropping) {
                droppingTile.x = dropPos.x;
                droppingTile.y = dropPos.y;
                if (Game.screenWidth > 176) {
                    droppingTile.drawSelection(graphics);
                } else
                    droppingTile.drawSmall(graphics, false);
            }

            if (sliding) {
                if (Game.screenWidth > 176) {
                    slidingTile.drawSelection(graphics);
                } else
                    slidingTile.drawSmall(graphics, false);
            }
            if (moving) {
                Card animTile = new Card((byte) pendingKind, true);
                animTile.x = movingPos.x;
                animTile.y = movingPos.y;
                if (Game.screenWidth > 176) {
                    animTile.drawSelection(graphics);
                } else
                    animTile.drawSmall(graphics, false);
            }
            // The indicator point moves down 2 px at frame 4 and back at frame 8; the arrow above
            // the cursor slot follows the raise offset and drops 10 px when a tile is lifted.
            if (unitSlotCount != -1 && !paused && !waiting) {
                if (animFrame == 4) {
                    indicatorPos.y += 2;
                }
                if (animFrame == 8) {
                    indicatorPos.y -= 2;
                    animFrame = 0;
                }
                animFrame++;
                int offset = 0;
                if (slotLocked[unitSlotCount] == 0) {
                    offset = 10 * (Game.layoutMode + 1);
                }
                if (heldTile.id != -1) {
                    offset = -10;
                }
                if (tiles[unitSlotCount] != null) {
                    MapScreen.getInstance().upIcon.drawFrame(0, boardLeft - slotWidth / 2 + unitSlotCount * tileWidth + MapScreen.getInstance().upIcon.frameWidth / 2, boardOrigin.y - slotHeight / 2 - 4 - offset, 0, 33, graphics);
                }
            }

            if (!waiting) {
                // The star marks focusCell's seat until the round ends.
                int seat = BattleScreen.findUnitIndex(focusCell);
                graphics.drawImage(BattleScreen.starImage, BattleScreen.positions[BattleScreen.slots[seat]].x, BattleScreen.positions[BattleScreen.slots[seat]].y - 8, 3);
            }
        }
        BattleScreen.paintUnitImages(graphics);
    }

    /**
     * Draws seat names; screens narrower than 160 px show only the current player's. That name
     * blinks, shown on 14 of every 20 frames, and stays steady once the round has ended.
     */
    private void paintPlayers(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            Unit entity = (Unit) BattleScreen.units.elementAt(i);
            if (entity.id == -1 || Game.screenWidth < 160 && entity.id != unitSlotIndex) {
                continue;
            }
            int selfIdx = BattleScreen.findUnitIndex(unitSlotIndex);
            if (i != selfIdx || (Game.frameCount % 20 > 5 && i == selfIdx || waiting)) {
                Game.nameFont.drawString(graphics, entity.levelName, BattleScreen.positions[BattleScreen.slots[i]].x, BattleScreen.positions[BattleScreen.slots[i]].y, BattleScreen.positions[BattleScreen.slots[i]].z);
            }
        }
    }

    /**
     * Draws every seat's discards, end-of-round hands, eaten tiles and melds, then the local hand
     * with the lifted tile. Seats 1 and 3 stack tiles vertically, and seats 0 and 2 lay them out
     * in rows, each centred on its lane or meld point.
     */
    private void paintSlots(Graphics graphics) {
        tempTile = new Card((byte) -1, true);
        // Row and lane spacing is maxTileWidth on screens up to 200 px or when it exceeds 12, and
        // 20 otherwise.
        int rowSpacing = maxTileWidth > 12 || Game.screenWidth <= 200 ? maxTileWidth : 20;
        int laneSpacing = maxTileWidth > 12 || Game.screenWidth <= 200 ? maxTileWidth : 20;
        if (!waiting) {
            for (int i = 0; i < 4; i++) {
                Unit unit = (Unit) BattleScreen.units.elementAt(i);
                if (unit == null || unit.id == -1) {
                    continue;
                }
                // last is the number of discards before the first null, 3 when all four are set;
                // it centres the lane.
                int last = 3;
                if (discards[i] != null) {
                    for (int l = 0; l < 4; l++) {
                        if (discards[i][l] == null) {
                            last = l;
                            break;
                        }
                    }
                }
                if (BattleScreen.slots[i] != 0 && BattleScreen.slots[i] != 2) {
                    for (int l = 0; l < 4 && discards[i][l] != null; l++) {
                        discards[i][l].x = lanePoints[BattleScreen.slots[i]].x;
                        // Vertical lanes step 2 * laneSpacing per tile and shift up by last *
                        // laneSpacing. Example: spacing 7 with two discards puts them at lane y -
                        // 14 and lane y.
                        discards[i][l].y = lanePoints[BattleScreen.slots[i]].y + (l * laneSpacing << 1) - (last * laneSpacing << 1) / 2;
                        if (Game.screenWidth > 176) {
                            discards[i][l].drawSelection(graphics);
                        } else
                            discards[i][l].drawSmall(graphics, true);
                    }
                    continue;
                }
                for (int l = 0; l < 4 && (discards[i] != null && discards[i][l] != null); l++) {
                    discards[i][l].x = lanePoints[BattleScreen.slots[i]].x + l * maxTileWidth - (last * maxTileWidth + (slotWidth - maxTileWidth)) / 2 + slotWidth / 2;
                    discards[i][l].y = lanePoints[BattleScreen.slots[i]].y;
                    if (BattleScreen.slots[i] == 2) {
                        if (Game.screenWidth > 176) {
                            if (l < 3 && discards[i][l + 1] != null) {
                                if (tileWidth > 13) {
                                    discards[i][l].drawSelection(graphics);
                                } else
                                    discards[i][l].drawSelection(graphics);

                            } else
                                discards[i][l].drawSelection(graphics);

                        } else
                            discards[i][l].drawSmall(graphics, false);
                    } else if (Game.screenWidth > 176) {
                        // The top seat's row runs right to left, centred with slotCounts instead
                        // of last.
                        discards[i][l].x = lanePoints[BattleScreen.slots[i]].x - l * maxTileWidth + (slotCounts[i] * maxTileWidth + (slotWidth - maxTileWidth)) / 2 - slotWidth / 2;
                        discards[i][l].drawSelection(graphics);
                    } else
                        discards[i][l].drawSmall(graphics, false);
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            Unit unit = (Unit) BattleScreen.units.elementAt(i);
            if (unit != null && unit.id != -1) {
                if (BattleScreen.slots[i] == 1 || BattleScreen.slots[i] == 3) {
                    // End-of-round hands are drawn for seats 1, 3 and 0; seat 2 keeps its hand
                    // row.
                    for (int l = 0; l < 11 && revealedHands[i][l] != -1; l++) {
                        tempTile = new Card((byte) revealedHands[i][l], true);
                        tempTile.x = lanePoints[BattleScreen.slots[i]].x;
                        tempTile.y = lanePoints[BattleScreen.slots[i]].y + l * (rowSpacing << 1) - revealedCounts[i] * (rowSpacing << 1) / 2;
                        if (Game.screenWidth > 176) {
                            tempTile.drawSelection(graphics);
                        } else
                            tempTile.drawSmall(graphics, true);
                    }
                }
                if (BattleScreen.slots[i] == 0) {
                    for (int l = 0; l < 11 && revealedHands[i][l] != -1; l++) {
                        tempTile = new Card((byte) revealedHands[i][l], true);
                        tempTile.x = lanePoints[BattleScreen.slots[i]].x - l * maxTileWidth + (revealedCounts[i] * maxTileWidth + (slotWidth - maxTileWidth)) / 2 - slotWidth / 2;
                        tempTile.y = lanePoints[BattleScreen.slots[i]].y;
                        if (Game.screenWidth > 176) {
                            tempTile.drawSelection(graphics);
                        } else {
                            tempTile.x = lanePoints[BattleScreen.slots[i]].x + l * maxTileWidth - (revealedCounts[i] * maxTileWidth + (slotWidth - maxTileWidth)) / 2 + slotWidth / 2;
                            tempTile.drawSmall(graphics, false);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            Unit unit = (Unit) BattleScreen.units.elementAt(i);
            if (unit != null && unit.id != -1) {
                if (BattleScreen.slots[i] == 1) {
                    // Eaten tiles carry group 1, so their bar uses that group's colour.
                    for (int l = 0; l < 3 && eatenCards[i][l] != -1; l++) {
                        Card animTile = new Card((byte) eatenCards[i][l], true);
                        animTile.x = targetPoints[BattleScreen.slots[i]].x;
                        animTile.y = targetPoints[BattleScreen.slots[i]].y + l * (rowSpacing << 1) - eatenCounts[i] * (rowSpacing << 1) / 2;
                        animTile.group = 1;
                        if (Game.screenWidth > 176) {
                            animTile.drawSelection(graphics);
                        } else
                            animTile.drawSmall(graphics, true);
                        paintBar(1, animTile.x, animTile.y, graphics);
                    }
                } else if (BattleScreen.slots[i] == 0) {
                    for (int l = 0; l < 3 && eatenCards[i][l] != -1; l++) {
                        Card animTile = new Card((byte) eatenCards[i][l], true);
                        animTile.y = targetPoints[BattleScreen.slots[i]].y;
                        animTile.x = targetPoints[BattleScreen.slots[i]].x - l * maxTileWidth + (eatenCounts[i] * maxTileWidth + (slotWidth - maxTileWidth)) / 2 - slotWidth / 2;
                        animTile.group = 1;
                        if (Game.screenWidth > 176) {
                            animTile.drawSelection(graphics);
                        } else
                            animTile.drawSmall(graphics, false);
                        paintBar(1, animTile.x, animTile.y, graphics);
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            if (BattleScreen.slots[i] == 1) {
                // Melds are drawn only when the row's first cell is set; -1 cells are skipped but
                // still take a position, leaving a gap between melds.
                for (int l = 0; l < 12 && melds[i][0] != -1; l++) {
                    if (melds[i][l] != -1) {
                        tempTile = new Card((byte) melds[i][l], true);
                        tempTile.x = targetPoints[BattleScreen.slots[i]].x;
                        tempTile.y = targetPoints[BattleScreen.slots[i]].y + l * (rowSpacing << 1) - meldCounts[i] * (rowSpacing << 1) / 2;
                        if (Game.screenWidth > 176) {
                            tempTile.drawSelection(graphics);
                        } else {
                            tempTile.drawSmall(graphics, true);
                        }
                    }
                }
            } else if (BattleScreen.slots[i] == 0) {
                if (melds[i][0] == -1) {
                    continue;
                }
                for (int l = 0; l < 12; l++) {
                    if (melds[i][l] == -1) {
                        continue;
                    }
                    tempTile = new Card((byte) melds[i][l], true);
                    tempTile.x = targetPoints[BattleScreen.slots[i]].x - l * maxTileWidth + (meldCounts[i] * maxTileWidth + (slotWidth - maxTileWidth)) / 2 - slotWidth / 2;
                    tempTile.y = targetPoints[BattleScreen.slots[i]].y;
                    if (Game.screenWidth > 176) {
                        tempTile.drawSelection(graphics);
                    } else {
                        tempTile.drawSmall(graphics, false);
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            Unit unit = (Unit) BattleScreen.units.elementAt(i);
            if (unit != null && unit.id != -1 && BattleScreen.slots[i] == 3) {
                for (int l = 0; l < 3 && eatenCards[i][l] != -1; l++) {
                    Card animTile = new Card((byte) eatenCards[i][l], true);
                    animTile.group = 1;
                    animTile.x = targetPoints[BattleScreen.slots[i]].x;
                    animTile.y = targetPoints[BattleScreen.slots[i]].y + l * (rowSpacing << 1) - eatenCounts[i] * (rowSpacing << 1) / 2;
                    if (Game.screenWidth > 176) {
                        animTile.drawSelection(graphics);
                    } else
                        animTile.drawSmall(graphics, true);
                    paintBar(1, animTile.x, animTile.y, graphics);
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            Unit unit = (Unit) BattleScreen.units.elementAt(i);
            if (unit != null && unit.id != -1 && BattleScreen.slots[i] == 3) {
                for (int l = 0; l < 12 && melds[i][0] != -1; l++) {
                    if (melds[i][l] != -1) {
                        tempTile = new Card((byte) melds[i][l], true);

                        tempTile.y = targetPoints[BattleScreen.slots[i]].y + l * (rowSpacing << 1) - meldCounts[i] * (rowSpacing << 1) / 2;
                        tempTile.x = targetPoints[BattleScreen.slots[i]].x;
                        if (Game.screenWidth > 176) {
                            tempTile.drawSelection(graphics);
                        } else {
                            tempTile.drawSmall(graphics, true);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            if (BattleScreen.slots[i] == 2) {
                for (int l = 0; l < 12 && melds[i][0] != -1; l++) {
                    if (melds[i][l] != -1) {
                        tempTile = new Card((byte) melds[i][l], true);
                        tempTile.x = targetPoints[BattleScreen.slots[i]].x + l * maxTileWidth - (meldCounts[i] * maxTileWidth + (slotWidth - maxTileWidth)) / 2 + slotWidth / 2;
                        tempTile.y = targetPoints[BattleScreen.slots[i]].y;
                        if (Game.screenWidth > 176) {
                            if (l < 11 && melds[i][l + 1] != -1) {
                                if (tileWidth > 13) {
                                    tempTile.drawSelection(graphics);
                                } else
                                    tempTile.drawSelection(graphics);

                            } else
                                tempTile.drawSelection(graphics);

                        } else {
                            tempTile.drawSmall(graphics, false);
                        }
                    }
                }
            }
        }

        // The local hand: a tile with a filled right neighbour that is not the cursor is drawn
        // with drawShadow or drawPartial, others in full; a still-hidden tile is drawn as a Card
        // with id -1 at its position.
        for (int i = 0; i < 10; i++) {
            int offset = 0;
            if (tiles[i] != null && tiles[i].id != -1) {
                if (slotLocked[i] == 0) {
                    offset = 5;
                }
                drawTile = new Card((byte) -1, true);
                drawTile.x = tiles[i].x;
                drawTile.y = tiles[i].y;
                if (!tiles[i].hidden) {
                    drawTile = tiles[i];
                }
                if (Game.screenWidth > 176) {
                    if (offset == 0 && i < 9 && tiles[i + 1].id != -1 && i != unitSlotCount) {
                        // drawShadow is used when tiles are over 14 px apart or the neighbour is
                        // still moving.
                        if (tileWidth > 14 || tiles[i + 1].x != tiles[i + 1].targetX) {
                            drawTile.drawShadow(graphics);

                        } else
                            drawTile.drawPartial(graphics);
                        if (tiles[i].group != 0) {
                            paintBar(tiles[i].group, tiles[i].x, tiles[i].y, graphics);
                        }
                    } else {
                        drawTile.drawSelection(graphics);
                        if (tiles[i].group != 0) {
                            paintBar(tiles[i].group, tiles[i].x, tiles[i].y, graphics);
                        }
                    }

                } else {
                    drawTile.drawSmall(graphics, false);
                    if (tiles[i].group != 0) {
                        paintBar(tiles[i].group, tiles[i].x, tiles[i].y, graphics);
                    }
                }
            }
            // The lifted tile is drawn over the cursor slot, 5 px up while dragging and 10 px down
            // otherwise, with blinking side arrows at scale 1.
            if (i == unitSlotCount) {
                if (heldTile.id != -1) {
                    heldTile.x = boardLeft + unitSlotCount * tileWidth;
                    heldTile.y = boardOrigin.y + (dragging ? -5 : 10);
                    if (Game.screenWidth > 176) {
                        if (unitSlotCount < 9) {
                            if (tiles[unitSlotCount + 1].id != -1 && !Game.touchMode) {
                                heldTile.drawPartial(graphics);
                            } else
                                heldTile.drawSelection(graphics);

                        } else
                            heldTile.drawSelection(graphics);

                    } else
                        heldTile.drawSmall(graphics, false);
                    if (Game.frameCount % 10 > 6 && Layout.scale == 1) {
                        MenuPanel.sideArrow.drawFrameAt(0, heldTile.x - 40, heldTile.y - 30, 0, graphics);
                        MenuPanel.sideArrow.drawFrameAt(0, heldTile.x - 10, heldTile.y - 30, 3, graphics);
                    }
                }
            }
        }

    }

    /**
     * Draws a 7 by 2 px bar on a tile for its group id; ids 1 and 4, 2 and 5, and 3 and 6 share a
     * colour, and any other id gets colour 0.
     */
    private void paintBar(int unitIndex, int x, int y, Graphics g) {
        int barColor = 0;
        switch (unitIndex) {
            default:
                break;
            case 1:
            case 4:
                barColor = colorA;
                break;
            case 2:
            case 5:
                barColor = colorB;
                break;
            case 3:
            case 6:
                barColor = colorC;
                break;
        }
        g.setColor(barColor);
        g.fillRect(x - slotWidth / 2 + 2, y - slotHeight / 2 + 22, 7, 2);
    }

    /**
     * Assigns automatic groups from the left: each window of three neighbouring loose tiles that
     * forms a run or set gets the next id from 4 up, and the scan jumps past it. It stops at the
     * first claimed-group tile or at any already grouped tile inside a window; empty slots have id
     * -1 and fail the check. Example: loose 0, 4, 8 in slots 0 to 2 are ranks 0 to 2 of suit 0 and
     * become group 4.
     */
    private void rebuildGroups() {
        nextMerge = 3;
        scan:
        for (int i = 0; i < 8; i++) {
            if (isFixedGroup(tiles[i].group)) {
                break;
            }
            int[] temp = new int[6];
            for (int k = 0; k < 6; k++) {
                temp[k] = -1;
            }
            for (int k = 0; k < 3; k++) {
                if (tiles[i + k].group != 0) {
                    break scan;
                }
                temp[k] = tiles[i + k].id;
            }
            if (isRun(temp) || isSet(temp)) {
                nextMerge++;
                for (int r = 0; r < 3; r++) {
                    tiles[i + r].group = (byte) nextMerge;
                }
                i += 2;
            }
        }

        // Tiles still loose may then join a neighbouring group.
        for (int i = 0; i < 10; i++) {
            if (!isFixedGroup(tiles[i].group) && tiles[i].group == 0 && tiles[i].id != -1) {
                connectIsolatedTile(i);
            }
        }
        // When claimed groups plus the groups made here reach 3, lay down is offered.
        if (roundNo + (nextMerge - 3) == 3) {
            rightCommand = layDownCommand;
        }
    }

    // 把单张牌并入左右相邻、能组成顺子或刻子且分值更高的组
    private void connectIsolatedTile(int index) {
        // A side's score is the sum of rank + 1 over its group's tiles, kept only if that group
        // plus this tile sorts into a run or set. The right side is scored only when its group
        // differs from the left's, and a tie goes left. Example: left group 8, 12, 16 scores 3 + 4
        // + 5 = 12, and tile 20 extends the run.
        if (tiles[index].group == 0 && tiles[index].id != -1) {
            int leftScore = 0;
            int rightScore = 0;
            if (index > 0 && tiles[index - 1].group != 0 && tiles[index - 1].id != -1) {
                int[] temp = new int[10];
                for (int k = 0; k < 10; k++) {
                    if (tiles[k].group == tiles[index - 1].group) {
                        temp[k] = tiles[k].id;
                        leftScore += temp[k] / 4 + 1;
                    } else {
                        temp[k] = -1;
                    }
                }
                int[] sorted = sortAsc(temp);
                // Sorting moves -1 entries to the end, so index 9 is free for the tile unless all
                // ten slots share the group.
                sorted[9] = tiles[index].id;
                int[] candidate = sortAsc(sorted);
                if (!isRun(candidate) && !isSet(candidate)) {
                    leftScore = 0;
                }
            }
            if (index < 9 && (index == 0 || index != 0 && tiles[index + 1].group != tiles[index - 1].group)
                    && tiles[index + 1].group != 0 && tiles[index + 1].id != -1) {
                int[] temp = new int[10];
                for (int k = 0; k < 10; k++) {
                    if (tiles[k].group == tiles[index + 1].group) {
                        temp[k] = tiles[k].id;
                        rightScore += temp[k] / 4 + 1;
                    } else {
                        temp[k] = -1;
                    }
                }
                int[] sorted = sortAsc(temp);
                sorted[9] = tiles[index].id;
                int[] candidate = sortAsc(sorted);
                if (!isRun(candidate) && !isSet(candidate)) {
                    rightScore = 0;
                }
            }
            if (leftScore < rightScore) {
                tiles[index].group = tiles[index + 1].group;
            } else if (leftScore > 0) {
                tiles[index].group = tiles[index - 1].group;
            }
        }
    }

    /**
     * Resets automatic group ids to 0 from the left, stopping at the first claimed-group tile,
     * since claimed groups sit at the right end. nextMerge drops each time the id changes between
     * grouped tiles, so it falls back by the number of groups cleared.
     */
    private void clearGroupIds() {
        byte current = 0;
        for (int i = 0; i < 10; i++) {
            if (isFixedGroup(tiles[i].group)) {
                break;
            }
            if (tiles[i].group != 0 && current != tiles[i].group) {
                current = tiles[i].group;
                nextMerge--;
            }
            tiles[i].group = 0;
        }

    }

    /**
     * True if gid belongs to an eaten tile; entries fill in order, so the scan stops at the first
     * empty one, and gid 0 is never matched.
     */
    private boolean isFixedGroup(int gid) {
        for (int i = 0; i < 3; i++) {
            if (fixedTiles[i].group == 0) {
                return false;
            }
            if (fixedTiles[i].group == gid) {
                return true;
            }
        }

        return false;
    }

    /**
     * layoutHandRow must run before resetHand, which copies boardOrigin into movingPos.
     * Dealt tiles start hidden at screen centre, and update reveals each one once its animation
     * returns -1.
     */
    public final void enter(byte phaseValue, Vector sourceTiles, int playerIndex, int focus) {
        super.refreshSlots(playerIndex, phaseValue);
        layoutHandRow();
        resetHand();
        now = Game.currentTime();
        unitSlotIndex = playerIndex;
        focusSide = unitSlotIndex;
        phase = phaseValue;
        focusCell = focus;
        playing = true;
        int count = sourceTiles.size();
        for (int i = 0; i < count; i++) {
            Card src = (Card) sourceTiles.elementAt(i);
            tiles[i] = new Card(src.id, true);
            tiles[i].x = Game.centerX;
            tiles[i].y = Game.centerY;
            tiles[i].hidden = true;
        }
        // Tiles are sorted by id before grouping, so groups form from neighbouring ids.
        sortTiles(tiles);
        rebuildGroups();
        // Soft keys are cleared when another player starts.
        if (unitSlotIndex != GameMidlet.player.id) {
            clearCommands();
        }
        BattleScreen.layoutUnits();
        updateLayoutTiles(false);
    }

    /**
     * Sends the id of the only raised tile through sendValue, as the timer does for an expired
     * discard turn, after any lifted tile is put back. It refuses when none or more than one is
     * raised, or when canDetach refuses the tile.
     */
    public final void onHide() {
        cancelDrag();
        super.onHide();
        commitHeld();
        int count = 0;
        int selected = -1;
        for (int i = 0; i < 10; i++) {
            if (slotLocked[i] == 0) {
                count++;
                selected = i;
            }
        }
        if (count > 1) {
            Game.showMessage(Strings.onlyOneCard);
            return;
        }
        if (selected == -1) {
            Game.showMessage(Strings.notSelectCard);
            return;
        }
        if (tiles[selected].group == 0 || canDetach(selected)) {
            clearCommands();
            BattleScreen.resetCommand();
            GameConnection.getInstance().sendValue(tiles[selected].id);
        } else {
            Game.showMessage(Strings.breakPhomWarning);
        }
    }

    /**
     * Starts a discard's flight to targetIdx's lane and makes sourceIdx the current player.
     * tileValue -1 means the server refused, and the local player is offered discard again.
     */
    public final void placeTile(int sourceIdx, int targetIdx, int tileValue, byte plotSlot) {
        if (tileValue == -1) {
            showFireCommand();
            Game.showMessage(Strings.claimRejected);
            return;
        }
        if (sourceIdx == GameMidlet.player.id) {
            cancelDrag();
        }
        clearCommands();
        now = Game.currentTime();
        int targetSlot = BattleScreen.findUnitIndex(targetIdx);
        if (targetSlot == -1) {
            return;
        }
        // The flight starts at the target seat, or at the cursor slot when the target is the local
        // player, and update carries it to the lane.
        movingPos.x = BattleScreen.positions[BattleScreen.slots[targetSlot]].x;
        if (targetIdx == GameMidlet.player.id) {
            movingPos.x = boardOrigin.x + unitSlotCount * tileWidth;
        }
        if (sourceIdx == GameMidlet.player.id) {
            // If the local player becomes current and their lane still has an empty entry, eat and
            // draw are offered; the hand is regrouped either way.
            if (indexOfEmpty(discards[BattleScreen.selfIndex]) != -1 && indexOfEmpty(discards[BattleScreen.selfIndex]) <= 3) {
                showEatDrawCommands();
            }
            clearGroupIds();
            rebuildGroups();
        }
        movingPos.y = BattleScreen.positions[BattleScreen.slots[targetSlot]].y;
        pendingKind = tileValue;
        unitSlotIndex = sourceIdx;
        focusSide = targetIdx;
        // laneCounts takes the server's index, where update stores the landed tile.
        laneCounts[targetSlot] = plotSlot;
        moving = true;
        slotCounts[targetSlot]++;
    }

    /**
     * The eat and draw commands appear only when the turn passes to the local player from someone
     * else.
     */
    public final void onTurn(int sourceIndex, int focus) {
        int selected = BattleScreen.findUnitIndex(sourceIndex);
        if (selected == -1) {
            return;
        }
        focusCell = focus;
        if (sourceIndex == GameMidlet.player.id && unitSlotIndex != sourceIndex) {
            showEatDrawCommands();
            updateLayoutTiles(false);
        }
        unitSlotIndex = sourceIndex;
        // The turn timer restarts.
        now = Game.currentTime();
    }

    private void clearDrops() {
        for (int i = 0; i < slotLocked.length; i++) {
            slotLocked[i] = -1;
        }
    }

    /**
     * Records a meld for playerId's seat. For the local player the melded tiles leave the hand,
     * the rest is re-sorted and discard is offered; a finished flag ends the round.
     */
    public final void onMeldResult(boolean success, int[] ids, boolean finished, int playerId) {
        int seat = BattleScreen.findUnitIndex(playerId);
        if (!success) {
            Game.showMessage(Strings.invalidMeld);
            return;
        }
        if (playerId == GameMidlet.player.id) {
            cancelDrag();
        }
        clearDrops();
        this.hasHint = finished;
        // start becomes the first -1 cell whose left neighbour is also -1, or 0 on an empty row,
        // so one -1 separates melds. Example: a b c followed by -1 cells gives start 4.
        int start = 1;
        for (int i = 0; i < melds[seat].length; i++) {
            if (melds[seat][i] == -1) {
                if (start == 1) {
                    start = i;
                    break;
                }
                start = 1;
            } else {
                start = 0;
            }
        }
        for (int i = start; i < ids.length; i++) {
            if (ids[i - start] != -1) {
                melds[seat][i] = ids[i - start];
            }
        }
        if (GameMidlet.player.id == playerId) {
            this.ready = true;
            for (int i = 0; i < 10; i++) {
                for (int k = 0; k < ids.length; k++) {
                    if (tiles[i].id == ids[k]) {
                        clearSlot(i);
                        break;
                    }
                }
            }
            showFireCommand();
            tiles = sortTiles(tiles);
            if (tiles[unitSlotCount].id == -1) {
                unitSlotCount = freeSlot() - 1;
            }
            updateLayoutTiles(false);
        }
        if (this.hasHint) {
            waiting = true;
            showSkipCommand();
        }
        // meldCounts is the number of filled cells in the seat's meld row and drives centring in
        // paintSlots.
        meldCounts[seat] = 0;
        for (int i = 0; i < melds[seat].length; i++) {
            if (melds[seat][i] != -1) {
                meldCounts[seat]++;
            }
        }
    }

    public final void onGameOver(int[] scores, int[][] hands) {
        cancelDrag();
        // The lowest non-negative score below 1000 wins. Example: scores 5, -1, 3, 8 make seat 2
        // the winner.
        int best = 1000;
        for (int i = 0; i < 4; i++) {
            if (scores[i] >= 0 && scores[i] < best) {
                best = scores[i];
                activeSide = i;
            }
            topRow[i] = scores[i];
        }
        // revealedHands takes the hands array itself. revealedCounts holds each hand's tile count
        // (first -1 index, or -1 if full).
        this.revealedHands = hands;
        for (int i = 0; i < 4; i++) {
            revealedCounts[i] = (byte) indexOfEmpty(hands[i]);
        }
        waiting = true;
        showSkipCommand();
        // Each seat with a score shows a draw, winner or lose bubble and is made visible.
        for (int i = 0; i < 4; i++) {
            Unit unit = (Unit) BattleScreen.units.elementAt(i);
            if (unit != null && unit.id != -1 && topRow[i] != -1) {
                if (topRow[i] == -2) {
                    BattleScreen.showBubble(Strings.draw, 100, unit.id);
                } else if (i == activeSide) {
                    BattleScreen.showBubble(Strings.winner, 100, unit.id);
                } else {
                    BattleScreen.showBubble(Strings.lose, 100, unit.id);
                }
                unit.isHidden = false;
            }
        }
        GameMidlet.player.isHidden = false;
        updateLayoutTiles(false);
    }

    /**
     * Ends the round with the local seat as winner; the bubble is skipped while paused.
     */
    public final void onRoundWon() {
        waiting = true;
        showSkipCommand();
        if (!paused) {
            activeSide = BattleScreen.selfIndex;
            BattleScreen.showBubble(Strings.winner, 100, ((Unit) BattleScreen.units.elementAt(activeSide)).id);
        }
        playing = true;
    }

    /**
     * Ends the round with winner as activeSide and shows bubbles for it and for focusSide.
     */
    public final void onDiscardWin(int winner) {
        waiting = true;
        showSkipCommand();
        activeSide = winner;
        hasHint = true;
        BattleScreen.findUnitIndex(focusSide);
        BattleScreen.showBubble(Strings.uLetter, 100, activeSide);
        BattleScreen.showBubble(Strings.denU, 100, focusSide);
    }

    // 检查把第 index 张牌移出所在组后，剩下的牌是否仍然成组
    private boolean canDetach(int index) {
        int fixedIdx = -1;
        for (int i = 0; i < 3; i++) {
            if (fixedTiles[i].group != 0 && fixedTiles[i].group == tiles[index].group) {
                fixedIdx = i;
                break;
            }
        }
        // A tile of an automatic group can always leave; if the other unraised members no longer
        // form a run or set, the whole group is dissolved first.
        if (fixedIdx == -1) {
            if (tiles[index].group != 0) {
                int[] temp = new int[10];
                for (int i = 0; i < 10; i++) {
                    if (tiles[i].group == tiles[index].group && slotLocked[i] == -1 && i != index) {
                        temp[i] = tiles[i].id;
                    } else {
                        temp[i] = -1;
                    }
                }
                int[] sorted = sortAsc(temp);
                if (!isRun(sorted) && !isSet(sorted)) {
                    for (int i = 0; i < 10; i++) {
                        if (i != index && tiles[i].group == tiles[index].group) {
                            tiles[i].group = 0;
                        }
                    }
                    tiles[index].group = 0;
                    return true;
                }
                return true;
            }
            return true;
        }
        // For a claimed group, the other unraised members are sorted and a chain is measured from
        // the smallest, each step being the same rank or the next rank in the same suit; chainEnd
        // is its last index.
        int[] temp = new int[10];
        for (int i = 0; i < 10; i++) {
            if (tiles[i].group == fixedTiles[fixedIdx].group && slotLocked[i] == -1 && i != index) {
                temp[i] = tiles[i].id;
            } else {
                temp[i] = -1;
            }
        }
        int[] sorted = sortAsc(temp);
        int rootPos = -1;
        int chainEnd = 0;
        for (int i = 0; i < 10; i++) {
            if (sorted[i] == fixedTiles[fixedIdx].id) {
                rootPos = i;
            }
        }
        for (int i = 0; i < 9 && (sorted[i + 1] != -1 && (sorted[i + 1] / 4 == sorted[i] / 4
                || sorted[i + 1] / 4 - sorted[i] / 4 == 1 && sorted[i] % 4 == sorted[i + 1] % 4)); i++) {
            chainEnd = i + 1;
        }
        // With a chain of three or more, the eaten tile must lie inside it, and tiles past the
        // chain become loose. Example: others 12, 16, 20 with eaten 20 give chainEnd 2 and rootPos
        // 2, so the tile may leave.
        if (rootPos > chainEnd && chainEnd > 1) {
            return false;
        }
        if (chainEnd > 1) {
            for (int i = chainEnd + 1; i < 10; i++) {
                for (int k = 0; k < 10; k++) {
                    if (sorted[i] == tiles[k].id) {
                        tiles[k].group = 0;
                    }
                }
            }
            return true;
        }
        // Otherwise the one or two leading tiles split off, the rest must still be a run or set,
        // and the split-off tiles become loose.
        int[] head = new int[3];
        for (int i = 0; i < 3; i++) {
            head[i] = -1;
        }
        for (int i = 0; i <= chainEnd; i++) {
            head[i] = sorted[i];
            sorted[i] = -1;
        }
        int[] rest = sortAsc(sorted);
        if (!isRun(rest) && !isSet(rest)) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < 10; k++) {
                if (head[i] == tiles[k].id) {
                    tiles[k].group = 0;
                }
            }
        }
        return true;
    }

    /**
     * Applies the result of an eat by the current player. On success the eaten tile slides from
     * focusSide's seat, the lanes take the server's plotSlot, and the seat's eaten row grows; for
     * the local player the raised tiles and the eaten tile become a new claimed group at the end
     * of the hand.
     */
    public final void onClaimResult(boolean success, int count, int nextFocus, byte plotSlot) {
        int seat = BattleScreen.findUnitIndex(this.unitSlotIndex);
        if (seat == -1) {
            return;
        }
        if (this.unitSlotIndex == GameMidlet.player.id) {
            cancelDrag();
        }
        if (success) {
            sliding = true;
            slidingTile = new Card((byte) pendingKind, true);
            int fromSeat = BattleScreen.findUnitIndex(focusSide);
            slidingTile.x = BattleScreen.positions[BattleScreen.slots[fromSeat]].x;
            slidingTile.y = BattleScreen.positions[BattleScreen.slots[fromSeat]].y;
            int targetSeat;
            if ((targetSeat = BattleScreen.findUnitIndex(focusSide)) != -1) {
                int focusSeat = BattleScreen.findUnitIndex(this.focusCell);
                if (targetSeat != focusSeat) {
                    // When the lane owner differs from the focused seat, the tile is copied across
                    // before the focused seat's entry is cleared.
                    discards[targetSeat][laneCounts[targetSeat]] = discards[focusSeat][laneCounts[focusSeat]];
                }
                discards[focusSeat][laneCounts[focusSeat]] = null;
                this.focusCell = nextFocus;
                laneCounts[focusSeat] = plotSlot;
                slotCounts[seat] = laneCounts[seat];
                slotCounts[focusSeat] = laneCounts[focusSeat];
            }
            eatenCounts[seat]++;
            if (this.unitSlotIndex == GameMidlet.player.id) {
                // roundNo becomes this claimed group's id.
                roundNo++;
                if (indexOfEmpty(discards[BattleScreen.selfIndex]) == 3) {
                    showLayDownCommand();
                } else {
                    showFireCommand();
                }
                // Each raised tile is copied to the first free slot, then removed from k, which
                // moves it after the other filled tiles. Example: A B C _ with k = 0 becomes A B C
                // A, then B C A _.
                for (int i = count - 1; i >= 0; i--) {
                    for (int k = 0; k < 10; k++) {
                        if (tiles[k].id == selectedIds[i]) {
                            tiles[k].group = (byte) roundNo;
                            tiles[freeSlot()] = tiles[k];
                            removeTile(k);
                        }
                    }
                }
                int free = freeSlot();
                tiles[free] = new Card((byte) pendingKind, true);
                tiles[free].group = (byte) roundNo;
                // The eaten tile takes the first empty claimed entry.
                for (int i = 0; i < 3; i++) {
                    if (fixedTiles[i].id == -1) {
                        // The same Card object is shared, so later group changes show in both
                        // arrays.
                        fixedTiles[i] = tiles[free];
                        break;
                    }
                }
                clearGroupIds();
                rebuildGroups();
            }
            // The eaten id goes into the seat's first unused eaten entry.
            eatenCards[seat][indexOfEmpty(eatenCards[seat])] = pendingKind;
            clearDrops();
        } else if (this.unitSlotIndex == GameMidlet.player.id) {
            Game.showMessage(Strings.invalidMeld);
            showEatDrawCommands();
        }
        if (GameMidlet.player.id == this.unitSlotIndex || GameMidlet.player.id == focusSide) {
            updateLayoutTiles(false);
        }
    }

    /**
     * Settles any drag or lifted tile and clears the soft keys, then sends a draw request:
     * beginPacket starts packet type 63, and flush sends it with nothing else written.
     */
    private void requestDraw() {
        cancelDrag();
        commitHeld();
        clearCommands();
        BattleScreen.resetCommand();
        GameConnection connection = GameConnection.getInstance();
        try {
            connection.beginPacket((byte) 63);
        } catch (Exception e) {
        }
        connection.flush();
    }

    /**
     * The drawn tile lands in the first empty slot, or just before the first claimed-group tile.
     * In that case the shift moves that tile and everything after it right, keeping claimed groups
     * at the right end. Until the drop lands, the chosen slot and the next hold the same Card.
     */
    public final void onTileDrawn(int tileId) {
        cancelDrag();
        int slot = -1;
        for (int i = 0; i < 10; i++) {
            if (tiles[i].id == -1) {
                slot = i;
                break;
            }
            if (isFixedGroup(tiles[i].group)) {
                for (int k = 9; k > i; k--) {
                    tiles[k] = tiles[k - 1];
                }
                slot = i;
                break;
            }
        }
        dropSlot = slot;
        dropping = true;
        droppingTile = new Card((byte) tileId, true);
    }

    /**
     * Handles a tile added to the current player's melds. When flag is set, the local player's
     * copy of tier leaves the hand (the search stops at the first empty slot), and tier is
     * inserted at the end of a meld it fits by shifting the rest of the row right.
     */
    public final void onRemoteSelect(boolean flag, byte tier) {
        int playerIdx = BattleScreen.findUnitIndex(unitSlotIndex);
        if (playerIdx == -1) {
            return;
        }
        if (unitSlotIndex == GameMidlet.player.id) {
            cancelDrag();
        }
        if (flag) {
            if (GameMidlet.player.id == unitSlotIndex) {
                int i = 0;
                do {
                    if (i >= 10 || tiles[i].id == -1) {
                        break;
                    }
                    if (tier == tiles[i].id) {
                        clearSlot(i);
                        break;
                    }
                    i++;
                } while (true);
                updateLayoutTiles(false);
            }
            int pos = 0;
            int[] temp = new int[6];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = -1;
            }
            // temp collects one meld at a time, ended by a -1 cell; tier goes in entry 5 and the
            // sorted six are checked.
            for (int i = 0; i < melds[playerIdx].length; i++) {
                if (melds[playerIdx][i] == -1) {
                    pos = 0;
                    temp[5] = tier;
                    temp = sortAsc(temp);
                    if (isRun(temp) || isSet(temp)) {
                        for (int k = 11; k > i; k--) {
                            if (k - 1 >= 0) {
                                melds[playerIdx][k] = melds[playerIdx][k - 1];
                            }
                        }
                        melds[playerIdx][i] = tier;
                    }
                    for (int k = 0; k < temp.length; k++) {
                        temp[k] = -1;
                    }
                    continue;
                }
                temp[pos] = melds[playerIdx][i];
                pos++;
            }

        }
    }

    /**
     * Returns the first empty slot, or -1 when there is none; while a tile is held, the cursor
     * slot is the tile's gap and does not count.
     */
    private int freeSlot() {
        for (int i = 0; i < 10; i++) {
            if ((heldTile.id == -1 || i != unitSlotCount) && tiles[i].id == -1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Index of the first null entry, or -1 if there is none.
     */
    private static int indexOfEmpty(Card[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first -1 entry, or -1 if there is none.
     */
    private static int indexOfEmpty(int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the base start, then shows the local figure and clears cooldown.
     */
    public final void start(byte availableUnits, byte cellCount, int heroSlotIndex, int focus, Vector tiles) {
        super.start(availableUnits, cellCount, heroSlotIndex, focus, tiles);
        GameMidlet.player.isHidden = false;
        cooldown = 0;
    }

    /**
     * Sorts ids ascending in place, moves -1 entries to the end and returns the same array.
     * Example: -1, 5, 3 becomes 3, 5, -1.
     */
    private static int[] sortAsc(int[] arr) {
        for (int i = 0; i < arr.length - 1; i++) {
            for (int j = i + 1; j < arr.length; j++) {
                if (arr[j] != -1) {
                    int gid = arr[i];
                    if (gid > arr[j] || gid == -1) {
                        arr[i] = arr[j];
                        arr[j] = gid;
                    }
                }
            }
        }
        return arr;
    }

    /**
     * Same ordering as sortAsc applied to Cards by id, so empty cards end up last.
     */
    private static Card[] sortTiles(Card[] items) {
        for (int i = 0; i < items.length - 1; i++) {
            for (int j = i + 1; j < items.length; j++) {
                if (items[j].id != -1) {
                    Card kind = items[i];
                    if (kind.id > items[j].id || kind.id == -1) {
                        items[i] = items[j];
                        items[j] = kind;
                    }
                }
            }
        }
        return items;
    }

    /**
     * Card ids encode rank as id / 4 and suit as id % 4. A run needs at least three filled entries
     * with distinct ids, ranks rising by exactly one, and one suit, for example 4, 8, 12. The
     * first -1 after sorting ends the check, so fewer than three filled entries is never a run.
     * The caller's array is sorted in place.
     */
    private boolean isRun(int[] source) {
        int[] candidate = source;
        candidate = sortAsc(source);
        int matchLength = 0;
        for (int i = 0; i < candidate.length - 1 && candidate[i + 1] != -1; i++) {
            if (candidate[i] - candidate[i + 1] == 0 ||  //减法得出不为0，
                    candidate[i + 1] / 4 - candidate[i] / 4 != 1 || //商余不为1说明不顺
                    candidate[i] % 4 - candidate[i + 1] % 4 != 0            // 余数不等则可以判断不是同花顺
            ) {
                return false;
            }
            matchLength++;
        }
        if (matchLength > 1) {
            return true;
        }
        return false;
    }

    /**
     * True for at least three filled entries with distinct ids of one rank (id / 4), for example
     * 8, 9, 10; sorts the caller's array in place.
     */
    private boolean isSet(int[] source) {
        int[] candidate = source;
        candidate = sortAsc(source);
        int matchLength = 0;
        for (int i = 0; i < candidate.length - 1 && candidate[i + 1] != -1; i++) {
            if (candidate[i] / 4 - candidate[i + 1] / 4 != 0 ||
                    candidate[i] - candidate[i + 1] == 0) {
                return false;
            }
            matchLength++;
        }
        if (matchLength > 1) {
            return true;
        }

        return false;
    }

    /**
     * Restores a table with the screen paused. Other seats' lanes are filled from frontRows where
     * not -1, eatenCards becomes pairRows itself, and the local seat's lane and claimed row are
     * emptied.
     */
    public final void startGame(int targetCount, int sideA, int sideB, int[][] frontRows, int[][] pairRows, int rewardStrict) {
        resetHand();
        paused = true;
        now = Game.currentTime();
        for (int i = 0; i < frontRows.length; i++) {
            for (int j = 0; j < frontRows[i].length; j++) {
                if (frontRows[i][j] != -1) {
                    discards[i][j] = new Card((byte) frontRows[i][j], true);
                }
            }
        }
        eatenCards = pairRows;
        phase = targetCount;
        unitSlotIndex = sideA;
        focusSide = sideB;
        focusCell = rewardStrict;
        playing = true;
        for (int i = 0; i < 4; i++) {
            discards[BattleScreen.selfIndex][i] = null;
        }
        for (int i = 0; i < 3; i++) {
            eatenCards[BattleScreen.selfIndex][i] = -1;
        }
        for (int i = 0; i < melds.length; i++) {
            melds[BattleScreen.selfIndex][i] = -1;
        }
        for (int i = 0; i < revealedHands.length; i++) {
            revealedHands[BattleScreen.selfIndex][i] = -1;
        }
        BattleScreen.layoutUnits();

        BattleScreen.clearFlags();
        // Touch spacing is sized for a full row of ten, capped at two thirds of slotWidth.
        if (Game.touchMode) {
            tileWidth = (Game.screenWidth - slotWidth / 2) / 10;
            if (tileWidth > slotWidth / 3 << 1) {
                tileWidth = slotWidth / 3 << 1;
            }
        }
    }
}
