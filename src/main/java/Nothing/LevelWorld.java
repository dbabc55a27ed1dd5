/*
 * Keeps the one loaded map as static state: a row-major tileIndices grid used for drawing, a
 * parallel cellTypes grid used for walking and taps, and y-sorted Vectors of units, effects and
 * projectiles plus two extra animation layers. loadLevel picks the backdrop, tile sheet and map
 * height, then parseLevel turns raw tile codes into cell types, labels, spawned effects and the
 * player's entry position; applyEditorMap feeds an editor-built grid through the same parser. On a
 * touch tap, handleDragInput plans a breadth-first route that updateWorld walks cell by cell,
 * while updateWorld also runs animations, timers and unit selection. drawMap and drawSprites paint
 * the scene and handleTap acts on the cell type under a tap.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All map data lives in static fields, so a new instance or a new load replaces the previous map
 * for every caller; the constructor also points Sprite.world at the newest instance.
 */
public final class LevelWorld {
    /**
     * Zero-based index of the loaded level (levelId - 1), or -1 before the first load. parseLevel
     * still sees the previous value, because loadLevel assigns it only after parsing.
     */
    public static int level = -1;
    public static Image backdrop;
    public static FrameImage tileSet;
    /**
     * One entry per cell in row-major order, mapWidth * mapHeight long; -1 means nothing is drawn,
     * other values pick a frame from tileSet.
     */
    public static short[] tileIndices;
    /**
     * Derived in parseLevel as the level's byte count divided by mapHeight, so a 440-byte level of
     * height 11 is 40 cells wide.
     */
    public static short mapWidth;
    public static short mapHeight;
    /**
     * Parallel to tileIndices. The byte decides movement through isPassable and isBlocked, and
     * handleTap dispatches on it; 80 is walkable floor and 88 the default non-walkable value.
     */
    public static byte[] cellTypes;
    /**
     * Indexed by zero-based level; the value starts the name of the backdrop's sky image and -1
     * means the level has no backdrop. Levels past the end of the array get none either, e.g.
     * level 30 with its 26 entries.
     */
    public static byte[] levelCodes = {
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            0,
            -1,
            1,
            3,
            3,
            3,
            3,
            3,
            2,
            -1,
            -1,
            -1,
            0,
            0,
            -1,
            2,
            2
    };
    /**
     * Unscaled cell size in pixels. World coordinates for movement use it directly, while drawing
     * and pointer coordinates multiply it by Layout.scale.
     */
    public static int cellSize = 24;
    /**
     * 0 by day and 1 by night; set from the clock in loadLevel and used to index ambientColors and
     * to pick the day or night tile and backdrop images.
     */
    public static byte dayPhase = 0;
    /**
     * Particle effect set through setEffect, -1 for none. loadLevel re-adds it for levels with a
     * backdrop code, and spawnDust adds no dust while it is set.
     */
    public static byte pendingEffect = -1;
    /**
     * effects, units and projectiles are kept in ascending y by sortByY so drawSprites can merge
     * them in one pass.
     */
    public static Vector effects = new Vector();
    public static Vector units = new Vector();
    public static Vector projectiles = new Vector();
    /**
     * Backdrop icons: z is the icon id, and flag raises the parallax rate by 3/210 of the camera x
     * per step.
     */
    public static Vector decorations;
    /**
     * Random value 0 to 2 chosen in the constructor; 0 turns dust off for this instance.
     */
    private static int variant = 0;
    /**
     * Null at night, so the cloud loops in updateWorld and drawMap are skipped.
     */
    private Position[] clouds;
    private static Vector particles = new Vector();
    private static int[] dustColors = {15853390, 15006199, 8183509, 12254198};
    /**
     * Unit marked with the icon in drawSprites; chosen by trySelectUnit and dropped once it is
     * selectionRange cells or more away on either axis.
     */
    public static Sprite selectedUnit;
    public static MenuEntry menu;
    public static Image statusIcon;
    /** Soft-key icon of the centre command while a unit is selected (FarmScreen's cut prompt). */
    public static Image selectIcon;
    private static FrameImage focusSprite;
    public static int[] ambientColors = {6143735, 21};
    public static int backgroundColor;
    /**
     * lastDayPhase and lastBackdropId remember what the current tileSet and backdrop were built
     * for, so loadLevel rebuilds them only when the day phase or the backdrop code changes.
     */
    public static int lastDayPhase = -1;
    private static int lastBackdropId = -1;
    /**
     * Tap position in scaled world pixels; z doubles as the marker's animation counter, 0 to 5.
     */
    private static Position focusMarker;
    public static Vector midEffects;
    public static Vector topEffects;
    /**
     * TimedTask list; each task periodically spawns an AnimSprite into one of four layers in
     * updateWorld.
     */
    public static Vector timers;
    /**
     * -1 for ordinary levels. loadEditorMap sets it, after which spawnEffect and spawnLabel add
     * nothing and parseLevel places the player next to fallbackTile instead of the previous level.
     */
    public static int mode = -1;
    private static Vehicle vehicle = new Vehicle();
    private boolean touchDown;
    private static boolean inputConsumed;
    /**
     * Camera position captured when the pointer is pressed; drags move the camera relative to it.
     */
    private static int touchOriginX;
    private static int touchOriginY;
    /**
     * Transform for the tap marker, and -1 whenever no tap route is active; updateWorld and
     * drawMap test it to decide whether a route is in progress.
     */
    private static int pathDir = -1;
    public static AnimatedLabel debugMarkers;
    /**
     * cellOffsetX/Y hold the player's offset inside its cell so path targets keep the same
     * sub-cell position; pixelOffsetX/Y hold half the tap's offset inside its scaled cell, with 3
     * added on y.
     */
    private int cellOffsetX;
    private int cellOffsetY;
    private int pixelOffsetX;
    private int pixelOffsetY;
    /**
     * Search buffers sized mapWidth * mapHeight; parseLevel allocates them only in touch mode, the
     * same mode in which handleDragInput uses them.
     */
    private boolean[][] visited;
    private short[] bfsQueue;
    private short[] bfsParent;
    private short[] pathCells;
    /**
     * Index into pathCells of the cell being walked to. pathCells stores the goal first and the
     * start last, so walking counts down to 0.
     */
    private static int pathStep = 0;
    /**
     * Distance in cells, measured separately on each axis, within which a unit can be selected.
     */
    public static int selectionRange = 3;
    /**
     * The cursors hold the head of each list during the merge in drawSprites; both sentinels sit
     * at y 10000 so an exhausted list never wins the comparison.
     */
    private Sprite unitCursor;
    private Sprite effectCursor;
    private Sprite projectileCursor;
    private Walker sentinelUnit = new Walker();
    private MapObject sentinelEffect = new MapObject(10000, 10000);
    private int unitIndex;
    private int effectIndex;
    private int projectileIndex;
    /**
     * Counts 0 to 5; drawSprites lifts the selection icon by animationFrame / 2, so it bobs 0 to 2
     * pixels.
     */
    private static int animationFrame = 0;
    /**
     * Cell type used to place the player when mode is not -1; parseLevel copies queuedAction into
     * it.
     */
    public static int fallbackTile = 0;
    /**
     * Last tapped hotspot type in 30 to 50, set by handleTap, or -1.
     */
    public static int queuedAction = -1;
    /**
     * Set when an editor map holds a group-14 tile; parseLevel then accepts tile 69 as a notice
     * cell on any level.
     */
    public static boolean bonusEnabled = false;
    public static Vector templates;
    public static Vector spawnList;

    public LevelWorld() {
        Sprite.world = this;
        new PanelCell(10000, 10000);
        // Soft-key entry whose action selects the next unit in range.
        menu = new MenuEntry(Strings.menu, new SelectNextUnitAction(this));
        // The three possible values give dust two times in three, since spawnDust returns early
        // when variant is 0.
        variant = GameUtil.nextRandom(3);
        cellSize = 24;
        // Images are read between ResourceLoader.load and release; the barImage assignment writes
        // another screen's static field.
        ResourceLoader.load(Strings.iconResources);
        selectIcon = ResourceLoader.loadImage("den");
        statusIcon = ResourceLoader.loadImage("s0");
        CityMapScreen.barImage = ResourceLoader.loadImage("bar");
        // The focus sprite and marker exist only in touch mode; handleDragInput and drawMap check
        // Game.touchMode or focusSprite before using them.
        if (Game.touchMode) {
            focusSprite = new FrameImage(ResourceLoader.loadImage("focus"), 21 * Layout.scale, 15 * Layout.scale);
            focusMarker = new Position();
        }
        ResourceLoader.release();
    }

    /**
     * Turns touch input into camera panning or a tap walk: a drag over 20 pixels pans, and a
     * release within 10 pixels of the press is a tap that starts a breadth-first route to the
     * tapped cell.
     */
    public final void handleDragInput() {
        if (GridMenuScreen.getInstance() != Game.currentScreen && Game.touchMode) {
            // Any dialog, popup or busy or locked input state takes the touch, so the map ignores
            // it.
            if (Game.activeDialog != null || Game.popup != null || Game.inputState.busy || Game.inputState.locked) {
                return;
            }
            if (Game.hitTest(0, 0, Game.screenWidth, Game.screenHeight)) {
                int dragX = Game.dragDeltaX();
                int dragY = Game.dragDeltaY();
                if (Game.pointerPressed) {
                    Game.pointerPressed = false;
                    touchOriginX = Camera.getInstance().x;
                    touchOriginY = Camera.getInstance().y;
                    this.touchDown = true;
                }
                // Drags of 20 pixels or less on both axes leave the camera still, so small jitter
                // during a tap does not scroll. lastInputTime is stored in tenths of a second.
                if (Game.pointerDragged && (GameUtil.abs(dragX) > 20 || GameUtil.abs(dragY) > 20)) {
                    Camera.getInstance().targetX = touchOriginX + dragX;
                    Camera.getInstance().targetY = touchOriginY + dragY;
                    Camera.getInstance().setTarget(Camera.getInstance().targetX + Game.dragOffsetX,
                            Camera.getInstance().targetY + Game.viewHeight);
                    Camera.getInstance().lastInputTime = System.currentTimeMillis() / 100L;
                }
                if (Game.pointerReleased && this.touchDown) {
                    this.touchDown = false;
                    // A release within 10 pixels of the press on both axes counts as a tap; longer
                    // movements were pans and end here.
                    if (GameUtil.abs(dragX) < 10 && GameUtil.abs(dragY) < 10) {
                        // Converts screen to scaled world pixels: add the camera, subtract the
                        // scroll offset, and clamp y at 0.
                        focusMarker.x = Game.pointerX + Camera.getInstance().x;
                        focusMarker.y = Game.pointerY + Camera.getInstance().y - Game.scrollOffset;
                        if (focusMarker.y < 0) {
                            focusMarker.y = 0;
                        }
                        // Taps outside the cell array keep 88, which is neither floor, passable
                        // nor blocked, so nothing happens.
                        byte tile = 88;
                        int tileSize = cellSize * Layout.scale;
                        if (focusMarker.y / tileSize * mapWidth + focusMarker.x / tileSize > 0
                                && focusMarker.y / tileSize * mapWidth
                                + focusMarker.x / tileSize < cellTypes.length) {
                            tile = cellTypes[focusMarker.y / tileSize * mapWidth
                                    + focusMarker.x / tileSize];
                        }
                        // Only floor, passable or blocked cells start a walk; any other type
                        // ignores the tap.
                        if (tile == 80 || isPassable(tile) || isBlocked(tile)) {
                            focusMarker.z = 0;
                            // A new route is only planned when the player is idle (0) or already
                            // tap-walking (-5); the target is reset to the current position so
                            // updateWorld starts the route on its next call.
                            if (GameMidlet.player.actionState == 0 || GameMidlet.player.actionState == -5) {
                                GameMidlet.player.actionState = -5;
                                GameMidlet.player.targetId = -1;
                                Walker.usedCell = -1;
                                GameMidlet.player.targetX = GameMidlet.player.x;
                                GameMidlet.player.targetY = GameMidlet.player.y;
                                this.cellOffsetX = GameMidlet.player.x % cellSize;
                                this.cellOffsetY = GameMidlet.player.y % cellSize;
                                this.pixelOffsetX = focusMarker.x % tileSize / 2;
                                this.pixelOffsetY = focusMarker.y % tileSize / 2 + 3;
                                // The marker is drawn with transform FACING_LEFT when the tap lies
                                // left of the player, and 0 otherwise.
                                if (GameMidlet.player.x > focusMarker.x / Layout.scale) {
                                    pathDir = Walker.FACING_LEFT;
                                } else {
                                    pathDir = 0;
                                }
                                // When the tap lies in the player's own cell there is no route:
                                // the player heads straight to the tap point. With scale 2
                                // (tileSize 48), a tap at x 100 is cell 2, offset 4, so the target
                                // x is 2 * 24 + 2 = 50.
                                if (GameMidlet.player.x / cellSize == focusMarker.x / tileSize
                                        && GameMidlet.player.y / cellSize == focusMarker.y / tileSize) {
                                    GameMidlet.player.setTarget(focusMarker.x / tileSize * cellSize
                                            + (focusMarker.x % tileSize) / 2,
                                            focusMarker.y / tileSize * cellSize
                                            + (focusMarker.y % tileSize) / 2);
                                } else {
                                    int startX = GameMidlet.player.x / cellSize;
                                    int startY = GameMidlet.player.y / cellSize;
                                    int goalX = focusMarker.x / tileSize;
                                    int goalY = focusMarker.y / tileSize;
                                    int queueEnd = 1;
                                    int queueHead = 0;
                                    int[] deltaX = {0, -1, 1, 0};
                                    int[] deltaY = {-1, 0, 0, 1};
                                    boolean found = false;
                                    int cell = 0;
                                    // Clear the search buffers. Every cell that is neither floor
                                    // (80) nor passable starts as visited, so the search never
                                    // steps onto it. visited is indexed [column][row] while
                                    // cellTypes is row-major, hence cell % mapWidth and cell / mapWidth.
                                    while (cell < visited.length * visited[0].length) {
                                        bfsQueue[cell] = 0;
                                        bfsParent[cell] = 0;
                                        pathCells[cell] = 0;
                                        if (cellTypes[cell] == 80
                                                || isPassable(cellTypes[cell])) {
                                            visited[cell % mapWidth][cell / mapWidth] = false;
                                        } else {
                                            visited[cell % mapWidth][cell / mapWidth] = true;
                                        }
                                        cell++;
                                    }
                                    // The tapped cell may be blocked, such as a building cell;
                                    // unmarking only that cell lets the route end on it without
                                    // passing through other blocked cells.
                                    if (isBlocked(cellTypeAt(goalX * cellSize,
                                            goalY * cellSize))) {
                                        visited[goalX][goalY] = false;
                                    }
                                    // Breadth-first search over cells; each entry packs (y << 8) + x.
                                    bfsQueue[0] = (short) ((startY << 8) + startX);
                                    // Each dequeued cell tries up, left, right and down; every
                                    // newly seen cell records its parent and is marked visited so
                                    // it is queued at most once.
                                    while (!found && queueHead < queueEnd) {
                                        int x = bfsQueue[queueHead] & 255;
                                        int y = bfsQueue[queueHead] >> 8;
                                        for (int i = 0; i < 4 && !found; i++) {
                                            int nx = x + deltaX[i];
                                            int ny = y + deltaY[i];
                                            if (nx >= 0 && nx < visited.length && ny >= 0
                                                    && ny < visited[0].length && !visited[nx][ny]) {
                                                bfsParent[queueEnd] = bfsQueue[queueHead];
                                                bfsQueue[queueEnd++] = (short) ((ny << 8) + nx);
                                                visited[nx][ny] = true;
                                                if (goalX == nx && goalY == ny) {
                                                    found = true;
                                                }
                                            }
                                            // A full queue also sets found, so the route is then
                                            // traced from the last queued cell instead of the
                                            // goal.
                                            if (queueEnd >= visited.length * visited[0].length) {
                                                found = true;
                                            }
                                        }
                                        queueHead++;
                                    }
                                    // Rebuilds the route backwards: starting at the last queued
                                    // entry, each step scans the queue for the slot holding the
                                    // current parent, until slot 0, the start cell, is reached.
                                    int queueIndex = 0;
                                    pathStep = 0;
                                    if (found) {
                                        queueIndex = queueEnd - 1;
                                        pathCells[pathStep++] = bfsQueue[queueIndex];
                                        while (queueIndex > 0) {
                                            for (int i = 0; i < queueEnd; i++) {
                                                if (bfsQueue[i] == bfsParent[queueIndex]) {
                                                    queueIndex = i;
                                                    pathCells[pathStep++] = bfsQueue[queueIndex];
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Makes pathStep the index of the start cell. For the route
                                    // goal, mid, start, pathStep is 3 and becomes 2, and
                                    // updateWorld steps it to 1, then 0, then past the end.
                                    pathStep--;
                                    // With no route, pathStep 0 and pathDir -1 make updateWorld
                                    // end the walk on its next call without using any cell.
                                    if (!found) {
                                        pathStep = 0;
                                        pathDir = -1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances the camera and tap walking, then animations, clouds, selection, the vehicle and
     * timers. Units are sorted after their update and projectiles before it, so drawSprites gets
     * y-ordered lists.
     */
    public final void updateWorld() {
        Camera.getInstance().update();
        // State -5 is the tap walk; a new cell target is only set once the player has reached the
        // previous one.
        if (GameMidlet.player.actionState == -5) {
            if (GameMidlet.player.targetX == GameMidlet.player.x
                    && GameMidlet.player.targetY == GameMidlet.player.y) {
                pathStep--;
                if (pathStep < 0) {
                    GameMidlet.player.actionState = 0;
                    // The walk by tap is over (pathDir is -1 when no route was found): the tapped
                    // cell is used when the player stands on it or beside it.
                    if (pathDir != -1 && GameUtil.abs(GameMidlet.player.x / cellSize - focusMarker.x / Layout.scale / cellSize) <= 1
                            && GameUtil.abs(GameMidlet.player.y / cellSize - focusMarker.y / Layout.scale / cellSize) <= 1) {
                        // useCell takes unscaled pixels, hence the division of the scaled marker
                        // by Layout.scale.
                        GameMidlet.player.useCell(focusMarker.x / Layout.scale, focusMarker.y / Layout.scale);
                    }
                    pathDir = -1;
                } else {
                    // The next cell from pathCells, unpacked as x = low byte and y = high byte,
                    // plus the player's kept sub-cell offset.
                    int targetX = (pathCells[pathStep] & 255) * cellSize + this.cellOffsetX;
                    int targetY = (pathCells[pathStep] >> 8) * cellSize + this.cellOffsetY;
                    // If the step is blocked the walk is cut short: pathStep 0 ends it when the
                    // player next arrives.
                    if (!GameMidlet.player.isBlocked(targetX - GameMidlet.player.x, targetY - GameMidlet.player.y)) {
                        // Interaction is only tried when the next cell is not below the player's
                        // row; if it succeeds the walk stops at once.
                        if (GameMidlet.player.y / cellSize < targetY / cellSize
                                || !GameMidlet.player.interact(targetX, targetY)) {
                            // On a turn, where the cell after the target differs from the player's
                            // cell on both axes, the axis that keeps the tap's offset is switched
                            // to it, and from then on the tap offsets replace the player's own so
                            // the walk ends near the tapped point.
                            if (pathStep > 0 && this.cellOffsetX != this.pixelOffsetX) {
                                int nextX = (pathCells[pathStep - 1] & 255) * cellSize + this.cellOffsetX;
                                int nextY = (pathCells[pathStep - 1] >> 8) * cellSize + this.cellOffsetY;
                                if (nextX / cellSize != GameMidlet.player.x / cellSize
                                        && nextY / cellSize != GameMidlet.player.y / cellSize) {
                                    int offsetX = 0;
                                    int offsetY = 0;
                                    if (targetY / cellSize == nextY / cellSize) {
                                        offsetY = this.pixelOffsetY;
                                    }
                                    if (GameMidlet.player.y / cellSize == targetY / cellSize) {
                                        offsetY = this.cellOffsetY;
                                    }
                                    if (targetX / cellSize == nextX / cellSize) {
                                        offsetX = this.pixelOffsetX;
                                    }
                                    if (GameMidlet.player.x / cellSize == targetX / cellSize) {
                                        offsetX = this.cellOffsetX;
                                    }
                                    targetX = (pathCells[pathStep] & 255) * cellSize + offsetX;
                                    targetY = (pathCells[pathStep] >> 8) * cellSize + offsetY;
                                    this.cellOffsetX = this.pixelOffsetX;
                                    this.cellOffsetY = this.pixelOffsetY;
                                }
                            }
                            // A blocked target cell is never set as a target, so the player stops
                            // before entering it; the walk still ends normally on the next arrival
                            // check.
                            if (!isBlocked(cellTypeAt(targetX, targetY))) {
                                GameMidlet.player.mode = 1;
                                GameMidlet.player.setTarget(targetX, targetY);
                            }
                        } else {
                            pathStep = 0;
                            GameMidlet.player.actionState = 0;
                            pathDir = -1;
                        }
                    } else {
                        pathStep = 0;
                    }
                }
            }
        }
        if (units.size() > 0) {
            for (int i = 0; i < units.size(); i++) {
                ((Sprite) units.elementAt(i)).updateAnimation();
            }
            units = sortByY(units);
        }
        if (projectiles.size() > 0) {
            projectiles = sortByY(projectiles);
            // Projectiles are re-sorted before their update, so a move made during this update is
            // only reflected in the order on the next call.
            for (int i = 0; i < projectiles.size(); i++) {
                ((Sprite) projectiles.elementAt(i)).updateAnimation();
            }
        }
        if (effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
                ((Sprite) effects.elementAt(i)).updateAnimation();
            }
        }
        if (this.clouds != null) {
            for (int i = 0; i < this.clouds.length; i++) {
                // Clouds drift one pixel left per frame. Once 100 pixels past the camera's left
                // edge, they reappear beyond the right edge at 30 plus a random multiple of 50, at
                // a new height above the map.
                this.clouds[i].x--;
                if (this.clouds[i].x < Camera.getInstance().x - 100) {
                    this.clouds[i].x = Camera.getInstance().x + Game.screenWidth + 30
                            + GameUtil.nextRandom(10) * 50;
                    this.clouds[i].y = -110 - GameUtil.nextRandom(6) * 10;
                }
            }
        }
        // Selection is checked on one call in four. With none selected, the first qualifying unit
        // is taken; otherwise it is dropped when either distance reaches selectionRange, e.g. 72
        // pixels with cellSize 24 and range 3.
        if (Game.frameCount % 4 == 2 && level != -1) {
            if (selectedUnit == null) {
                for (int i = 0; i < units.size(); i++) {
                    if (trySelectUnit(i)) {
                        break;
                    }
                }
            } else if (GameUtil.abs(selectedUnit.x - GameMidlet.player.x) / cellSize >= selectionRange
                    || GameUtil.abs(selectedUnit.y - GameMidlet.player.y) / cellSize >= selectionRange) {
                selectedUnit = null;
                CityMapScreen.selectedUnit = null;
            }
        }
        if (Vehicle.active) {
            vehicle.update();
        }
        if (timers != null) {
            for (int i = 0; i < timers.size(); i++) {
                TimedTask timer = (TimedTask) timers.elementAt(i);
                // Timers whose sprite has no packed data are skipped whole, including their tick
                // count.
                if (ItemTable.getPackedData(timer.spriteId) != null) {
                    Sprite owner;
                    // List-type 0 timers follow their owner unit, and are removed when it is gone;
                    // i is stepped back so the next timer, now at this index, is not skipped.
                    if (timer.listType == 0) {
                        if ((owner = findUnitById(timer.ownerId)) == null) {
                            timers.removeElement(timer);
                            --i;
                            continue;
                        }
                        timer.x = (short) owner.x;
                        timer.y = (short) owner.y;
                    }
                    // After firing, tick is reset to 0 and then incremented to 1 below, so the
                    // timer fires once every period calls.
                    if (timer.tick == timer.period) {
                        timer.tick = 0;
                        AnimSprite entry = new AnimSprite();
                        entry.spriteId = timer.spriteId;
                        entry.ownerId = timer.ownerId;
                        entry.listType = timer.listType;
                        switch (timer.motion) {
                            case 0:
                                entry.x = timer.x;
                                entry.y = timer.y;
                                break;
                            case 1:
                                // Random point within radius: distance times cos and sin shifted
                                // right by 10, i.e. divided by 1024. y is negated because screen y
                                // grows downward.
                                int distance = GameUtil.nextRandom(timer.radius);
                                int angle = GameUtil.nextRandom(360);
                                int offsetX = distance * GameUtil.cos(GameUtil.normalizeAngle(angle)) >> 10;
                                int offsetY = -(distance * GameUtil.sin(GameUtil.normalizeAngle(angle))) >> 10;
                                entry.x = timer.x;
                                entry.y = timer.y;
                                entry.offsetX = (short) offsetX;
                                entry.offsetY = (short) offsetY;
                                break;
                            // Scripted offsets cycle through offsetXs/offsetYs. For list type 0
                            // they stay as offsets; otherwise they are added to the entry's
                            // position.
                            case 2:
                                entry.x = timer.x;
                                entry.y = timer.y;
                                if (timer.listType == 0) {
                                    entry.offsetX = timer.offsetXs[timer.frameIndex];
                                    entry.offsetY = timer.offsetYs[timer.frameIndex];
                                } else {
                                    entry.x += timer.offsetXs[timer.frameIndex];
                                    entry.y += timer.offsetYs[timer.frameIndex];
                                }
                        }
                        // elapsed counts firings, and a lifetime of -1 never expires. An expiring
                        // timer is removed, yet the entry made this time is still added below.
                        timer.elapsed++;
                        timer.frameIndex++;
                        if (timer.offsetXs != null && timer.frameIndex >= timer.offsetXs.length) {
                            timer.frameIndex = 0;
                        }
                        if (timer.lifetime != -1 && timer.elapsed >= timer.lifetime) {
                            timers.removeElement(timer);
                            --i;
                        }
                        // List type picks the layer: 0 units and 1 effects (both re-sorted by y),
                        // 2 midEffects painted in drawMap, 3 topEffects painted in drawForeground;
                        // the last two lists are created on first use.
                        switch (timer.listType) {
                            case 0:
                                units.addElement(entry);
                                units = sortByY(units);
                                break;
                            case 1:
                                effects.addElement(entry);
                                effects = sortByY(effects);
                                break;
                            case 2:
                                if (midEffects == null) {
                                    midEffects = new Vector();
                                }
                                midEffects.addElement(entry);
                                break;
                            case 3:
                                if (topEffects == null) {
                                    topEffects = new Vector();
                                }
                                topEffects.addElement(entry);
                        }
                    }
                    timer.tick++;
                }
            }
        }
        if (midEffects != null) {
            for (int i = 0; i < midEffects.size(); i++) {
                ((AnimSprite) midEffects.elementAt(i)).updateAnimation();
            }
        }
        if (topEffects != null) {
            for (int i = 0; i < topEffects.size(); i++) {
                ((AnimSprite) topEffects.elementAt(i)).updateAnimation();
            }
        }
        // The marker animates only while a route has steps left; drawMap shows frame z / 3, so
        // each of its two frames lasts three calls.
        if (focusSprite != null && pathDir != -1 && pathStep > 0) {
            focusMarker.z++;
            if (focusMarker.z >= 6) {
                focusMarker.z = 0;
            }
        }
        animationFrame++;
        if (animationFrame >= 6) {
            animationFrame = 0;
        }
    }

    /**
     * Moves the selection to the next qualifying unit after the current one, wrapping to the start
     * of the list. When the current unit is not found the scan begins after index 0.
     */
    public static void selectNextUnit() {
        if (selectedUnit == null) {
            return;
        }
        inputConsumed = false;
        int startIndex = 0;
        int count = units.size();
        for (int i = 0; i < count; i++) {
            Sprite sprite = (Sprite) units.elementAt(i);
            if (sprite.type != 4 && sprite == selectedUnit) {
                startIndex = i;
                break;
            }
        }
        // Clearing first lets the wrap-around loop run when nothing after the old index qualifies;
        // it includes startIndex, so the old unit can be chosen again.
        selectedUnit = null;
        for (int i = startIndex + 1; i < count; i++) {
            if (trySelectUnit(i)) {
                break;
            }
        }
        if (selectedUnit == null) {
            for (int i = 0; i <= startIndex; i++) {
                if (trySelectUnit(i)) {
                    break;
                }
            }
        }
    }

    /**
     * A unit qualifies when it is not kind 4 or 6, is not the player, and both axis distances are
     * under selectionRange cells. A busy kind-0 unit in range still returns true, ending the caller's
     * scan without a selection.
     */
    private static boolean trySelectUnit(int index) {
        Sprite sprite = (Sprite) units.elementAt(index);
        if (sprite.type != 4 && sprite != GameMidlet.player && sprite.type != 6
                && Math.abs(sprite.x - GameMidlet.player.x) / cellSize < selectionRange
                && Math.abs(sprite.y - GameMidlet.player.y) / cellSize < selectionRange) {
            // Kind-0 units are Unit instances; only idle ones are selected and mirrored into
            // CityMapScreen, which loadLevel and updateWorld clear alongside selectedUnit.
            if (sprite.type != 0 || !((Unit) sprite).isBusy) {
                selectedUnit = sprite;
            }
            if (sprite.type == 0 && !((Unit) sprite).isBusy) {
                CityMapScreen.selectedUnit = (Unit) units.elementAt(index);
            }
            return true;
        }
        return false;
    }

    /**
     * Cell types a route may cross. Types 30 to 50 and 71 are listed here and in isBlocked, so
     * they count as both.
     */
    private static boolean isPassable(int type) {
        if (type >= 30 && type <= 50) {
            return true;
        }
        switch (type) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 24:
            case 25:
            case 51:
            case 52:
            case 53:
            case 56:
            case 57:
            case 58:
            case 59:
            case 62:
            case 63:
            case 64:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
                return true;
        }
        return false;
    }

    /**
     * Cell types handleDragInput accepts as a tap goal but the route search treats as walls, and
     * updateWorld never sets as a walk target.
     */
    private static boolean isBlocked(int type) {
        if (type >= 30 && type <= 50) {
            return true;
        }
        switch (type) {
            case 27:
            case 28:
            case 29:
            case 54:
            case 55:
            case 67:
            case 71:
            case 76:
            case 77:
            case 78:
            case 79:
            case 81:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 89:
                return true;
        }
        return false;
    }

    /**
     * Acts on the cell type under an unscaled world position and returns true when the tap was
     * handled. Types not listed, including -2 for positions off the map, return false.
     */
    public final boolean handleTap(int tapX, int tapY) {
        inputConsumed = false;
        int tile = cellTypeAt(tapX, tapY);
        switch (tile) {
            // -1 cells leave the map: with a backdrop the vehicle starts its outgoing run,
            // otherwise the city screen cancels.
            case -1:
                CityMapScreen.getInstance().recenterCamera();
                if (level == 25) {
                    FarmScreen.getInstance();
                    FarmScreen.clearSprites();
                }
                if (backdrop != null) {
                    vehicle.start((byte) -1);
                    break;
                }
                CityMapScreen.getInstance().onCancel();
                break;
            // These types go to the server as a move request carrying the type itself.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                CityMapScreen.getInstance().recenterCamera();
                PacketSender.getInstance().sendMove(tile, -1);
                break;
            case 9:
                Game.showConfirm(Strings.doYouWant, new ExitAction(this));
                break;
            case 10:
                Game.closeMenus();
                CityMapScreen.getInstance().recenterCamera();
                CityMapScreen.getInstance();
                CityMapScreen.getInstance().onCancel();
                break;
            case 12:
                Game.showConfirm(Strings.doYouWant, new ResumeAction(this));
                break;
            // Type 17 opens the item picker on level 57 and otherwise is sent as a move.
            case 17:
                if (level == 57) {
                    Game.closeMenus();
                    ItemPickerScreen.getInstance();
                    ItemPickerScreen.showMenu();
                    break;
                }
                CityMapScreen.getInstance().recenterCamera();
                PacketSender.getInstance().sendMove(tile, -1);
                break;
            case 19:
                Game.closeMenus();
                CityMapScreen.getInstance().recenterCamera();
                PacketSender.getInstance().sendMove(19, -1);
                break;
            case 20:
                RequestSender.getInstance().selectOption((short) 0);
                Game.closeMenus();
                break;
            case 21:
                MapEditScreen.getInstance().onExit();
                break;
            case 24:
                Game.closeMenus();
                FarmScreen.getInstance();
                FarmScreen.requestFarmSync(GameMidlet.player.id);
                break;
            case 25:
                FarmScreen.getInstance().onCommand(1);
                break;
            case 27:
            case 56:
                if (level != 18 && level != 19 && level != 10) {
                    ItemPickerScreen.getInstance().open(GameMidlet.player);
                }
                break;
            case 28:
                FarmScreen.getInstance().showInventoryMenu();
                break;
            case 29:
                Game.closeMenus();
                PacketSender.getInstance().sendInviteId(CityMapScreen.regionId);
                break;
            case 52:
                FarmScreen.getInstance().buildShopMenu();
                break;
            case 53:
                FriendListScreen.getInstance().reloadFriends(true);
                break;
            case 54:
                return FishingScene.getInstance().tapAt(tapX, tapY);
            case 55:
                Game.closeMenus();
                RequestSender.getInstance().closeMenu();
                break;
            case 57:
                CityMapScreen.getInstance().recenterCamera();
                CityMapScreen.getInstance().setPending((byte) 1);
                break;
            case 58:
                CityMapScreen.getInstance().setPending((byte) 2);
                break;
            case 59:
                CityMapScreen.getInstance().setPending((byte) 3);
                break;
            case 62:
                CityMapScreen.getInstance().recenterCamera();
                CityMapScreen.getInstance().setPending((byte) 6);
                break;
            case 63:
                CityMapScreen.getInstance().setPending((byte) 7);
                break;
            case 64:
                CityMapScreen.getInstance().setPending((byte) 8);
                break;
            // Side types 68, 69 and 70 pass 1, 2 and 3.
            case 68:
            case 69:
            case 70:
                MapEditScreen.getInstance().onSideChanged(tile - 67);
                break;
            case 71:
                Game.closeMenus();
                RequestSender.getInstance().setSlot((byte) -1);
                break;
            case 72:
            case 73:
                Game.showMessage(Strings.constructing);
                break;
            // Types 74 and 75 pass actions 2 and 3, with the current level kept as the pending id.
            case 74:
            case 75:
                CityMapScreen.pendingId = level;
                CityMapScreen.getInstance().onChooseAction(tile - 72);
                break;
            case 77:
                CityMapScreen.getInstance().showBuildingList(Strings.buildingTitle, 4);
                break;
            case 78:
                CityMapScreen.getInstance().showBuildingList(Strings.buildingTitle, 5);
                break;
            // Record points store z as the one-based level, matching parseLevel's point.z ==
            // levelIndex; the first point at the tapped cell opens a use/cancel menu.
            case 83: {
                LevelWorld owner = Game.mapView;
                int tileX = tapX / cellSize;
                int tileY = tapY / cellSize;
                if (ItemTable.records != null) {
                    for (int i = 0; i < ItemTable.records.size(); i++) {
                        Record record = (Record) ItemTable.records.elementAt(i);
                        for (int j = 0; j < record.entries.size(); j++) {
                            Position point = (Position) record.entries.elementAt(j);
                            if (point.x == tileX && point.y == tileY && (level + 1) == point.z) {
                                Vector menu = new Vector();
                                menu.addElement(new MenuEntry(Strings.use, new ItemUseAction(owner, record)));
                                menu.addElement(new MenuEntry(Strings.cancelLabel, new RecordCancelAction(owner)));
                                Game.showMenu(record.title, menu);
                                return true;
                            }
                        }
                    }
                }
                break;
            }
            case 84:
                FarmScreen.getInstance().showItemsByType((byte) 2, (byte) 5);
                break;
            case 85:
                FarmScreen.getInstance().showItemsByType((byte) 3, (byte) 5);
                break;
            case 86: {
                // Slot numbers are cell-index differences from the home cell: with home at index
                // 50, a tap on index 52 is slot 2 and, with mapWidth 20, a tap one row below home
                // is slot 20.
                int slotIndex = cellIndexAt(tapX, tapY);
                int basePoint = cellIndexAt(CoopAnimal.homePoint.x, CoopAnimal.homePoint.y);
                FarmScreen.getInstance().onSlotTapped(2, slotIndex - basePoint, FarmScreen.coopSlots);
                break;
            }
            case 87: {
                int slotIndex = cellIndexAt(tapX, tapY);
                int basePoint = cellIndexAt(BarnAnimal.spawnPos.x, BarnAnimal.spawnPos.y);
                FarmScreen.getInstance().onSlotTapped(1, slotIndex - basePoint, FarmScreen.barnSlots);
                break;
            }
            // Team panel type 1 on levels 10 and 19, 2 on level 13, 3 elsewhere.
            case 89: {
                int panelType;
                if (level != 10 && level != 19) {
                    if (level == 13) {
                        panelType = 2;
                    } else {
                        panelType = 3;
                    }
                } else {
                    panelType = 1;
                }
                RequestSender.getInstance().showTeam(panelType);
                Game.closeMenus();
                break;
            }
            // Hotspot types 30 to 50 remember the type in queuedAction and select option tile -
            // 30, 0 to 20.
            default:
                if (tile >= 30 && tile <= 50) {
                    Game.closeMenus();
                    queuedAction = tile;
                    RequestSender.getInstance().selectOption((short) (tile - 30));
                    break;
                }
                return false;
        }
        return true;
    }

    /**
     * Paints only topEffects, the layer of list-type 3 timers; render does not call it.
     */
    public static void drawForeground(Graphics g) {
        if (topEffects != null) {
            for (int i = 0; i < topEffects.size(); i++) {
                ((AnimSprite) topEffects.elementAt(i)).paint(g);
            }
        }
    }

    /**
     * Translates by the camera so drawMap can paint in world coordinates; sprites are painted
     * separately by drawSprites.
     */
    public final void render(Graphics g) {
        Game.resetGraphics(g);
        Game.resetGraphics(g);
        g.translate(-Camera.getInstance().x, -Camera.getInstance().y);
        this.drawMap(g);
    }

    /**
     * Paints the backdrop layers when the level has one, then the visible map tiles and the tap
     * marker; everything is in world coordinates set up by render.
     */
    public final void drawMap(Graphics g) {
        if (backdrop != null) {
            g.setColor(backgroundColor);
            g.fillRect(Camera.getInstance().x, Camera.getInstance().y, Game.screenWidth,
                    Game.screenHeight);
            // The backdrop moves at 30/210 of the camera, so it appears to scroll at six sevenths
            // of the map's speed. With camera x 210 the offset is 30, and at scale 2 the first
            // tile drawn is (210 - 30) / 192 = 0.
            int parallaxOffset = Camera.getInstance().x * 30 / 210;
            int tileWidth = 96 * Layout.scale;
            int start = (Camera.getInstance().x - parallaxOffset) / tileWidth;
            int tiles = start + Game.screenWidth / tileWidth + 1;
            for (int i = start; i <= tiles; i++) {
                // The strip is drawn at y -(94 - 24 + 12) = -82 scaled pixels, so its 96-pixel
                // height overlaps the map's top by 14 scaled pixels.
                g.drawImage(backdrop, parallaxOffset + i * tileWidth,
                        -(94 - cellSize + cellSize / 2) * Layout.scale, 0);
            }
            if (decorations != null) {
                for (int i = 0; i < decorations.size(); i++) {
                    Position position = (Position) decorations.elementAt(i);
                    // Each decoration drifts faster than the backdrop: a flag of 2 gives 36/210 of
                    // the camera x.
                    int itemOffset = Camera.getInstance().x * (30 + position.flag * 3) / 210;
                    ItemTable.drawIcon(g, position.z, position.x + itemOffset, position.y,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            int count;
            if ((count = particles.size()) > 0) {
                for (int i = 0; i < count; i++) {
                    Position point = (Position) particles.elementAt(i);
                    // Particle z picks one of the four dust colours; spawnDust only creates
                    // values from nextRandom(4).
                    g.setColor(dustColors[point.z]);
                    g.fillRect(point.x + parallaxOffset, point.y, 1, 1);
                }
            }
            if (this.clouds != null) {
                for (int i = 0; i < this.clouds.length; i++) {
                    g.drawImage(MapScreen.cloudImages[0], this.clouds[i].x, this.clouds[i].y, 0);
                }
            }
            // Entities are only read here, not painted.
            if (Game.entities.size() > 0) {
                for (int i = 0; i < Game.entities.size(); i++) {
                    Game.entities.elementAt(i);
                }
            }
            if (midEffects != null) {
                for (int i = 0; i < midEffects.size(); i++) {
                    ((AnimSprite) midEffects.elementAt(i)).paint(g);
                }
            }
            if (Game.screenWidth > mapWidth * cellSize) {
                g.setColor(0);
                g.fillRect(Camera.getInstance().x, Camera.getInstance().y, -Camera.getInstance().x,
                        Game.screenHeight);
                g.fillRect(mapWidth * cellSize * Layout.scale, Camera.getInstance().y, -Camera.getInstance().x,
                        Game.screenHeight);
            }
        } else {
            g.setColor(1);
            g.fillRect(Camera.getInstance().x, Camera.getInstance().y, Game.screenWidth,
                    Game.screenHeight);
        }
        int endColumn;
        int endRow;
        short tileId;
        int sheetColumn;
        int sheetRow;
        int xPos;
        int yPos;
        boolean inSheet;
        // The visible range is clamped to the map; rows are always drawn from 0.
        if ((endColumn = (Camera.getInstance().x + Game.screenWidth) / cellSize + 1) > mapWidth) {
            endColumn = mapWidth;
        }
        if ((endRow = (Camera.getInstance().y + Game.screenHeight) / cellSize + 1) > mapHeight) {
            endRow = mapHeight;
        }
        int startColumn = Camera.getInstance().x
                / (cellSize * Layout.scale);
        if (startColumn < 0) {
            startColumn = 0;
        }
        for (int row = 0; row < endRow; row++) {
            for (int column = startColumn; column < endColumn; column++) {
                // A tile id is split into sheetColumn = id / frameCount and sheetRow = id %
                // frameCount; with frameCount 10, id 23 draws column 2, row 3. Ids whose column
                // falls outside the sheet are skipped.
                if ((tileId = tileIndices[row * mapWidth + column]) != -1) {
                    sheetColumn = tileId / tileSet.frameCount;
                    sheetRow = tileId % tileSet.frameCount;
                    xPos = column * (cellSize * Layout.scale);
                    yPos = row * cellSize * Layout.scale;
                    inSheet = sheetColumn >= 0 && sheetColumn < tileSet.frameCount;
                    if (inSheet) {
                        g.drawRegion(tileSet.image, sheetColumn * tileSet.frameWidth, sheetRow * tileSet.frameHeight, tileSet.frameWidth, tileSet.frameHeight, 0, xPos, yPos, 0);
                    }
                }
            }
        }
        if (focusSprite != null && pathDir != -1 && pathStep > 0) {
            focusSprite.drawFrame(focusMarker.z / 3, focusMarker.x, focusMarker.y, pathDir,
                    Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    /**
     * Three-way merge of the y-sorted units, effects and projectiles so nearer sprites overdraw
     * farther ones. On equal y a projectile paints first, then an effect, then a unit; any
     * exception ends painting for this call.
     */
    public final void drawSprites(Graphics g) {
        try {
            this.unitIndex = 0;
            this.effectIndex = 0;
            this.projectileIndex = 0;
            this.sentinelUnit.x = 10000;
            this.sentinelUnit.y = 10000;
            // The loop runs until all three lists are exhausted; each pass paints exactly one
            // sprite and advances its list.
            while (this.unitIndex < units.size() || this.effectIndex < effects.size() || this.projectileIndex < projectiles.size()) {
                this.unitCursor = this.sentinelUnit;
                this.effectCursor = this.sentinelEffect;
                this.projectileCursor = this.sentinelUnit;
                if (this.unitIndex < units.size()) {
                    this.unitCursor = (Sprite) units.elementAt(this.unitIndex);
                }
                if (this.effectIndex < effects.size()) {
                    this.effectCursor = (Sprite) effects.elementAt(this.effectIndex);
                }
                if (this.projectileIndex < projectiles.size()) {
                    this.projectileCursor = (PanelCell) projectiles.elementAt(this.projectileIndex);
                }
                if (this.unitCursor.y < this.effectCursor.y && this.unitCursor.y < this.projectileCursor.y) {
                    this.unitCursor.paint(g);
                    this.unitIndex++;
                } else if (this.effectCursor.y < this.projectileCursor.y) {
                    this.effectCursor.paint(g);
                    this.effectIndex++;
                } else {
                    this.projectileCursor.paint(g);
                    this.projectileIndex++;
                }
            }
            // Selection icon sits above the unit's head, at height 10 for kind 7, and bobs with
            // animationFrame.
            if (selectedUnit != null) {
                g.drawImage(CityMapScreen.cityIcon, selectedUnit.x * Layout.scale,
                        (selectedUnit.y - (selectedUnit.type == 7 ? (short) 10 : selectedUnit.height)) * Layout.scale
                                - animationFrame / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            if (Vehicle.active) {
                vehicle.draw(g);
            }
        } catch (Exception ex) {
            System.out.println("ERROR");
        }
    }

    /**
     * Rebuilds the dust points used by drawMap at night. Points are spread across the map width at
     * random heights above it; levels 9 and 12 start 60 pixels higher (-98 instead of -38).
     */
    private static void spawnDust() {
        particles.removeAllElements();
        if (dayPhase == 0 || variant == 0 || pendingEffect != -1) {
            return;
        }
        if (level != 9 && level != 12) {
            int spawnCount = GameUtil.nextRandom(Game.screenWidth / 10);
            for (int spawnIndex = 0; spawnIndex < spawnCount; spawnIndex++) {
                particles.addElement(new Position(GameUtil.nextRandom(mapWidth * cellSize),
                        -(38 + GameUtil.nextRandom(Game.viewHeight)), GameUtil.nextRandom(4)));
            }
            return;
        }
        int spawnCount = GameUtil.nextRandom(Game.screenWidth / 10);
        for (int spawnIndex = 0; spawnIndex < spawnCount; spawnIndex++) {
            particles.addElement(new Position(GameUtil.nextRandom(mapWidth * cellSize),
                    -(98 + GameUtil.nextRandom(Game.viewHeight)), GameUtil.nextRandom(4)));
        }
    }

    /**
     * Reads the level's bytes from a bundled resource entry named by the decimal index; index 20
     * reuses entry 11. Returns null when the entry is missing. It also replaces
     * ResourceLoader.instance.
     */
    public static InputStream openLevelStream(int index) {
        byte[] levelBytes = (ResourceLoader.instance = new ResourceLoader("/a.clazz")).getBytes(new StringBuffer().append(index == 20 ? 11 : index).toString());
        ByteArrayInputStream levelStream = null;
        if (levelBytes != null) {
            try {
                levelStream = new ByteArrayInputStream(levelBytes);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return levelStream;
    }

    /**
     * Resets every per-level list and flag, picks day or night, rebuilds the backdrop and tile
     * sheet only when they changed, reads and parses the level, then adds clouds, dust and the
     * player.
     */
    public final void loadLevel(int levelId) {
        int zeroBasedLevel;
        // level still holds the previous level here, so coming from 60 or 61 keeps the scene.
        if (ServerConnection.getInstance().isConnected()) {
            if (level != 60 && level != 61) {
                Game.loadState = 0;
                Game.resetScene();
            }
        }
        Audio.player.stopAll();
        pathStep = 0;
        mode = -1;
        bonusEnabled = false;
        menu.label = Strings.menu;
        Game.entities.removeAllElements();
        GameMidlet.player.isBusy = false;
        Vehicle.active = false;
        Camera.cameraLocked = false;
        GameMidlet.player.setState((byte) 0);
        clearLists();
        CityMapScreen.effects.removeAllElements();
        selectedUnit = null;
        CityMapScreen.selectedUnit = null;
        // 18:00 to 05:59 counts as night.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        dayPhase = (byte) (hour >= 18 || hour < 6 ? 1 : 0);
        backgroundColor = ambientColors[dayPhase];
        // An out-of-range level or a -1 code clears the backdrop and forgets the cached code, so
        // the next level with a backdrop rebuilds it.
        if ((zeroBasedLevel = levelId - 1) < 0 || zeroBasedLevel >= levelCodes.length || levelCodes[zeroBasedLevel] == -1) {
            lastBackdropId = -1;
            backdrop = null;
        } else if (lastBackdropId != levelCodes[zeroBasedLevel] || lastDayPhase != dayPhase) {
            lastBackdropId = levelCodes[zeroBasedLevel];
            Image skyImage;
            Image groundImage;
            Graphics backdropGraphics;
            ResourceLoader.load(Strings.bgPath);
            // The sky image name is the level code followed by the phase digit, e.g. code 3 at
            // night gives "31"; the other image is named by the phase alone.
            skyImage = ResourceLoader.loadImage(new StringBuffer().append(levelCodes[zeroBasedLevel]).append(dayPhase).toString());
            groundImage = ResourceLoader.loadImage(new StringBuffer().append(dayPhase).toString());
            backdrop = Image.createImage(96 * Layout.scale, 96 * Layout.scale);
            backdropGraphics = backdrop.getGraphics();
            // The 96 by 96 backdrop gets a 10-pixel band of the ambient colour on top, then the
            // ground image bottom-aligned at y 69 and the sky image bottom-aligned at the bottom,
            // each scaled.
            MenuPanel.fillBox(0, 0, 96 * Layout.scale, 10 * Layout.scale,
                    ambientColors[dayPhase], backdropGraphics);
            backdropGraphics.drawImage(groundImage, 0, 69 * Layout.scale, Graphics.BOTTOM | Graphics.LEFT);
            backdropGraphics.drawImage(skyImage, 0, 96 * Layout.scale, Graphics.BOTTOM | Graphics.LEFT);
            ResourceLoader.release();
        }
        // The two resource files are joined into one sheet cut into scaled cells; available() is
        // taken as each file's full length.
        if (lastDayPhase != dayPhase || tileSet == null) {
            lastDayPhase = dayPhase;
            InputStream tileGridStream = GameUtil.getResourceStream(new StringBuffer().append(Strings.resourcePath()).append("/data/h").append(dayPhase).toString());
            InputStream backgroundStream = GameUtil.getResourceStream(new StringBuffer().append(Strings.resourcePath()).append("/data/data").toString());
            try {
                byte[] mainTileBytes = new byte[tileGridStream.available()];
                tileGridStream.read(mainTileBytes);
                byte[] overlayTileBytes = new byte[backgroundStream.available()];
                backgroundStream.read(overlayTileBytes);
                tileGridStream.close();
                backgroundStream.close();
                tileSet = new FrameImage(
                        GameUtil.concatImages(mainTileBytes, overlayTileBytes),
                        cellSize * Layout.scale, cellSize * Layout.scale);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        InputStream levelStream;
        if ((levelStream = openLevelStream(levelId)) != null) {
            // Height defaults to 8 and is set per zero-based level; with no level stream the
            // previous height, width and tile array stay and parseLevel reuses them.
            mapHeight = 8;
            switch (levelId - 1) {
                case 9:
                case 21:
                    mapHeight = 7;
                    break;
                case 10:
                case 19:
                case 20:
                case 57:
                case 58:
                case 59:
                case 62:
                case 63:
                case 64:
                    mapHeight = 11;
                    break;
                case 17:
                    mapHeight = 6;
                    break;
                case 18:
                    mapHeight = 10;
                    break;
                case 25:
                    mapHeight = 7;
                    break;
                case 60:
                case 61:
                    mapHeight = 5;
            }
        }
        parseLevel(levelStream, levelId, true);
        level = levelId - 1;
        // The pending particle effect is restored only on levels with a backdrop code.
        if (pendingEffect != -1 && level < levelCodes.length && levelCodes[level] != -1) {
            Game.entities.addElement(new ParticleSystem(pendingEffect, false));
        }
        initClouds();
        spawnDust();
        // The player joins the unit list only while connected and holding an item list.
        if (ServerConnection.getInstance().isConnected() && GameMidlet.player.items != null) {
            addUnit(GameMidlet.player);
        }
        if (Game.loadState == 0) {
            Game.loadState = 1;
        }
        System.gc();
    }

    /**
     * Builds cellTypes from tileIndices in two passes: a base pass mapping tile ranges to floor or
     * wall, then a switch for special tiles that sets cell types, replaces drawn tiles, spawns
     * effects and run labels. Afterwards it marks world items and records, then places the player.
     * The byte counters make only the first tile of each kind spawn its label.
     */
    public final void parseLevel(InputStream levelData, int levelIndex, boolean buildGameFlow) {
        byte closeCount = 0;
        byte pendingCount = 0;
        byte shopCount = 0;
        byte gateCount = 0;
        byte friendCount = 0;
        byte repairCount = 0;
        byte buyCount = 0;
        byte inventoryCount = 0;
        byte barnCount = 0;
        byte plotCount = 0;
        byte leftSideCount = 0;
        byte midSideCount = 0;
        byte rightSideCount = 0;
        byte exitCount = 0;
        byte farmCount = 0;
        byte doorCount = 0;
        byte pickerCount = 0;
        byte noticeCount = 0;
        byte heroCount = 0;
        byte editCount = 0;
        byte decorCount = 0;
        byte wideDecorCount = 0;
        byte altDecorCount = 0;
        byte listFourCount = 0;
        byte portalCount = 0;
        byte listFiveCount = 0;
        byte labelCount = 0;
        byte slotCount = 0;
        byte[] groupCounts = new byte[13];
        try {
            if (levelData != null) {
                // Each byte of the level is one tile, so the width is the byte count divided by
                // mapHeight.
                mapWidth = (short) (levelData.available() / mapHeight);
                tileIndices = new short[mapHeight * mapWidth];
            }
            // With buildGameFlow false, as from applyEditorMap, the caller's cellTypes is kept.
            if (buildGameFlow) {
                cellTypes = new byte[mapHeight * mapWidth];
            }
            for (int tileIndex = 0; tileIndex < mapHeight * mapWidth; tileIndex++) {
                if (levelData != null) {
                    tileIndices[tileIndex] = (short) levelData.read();
                }
            }
            // Base pass: -4 is floor and -5 wall; -3 and -6 keep the type the editor already set;
            // 67 and 85 become 76 and 20 to 23 become 79; other tiles below 7 are floor, the rest
            // 88. Tiles 44 to 55, 111 and 112 are then forced to floor, and 62 becomes 56 except
            // on level 62. E.g. tile 50 becomes 88, then 80.
            for (int tileIndex = 0; tileIndex < mapHeight * mapWidth; tileIndex++) {
                if (tileIndices[tileIndex] == -4) {
                    cellTypes[tileIndex] = 80;
                } else {
                    if (tileIndices[tileIndex] == -5) {
                        cellTypes[tileIndex] = 88;
                    } else {
                        if (tileIndices[tileIndex] != -3 && tileIndices[tileIndex] != -6) {
                            if (tileIndices[tileIndex] == 67 || tileIndices[tileIndex] == 85) {
                                cellTypes[tileIndex] = 76;
                            } else {
                                if (tileIndices[tileIndex] < 20 || tileIndices[tileIndex] > 23) {
                                    cellTypes[tileIndex] = tileIndices[tileIndex] < 7 ? (byte) 80 : (byte) 88;
                                } else {
                                    cellTypes[tileIndex] = 79;
                                }
                            }
                            if (tileIndices[tileIndex] >= 44 && tileIndices[tileIndex] <= 55) {
                                cellTypes[tileIndex] = 80;
                            }
                            if (tileIndices[tileIndex] == 62 && levelIndex - 1 != 62) {
                                cellTypes[tileIndex] = 56;
                            }
                            if (tileIndices[tileIndex] == 111 || tileIndices[tileIndex] == 112) {
                                cellTypes[tileIndex] = 80;
                            }
                        }
                    }
                }
                // Special tiles are handled when level data was read or screenId is not 11. A -1
                // tile, which includes reads past the end of the stream, becomes a wall.
                if (levelData != null || GameMidlet.screenId != 11) {
                    switch (tileIndices[tileIndex]) {
                        case -1:
                            cellTypes[tileIndex] = 88;
                            break;
                        case 24:
                        case 25:
                        case 26:
                            if (buildGameFlow) {
                                spawnEffect(845, indexToPixelX(tileIndex) + 11, indexToPixelY(tileIndex));
                            }
                            break;
                        case 27:
                            if (buildGameFlow) {
                                spawnEffect(844, indexToPixelX(tileIndex) + 11, indexToPixelY(tileIndex) + 1);
                            }
                            break;
                        case 28:
                            if (buildGameFlow) {
                                if (!ServerConnection.getInstance().isConnected()) {
                                    tileIndices[tileIndex] = 4;
                                    break;
                                }
                                spawnEffect(0, indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + cellSize - 2);
                            }
                            break;
                        case 63:
                        case 65:
                            if (levelIndex - 1 != 10 && levelIndex - 1 != 19) {
                                cellTypes[tileIndex] = 27;
                                addRunLabel(tileIndex, exitCount++, 0);
                            }
                            break;
                        case 69:
                            if (levelIndex - 1 != 10 && levelIndex - 1 != 19 && !bonusEnabled) {
                                break;
                            }
                            cellTypes[tileIndex] = (byte) (noticeCount + 72);
                            noticeCount++;
                            break;
                        case 97:
                            cellTypes[tileIndex] = 54;
                            break;
                        case 98:
                            cellTypes[tileIndex] = 29;
                            spawnLabel(846, tileIndex);
                            if (levelIndex - 1 != 10 && levelIndex - 1 != 19) {
                                break;
                            }
                            tileIndices[tileIndex] = 56;
                            break;
                        case 102: {
                            cellTypes[tileIndex] = 76;
                            // Each hero tile adds a home point at the cell's bottom centre and an
                            // off-screen start: 20 pixels left of the map for even counts and 20
                            // pixels right of the screen for odd ones.
                            BattleScreen.homePositions.addElement(new Position(indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + cellSize));
                            Position spawnTarget = new Position(-20, indexToPixelY(tileIndex) + cellSize);
                            if (heroCount % 2 == 1) {
                                spawnTarget.x = (Game.screenWidth + 20) / Layout.scale;
                            }
                            BattleScreen.targetPositions.addElement(spawnTarget);
                            heroCount++;
                            break;
                        }
                        case 110:
                            FarmScreen.labelPos = new Position(indexToPixelX(tileIndex) - cellSize + 8, indexToPixelY(tileIndex) - 2);
                            spawnEffect(847, indexToPixelX(tileIndex) + 11, indexToPixelY(tileIndex));
                            break;
                        case 115:
                            if (portalCount == 0) {
                                spawnEffect(830, indexToPixelX(tileIndex) + 48, indexToPixelY(tileIndex) + cellSize - 2);
                                addRunLabel(tileIndex, portalCount++, 2);
                            }
                            setCell(tileIndex, (byte) 10, 96);
                            break;
                        case 116:
                            if (closeCount == 0) {
                                spawnLabel(828, tileIndex);
                                addRunLabel(tileIndex, closeCount++, 2);
                            }
                            setCell(tileIndex, (byte) 55, 5);
                            // Tiles 116, 129 and 131 draw the tile of the cell below, which
                            // assumes they are not on the bottom row.
                            tileIndices[tileIndex] = tileIndices[tileIndex + mapWidth];
                            break;
                        case 117:
                        case 148:
                            if (pendingCount == 0) {
                                if (levelIndex - 1 == 17) {
                                    spawnLabel(836, tileIndex);
                                } else {
                                    spawnLabel(829, tileIndex);
                                }
                                addRunLabel(tileIndex, pendingCount++, 2);
                            }
                            setCell(tileIndex, tileIndices[tileIndex] == 117 ? (byte) 57 : (byte) 62, 96);
                            break;
                        case 118:
                        case 119:
                        case 120:
                        case 121:
                        case 122:
                        case 123:
                        case 124:
                        case 125:
                        case 126: {
                            // Tiles 118 to 126 become cell types 0 to 8 with group counters 0 to
                            // 8; counters 9 to 12 serve tiles 152 to 155.
                            int group = tileIndices[tileIndex] - 118;
                            addRunLabel(tileIndex, groupCounts[group]++, 0);
                            setCellType(tileIndex, (byte) group);
                            break;
                        }
                        case 127:
                            cellTypes[tileIndex] = -1;
                            addRunLabel(tileIndex, pickerCount++, 0);
                            // level -1 means this is the first level loaded; in that case the
                            // vehicle brings the player to this cell.
                            if (LevelWorld.level == -1 && levelIndex != 21 && backdrop != null) {
                                Vehicle.target = new Position(indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) - (cellSize / 2));
                                vehicle.start((byte) 1);
                            }
                            copyNeighborTile(tileIndex, tileIndices);
                            break;
                        case 128:
                            // farmCount steps by 2, so only the first farm tile gets a run label.
                            addRunLabel(tileIndex, farmCount, 0);
                            setCell(tileIndex, (byte) 25, 55);
                            farmCount = (byte) (farmCount + 2);
                            break;
                        case 129:
                            if (gateCount == 0) {
                                spawnLabel(840, tileIndex);
                                addRunLabel(tileIndex, gateCount++, 0);
                            }
                            setCell(tileIndex, (byte) 24, 5);
                            tileIndices[tileIndex] = tileIndices[tileIndex + mapWidth];
                            break;
                        case 130:
                            setCell(tileIndex, (byte) 80, 7);
                            FarmScreen.getInstance().plotOrigins[plotCount] = new Position(indexToPixelX(tileIndex) / cellSize, indexToPixelY(tileIndex) / cellSize, 0);
                            plotCount++;
                            break;
                        case 131:
                            if (shopCount == 0) {
                                spawnLabel(831, tileIndex);
                                addRunLabel(tileIndex, shopCount++, 2);
                            }
                            setCell(tileIndex, (byte) 52, 51);
                            tileIndices[tileIndex] = tileIndices[tileIndex + mapWidth];
                            break;
                        case 132:
                            if (friendCount == 0) {
                                spawnLabel(841, tileIndex);
                                addRunLabel(tileIndex, friendCount++, 2);
                            }
                            setCell(tileIndex, (byte) 53, 5);
                            break;
                        case 133:
                            addRunLabel(tileIndex, doorCount++, 0);
                            // A door is type 9 except on level 19, and on level 57 when entered
                            // from level 17, where it is 17.
                            if (levelIndex - 1 != 19 && (levelIndex - 1 != 57 || LevelWorld.level != 17)) {
                                setCell(tileIndex, (byte) 9, -1);
                                break;
                            }
                            setCell(tileIndex, (byte) 17, -1);
                            break;
                        case 135:
                        case 149:
                            if (repairCount == 0) {
                                spawnLabel(832, tileIndex);
                                addRunLabel(tileIndex, repairCount++, 2);
                            }
                            setCell(tileIndex, tileIndices[tileIndex] == 135 ? (byte) 58 : (byte) 63, 96);
                            break;
                        case 136:
                        case 150:
                            if (buyCount == 0) {
                                spawnEffect(833, indexToPixelX(tileIndex) + 48, indexToPixelY(tileIndex) + cellSize - 2);
                                addRunLabel(tileIndex, buyCount++, 2);
                            }
                            setCell(tileIndex, tileIndices[tileIndex] == 136 ? (byte) 59 : (byte) 64, 96);
                            break;
                        case 137:
                            if (inventoryCount == 0) {
                                spawnLabel(834, tileIndex);
                                addRunLabel(tileIndex, inventoryCount++, 2);
                            }
                            setCell(tileIndex, (byte) 28, 4);
                            break;
                        case 138:
                            if (listFourCount == 0) {
                                spawnLabel(842, tileIndex);
                            }
                            setCell(tileIndex, (byte) 77, 0);
                            listFourCount++;
                            break;
                        case 139:
                            if (listFiveCount == 0) {
                                spawnLabel(843, tileIndex);
                            }
                            setCell(tileIndex, (byte) 78, 0);
                            listFiveCount++;
                            break;
                        case 140:
                            if (barnCount == 0) {
                                spawnLabel(835, tileIndex);
                            }
                            setCell(tileIndex, (byte) 81, levelIndex - 1 == 25 ? 55 : 0);
                            barnCount++;
                            break;
                        case 141:
                            if (editCount == 0) {
                                addRunLabel(tileIndex, editCount++, 0);
                            }
                            setCellType(tileIndex, (byte) 11);
                            break;
                        case 143:
                            setCell(tileIndex, (byte) 80, 55);
                            // The coop cell becomes type 84 and spawns its marker only when coop
                            // animals exist; the barn pen below likewise records its position only
                            // when barn animals exist.
                            if (CoopAnimal.spawnCount > 0) {
                                setCell(tileIndex, (byte) 84, 112);
                                spawnEffect(-5, indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + (cellSize / 2));
                                CoopAnimal.playerPos = new Position(indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + (cellSize / 2));
                            }
                            break;
                        case 144:
                            setCell(tileIndex, (byte) 80, 5);
                            if (FarmerSprite.spawnCount > 0) {
                                setCell(tileIndex, (byte) 85, 5);
                                spawnEffect(-6, indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + (cellSize / 2));
                                FarmerSprite.homePosition = new Position(indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + (cellSize / 2));
                            }
                            break;
                        case 145:
                            setCell(tileIndex, (byte) 80, 111);
                            CoopAnimal.homePoint = new Position(indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + (cellSize / 2));
                            break;
                        case 146:
                            setCell(tileIndex, (byte) 80, 5);
                            if (BarnAnimal.count > 0) {
                                BarnAnimal.spawnPos = new Position(indexToPixelX(tileIndex) + (cellSize / 2), indexToPixelY(tileIndex) + (cellSize / 2));
                            }
                            break;
                        case 147: {
                            // Sign tile is 5 on level 25, 47 on levels 10 and 19, 0 on level 13,
                            // otherwise 4.
                            int signTile = 4;
                            if (levelIndex - 1 == 25) {
                                signTile = 5;
                            } else if (levelIndex - 1 != 10 && levelIndex - 1 != 19) {
                                if (levelIndex - 1 == 13) {
                                    signTile = 0;
                                }
                            } else {
                                signTile = 47;
                            }
                            setCell(tileIndex, (byte) 89, signTile);
                            spawnLabel(848, tileIndex);
                            break;
                        }
                        case 151:
                            addRunLabel(tileIndex, doorCount++, 0);
                            setCell(tileIndex, (byte) 12, -1);
                            break;
                        case 152:
                            addRunLabel(tileIndex, groupCounts[9], 0);
                            groupCounts[9]++;
                            setCell(tileIndex, (byte) 13, 6);
                            break;
                        case 153:
                            addRunLabel(tileIndex, groupCounts[10], 0);
                            setCell(tileIndex, (byte) 14, 0);
                            groupCounts[10]++;
                            break;
                        case 154:
                            addRunLabel(tileIndex, groupCounts[11], 0);
                            setCell(tileIndex, (byte) 15, 0);
                            groupCounts[11]++;
                            break;
                        case 155:
                            addRunLabel(tileIndex, groupCounts[12], 0);
                            groupCounts[12]++;
                            setCell(tileIndex, (byte) 16, 43);
                            break;
                        case 160:
                            setCell(tileIndex, (byte) 88, 96);
                            // Only every third tile of kind 160, and every fourth of kinds 161 and
                            // 162, spawns its effect, so a wide object draws once per span.
                            if (decorCount % 3 == 0) {
                                spawnEffect(836, indexToPixelX(tileIndex) + 37, indexToPixelY(tileIndex) + cellSize);
                            }
                            decorCount++;
                            break;
                        case 161:
                            setCell(tileIndex, (byte) 88, 96);
                            if (wideDecorCount % 4 == 0) {
                                spawnEffect(837, indexToPixelX(tileIndex) + 48, indexToPixelY(tileIndex) + cellSize);
                            }
                            wideDecorCount++;
                            break;
                        case 162:
                            setCell(tileIndex, (byte) 88, 96);
                            if (altDecorCount % 4 == 0) {
                                spawnEffect(838, indexToPixelX(tileIndex) + 48, indexToPixelY(tileIndex) + cellSize);
                            }
                            altDecorCount++;
                            break;
                        case 163:
                            addRunLabel(tileIndex, leftSideCount++, 0);
                            setCell(tileIndex, (byte) 68, 96);
                            break;
                        case 164:
                            addRunLabel(tileIndex, midSideCount++, 0);
                            setCell(tileIndex, (byte) 69, 96);
                            break;
                        case 165:
                            addRunLabel(tileIndex, rightSideCount++, 0);
                            setCell(tileIndex, (byte) 70, 96);
                            break;
                        case 166:
                            if (portalCount == 0) {
                                spawnEffect(836, indexToPixelX(tileIndex) + cellSize, indexToPixelY(tileIndex) + cellSize - 2);
                                addRunLabel(tileIndex, portalCount++, 2);
                            }
                            setCell(tileIndex, (byte) 19, 96);
                            break;
                        case 167:
                            if (rightSideCount == 0) {
                                addRunLabel(tileIndex, rightSideCount++, 2);
                                spawnLabel(837, tileIndex);
                            }
                            setCell(tileIndex, (byte) 18, 96);
                            break;
                        case 168:
                            addRunLabel(tileIndex, rightSideCount++, 0);
                            setCell(tileIndex, (byte) 17, 77);
                            break;
                        case 169:
                            if (labelCount == 0) {
                                addLabel(Strings.enterLabel, indexToPixelX(tileIndex) + cellSize / 2, indexToPixelY(tileIndex) + cellSize / 2);
                            }
                            labelCount++;
                            setCell(tileIndex, (byte) 56, 46);
                            break;
                        case 170:
                            FarmScreen.farmEnd = new Position(indexToPixelX(tileIndex), indexToPixelY(tileIndex));
                            setCell(tileIndex, (byte) 80, 39);
                            break;
                        case 171:
                            FarmScreen.farmStart = new Position(indexToPixelX(tileIndex) + 24, indexToPixelY(tileIndex) + 24);
                            setCell(tileIndex, (byte) 88, 13);
                            break;
                        case 172:
                            cellTypes[tileIndex] = (byte) (noticeCount + 72);
                            noticeCount++;
                            break;
                        case 173:
                            addRunLabel(tileIndex, slotCount++, 0);
                            setCell(tileIndex, (byte) 71, 47);
                            break;
                        // Any unlisted tile resets the slot and picker counters, so each separate
                        // run of tiles 173 or 127 gets its own label.
                        default:
                            slotCount = 0;
                            pickerCount = 0;
                            break;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // World items whose kind equals the one-based level mark their footprint cells and are
        // added to effects at pixel positions.
        for (int itemIndex = 0; itemIndex < ItemTable.worldItems.size(); itemIndex++) {
            WorldObject worldItem = (WorldObject) ItemTable.worldItems.elementAt(itemIndex);
            if (worldItem.kind == levelIndex) {
                applyTemplate(worldItem, ItemTable.findEntry(worldItem.spriteId));
                effects.addElement(new WorldObject(worldItem.kind, worldItem.x * cellSize, worldItem.y * cellSize, worldItem.frame, worldItem.spriteId));
            }
        }
        if (ItemTable.records != null) {
            for (int recordIndex = 0; recordIndex < ItemTable.records.size(); recordIndex++) {
                Record record = (Record) ItemTable.records.elementAt(recordIndex);
                for (int pointIndex = 0; pointIndex < record.entries.size(); pointIndex++) {
                    Position point = (Position) record.entries.elementAt(pointIndex);
                    if (point.z == levelIndex) {
                        // Record cells become type 83, which handleTap turns into a use menu.
                        if (point.y * mapWidth + point.x >= 0 && point.y * mapWidth + point.x < cellTypes.length) {
                            cellTypes[point.y * mapWidth + point.x] = 83;
                        }
                        addLabel(record.name, point.x * cellSize + (cellSize / 2), point.y * cellSize + (cellSize / 2));
                    }
                }
            }
        }
        // Effects were added in tile order, so they are re-sorted for drawSprites.
        sortByY(effects);
        // The rewrite to 53 only changes the cell type the player is placed beside; both callers
        // overwrite level afterwards.
        if (LevelWorld.level == 24 && FarmScreen.farmId != GameMidlet.player.id) {
            LevelWorld.level = 53;
        }
        int entryTileType;
        // The player enters beside the first cell whose type equals the previous zero-based level,
        // which the group tiles 118 to 126 encode as types 0 to 8; in editor mode fallbackTile is
        // used instead.
        if ((entryTileType = LevelWorld.level) != -1 && mode != -1) {
            entryTileType = fallbackTile;
        }
        // Place the player beside the first run of cells leading to the entry tile.
        int cellIndex = 0;
        while (cellIndex < cellTypes.length) {
            int cellX = cellIndex % mapWidth;
            int cellY = cellIndex / mapWidth;
            if (cellTypes[cellY * mapWidth + cellX] != (short) entryTileType) {
                cellIndex++;
                continue;
            }
            Position entryPosition = null;
            // A horizontal run places the player at its centre, one cell below, or one cell above
            // when the run is on the bottom row. A run over cells 5 to 7 of row 0 gives x = 120 +
            // 36 = 156 and y = 12 + 24 = 36.
            if (cellIndex + 1 < cellTypes.length && cellTypes[cellIndex] == cellTypes[cellIndex + 1]) {
                for (int runEnd = cellIndex; runEnd < cellTypes.length; runEnd++) {
                    if (cellTypes[runEnd] != cellTypes[runEnd + 1]) {
                        int verticalOffset = (cellIndex / mapWidth == mapHeight - 1) ? -cellSize : cellSize;
                        entryPosition = new Position(indexToPixelX(cellIndex) + (runEnd - cellIndex + 1) * cellSize / 2, indexToPixelY(cellIndex) + cellSize / 2 + verticalOffset);
                        break;
                    }
                }
            } else if (cellIndex + mapWidth < cellTypes.length && cellTypes[cellIndex] == cellTypes[cellIndex + mapWidth]) {
                for (int runEnd = cellIndex; runEnd < cellTypes.length; runEnd = runEnd + mapWidth) {
                    if (cellTypes[runEnd] != cellTypes[runEnd + mapWidth]) {
                        int horizontalOffset = (cellIndex % mapWidth == 0) ? cellSize : -cellSize;
                        entryPosition = new Position(indexToPixelX(cellIndex) + cellSize / 2 + horizontalOffset, indexToPixelY(cellIndex) + ((runEnd - cellIndex) / mapWidth + 1) * cellSize / 2);
                        break;
                    }
                }
            }
            if (entryPosition != null) {
                GameMidlet.player.x = entryPosition.x;
                GameMidlet.player.y = entryPosition.y;
            }
            // Only the first matching cell is used; without a run the player keeps its position.
            break;
        }
        // A hotspot tapped earlier becomes the placement type for the next editor-mode load.
        if (queuedAction != -1) {
            fallbackTile = queuedAction;
        }
        Camera.getInstance().setZone(levelIndex);
        // The route buffers follow the new map size, so a map change never leaves them too small
        // for handleDragInput.
        if (Game.touchMode) {
            short width = mapWidth;
            short height = mapHeight;
            this.visited = new boolean[width][height];
            this.bfsQueue = new short[width * height];
            this.bfsParent = new short[width * height];
            this.pathCells = new short[width * height];
        }
    }

    /**
     * Positive ids become image sprites and zero or negative ids plain map objects; both go into
     * effects unsorted, so callers sort afterwards.
     */
    public static void spawnEffect(int id, int x, int y) {
        if (mode != -1) {
            return;
        }
        MapObject entry = null;
        if (id > 0) {
            entry = new ImageSprite(id, x, y, 0);
        } else {
            entry = new MapObject(id, x, y, 0);
        }
        effects.addElement(entry);
    }

    /**
     * The label is centred over the run of equal tiles starting at the cell and sits 4 pixels
     * above the cell's bottom.
     */
    private static void spawnLabel(int imageId, int tileIndex) {
        if (mode != -1) {
            return;
        }
        ImageSprite label = new ImageSprite(imageId, indexToPixelX(tileIndex) + spanLength(tileIndex, tileIndices),
                indexToPixelY(tileIndex) + cellSize - 4, 0);
        effects.addElement(label);
    }

    /**
     * indexToPixelX and indexToPixelY give the unscaled top-left corner of a cell index, e.g.
     * index 22 with width 20 and cellSize 24 is (48, 24).
     */
    private static int indexToPixelX(int index) {
        return index % mapWidth * cellSize;
    }

    private static int indexToPixelY(int index) {
        return index / mapWidth * cellSize;
    }

    /**
     * Sets the logical type and the drawn tile together, so the cell can look different from its
     * raw code.
     */
    private static void setCell(int index, byte type, int tileType) {
        cellTypes[index] = type;
        tileIndices[index] = (short) tileType;
    }

    /**
     * Top-row cells draw tile 43, the rest tile 6.
     */
    private static void setCellType(int index, byte type) {
        cellTypes[index] = type;
        if (index / mapWidth == 0) {
            tileIndices[index] = 43;
            return;
        }
        tileIndices[index] = 6;
    }

    /**
     * Sets type 51, which isFloor accepts, at column x and row y; the type argument is not used.
     */
    public static void markCell(int x, int y, byte type) {
        cellTypes[y * mapWidth + x] = 51;
    }

    /**
     * Labels are added only while the server connection is up.
     */
    private static void addLabel(String text, int x, int y) {
        if (ServerConnection.getInstance().connected) {
            effects.addElement(new AnimatedLabel(text, x, y));
        }
    }

    /**
     * Linear search by sprite id; returns null when none matches, and templates must not be null.
     */
    public static MapObjectTemplate findTemplate(int id) {
        int size = templates.size();
        for (int i = 0; i < size; i++) {
            MapObjectTemplate template = (MapObjectTemplate) templates.elementAt(i);
            if (template.spriteId == id) {
                return template;
            }
        }
        return null;
    }

    /**
     * Four clouds, by day only; at night the array stays null and nothing moves or draws. Start
     * x is in steps of 20 from the camera, and the generator is reseeded afterwards.
     */
    private void initClouds() {
        this.clouds = null;
        if (dayPhase == 1) {
            return;
        }
        this.clouds = new Position[4];
        for (int i = 0; i < this.clouds.length; i++) {
            int x = Camera.getInstance().x + GameUtil.nextRandom(Game.screenWidth / 20 + 5) * 20;
            int y = -110 - GameUtil.nextRandom(3) * 10;
            this.clouds[i] = new Position(x, y);
        }
        GameUtil.reseed();
    }

    /**
     * Exchange sort in place, ascending y; each later element smaller than the current slot's is
     * swapped in. Equal y keeps relative order only when no swap happens between them. It returns
     * the same Vector.
     */
    public static Vector sortByY(Vector list) {
        try {
            int size = list.size();
            for (int i = 0; i < size - 1; i++) {
                Sprite first = (Sprite) list.elementAt(i);
                for (int j = i + 1; j < size; j++) {
                    Sprite second = (Sprite) list.elementAt(j);
                    if (first.y > second.y) {
                        list.setElementAt(first, j);
                        list.setElementAt(second, i);
                        first = second;
                    }
                }
            }
            return list;
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * The three optional layers go back to null; updateWorld and the draw methods test for null
     * before use.
     */
    private static void clearLists() {
        Game.entities.removeAllElements();
        effects.removeAllElements();
        units.removeAllElements();
        projectiles.removeAllElements();
        midEffects = null;
        topEffects = null;
        timers = null;
        System.gc();
    }

    /**
     * True when a walker may not step onto the cell at an unscaled pixel position: it is neither
     * floor nor one of the passable cell types.
     */
    public static boolean isBlockedAt(int x, int y) {
        int type = cellTypeAt(x, y);
        return type != 80 && !isPassable(type);
    }

    /**
     * Floor means type 80 or the marked type 51.
     */
    public static boolean isFloor(int x, int y) {
        int type = cellTypeAt(x, y);
        if (type != 80 && type != 51) {
            return false;
        }
        return true;
    }

    /**
     * Takes unscaled pixels; x 50, y 30 with width 20 is index 1 * 20 + 2 = 22. Positions outside
     * the array, or with negative x, return -2.
     */
    public static int cellTypeAt(int x, int y) {
        if (x >= 0 && x <= mapWidth * cellSize && y / cellSize * mapWidth + x / cellSize >= 0
                && y / cellSize * mapWidth + x / cellSize < cellTypes.length) {
            return cellTypes[y / cellSize * mapWidth + x / cellSize];
        }
        return -2;
    }

    /**
     * Same lookup as cellTypeAt, returning the index or -1.
     */
    public static int cellIndexAt(int x, int y) {
        if (x >= 0 && x <= mapWidth * cellSize && y / cellSize * mapWidth + x / cellSize < cellTypes.length) {
            return y / cellSize * mapWidth + x / cellSize;
        }
        return -1;
    }

    /**
     * Only kind-0 sprites carry an id here; returns null when none matches.
     */
    public static Unit findUnitById(int id) {
        for (int i = 0; i < units.size(); i++) {
            Sprite sprite = (Sprite) units.elementAt(i);
            if (sprite.type == 0 && ((Walker) sprite).id == id) {
                return (Unit) sprite;
            }
        }
        return null;
    }

    /**
     * All current screen entities are flagged for removal before the new effect is added; -1 just
     * clears them.
     */
    public static void setEffect(byte effectId) {
        for (int i = 0; i < Game.entities.size(); i++) {
            ((ScreenEntity) Game.entities.elementAt(i)).removed = true;
        }
        if (effectId != -1) {
            Game.entities.addElement(new ParticleSystem(effectId, true));
        }
        pendingEffect = effectId;
    }

    /**
     * dropId -1 means the unit has no follower.
     */
    public static void addFollower(Unit unit) {
        if (unit.dropId != -1) {
            Wanderer follower = new Wanderer(unit);
            units.addElement(follower);
        }
    }

    /**
     * Followers are kind 4 and found by their owner's id.
     */
    public static Wanderer findFollower(int id) {
        for (int i = 0; i < units.size(); i++) {
            Sprite sprite = (Sprite) units.elementAt(i);
            if (sprite.type == 4 && ((Wanderer) sprite).owner.id == id) {
                return (Wanderer) sprite;
            }
        }
        return null;
    }

    public static void addUnit(Unit unit) {
        units.addElement(unit);
        unit.refresh();
    }

    /**
     * Removing a unit also removes its follower, if any.
     */
    public static void removeUnit(Unit unit) {
        units.removeElement(unit);
        Wanderer follower;
        if ((follower = findFollower(unit.id)) != null) {
            units.removeElement(follower);
        }
    }

    /**
     * Clears the selection first so drawSprites never marks a removed sprite.
     */
    public static void removeSprite(Sprite sprite) {
        if (selectedUnit == sprite) {
            selectedUnit = null;
        }
        units.removeElement(sprite);
    }

    /**
     * Editor maps bring their own tile sheet; applyEditorMap then rebuilds the level from the
     * current tileIndices.
     */
    public final void loadEditorMap(byte newMode, byte[] imageData) {
        LevelWorld.mode = newMode;
        tileSet = new FrameImage(GameUtil.createImageFromBytes(imageData), cellSize * Layout.scale, Layout.scale * cellSize);
        applyEditorMap();
    }

    /**
     * Copies the left neighbour's tile, or the right one in column 0.
     */
    private static void copyNeighborTile(int index, short[] tiles) {
        if (index % mapWidth == 0) {
            tiles[index] = tiles[index + 1];
            return;
        }
        tiles[index] = tiles[index - 1];
    }

    /**
     * Translates an editor grid into parseLevel's codes: values below frameCount become floor
     * (-4), below twice frameCount wall (-5), and above that a group = value - 2 * frameCount
     * picks a special tile or hotspot type 30 + group. With frameCount 40, value 95 is group 15, a
     * slot tile. tiles keeps the drawn copy, which replaces tileIndices after parsing.
     */
    public final void applyEditorMap() {
        Vehicle.active = false;
        clearLists();
        addUnit(GameMidlet.player);
        // tiles starts as the raw grid and receives neighbour copies, so special cells draw like
        // the surrounding ground.
        short[] tiles = new short[tileIndices.length];
        cellTypes = new byte[tileIndices.length];
        byte[] groupCounts = new byte[34];
        byte noticeCount = 0;
        for (int i = 0; i < tileIndices.length; i++) {
            tiles[i] = tileIndices[i];
        }
        bonusEnabled = false;
        for (int i = 0; i < tileIndices.length; i++) {
            if (tileIndices[i] < tileSet.frameCount) {
                tileIndices[i] = -4;
            } else if (tileIndices[i] < tileSet.frameCount << 1) {
                tileIndices[i] = -5;
            } else {
                int group = tileIndices[i] - (tileSet.frameCount << 1);
                switch (group) {
                    case 0: {
                        tileIndices[i] = 98;
                        ImageSprite label = new ImageSprite(846, indexToPixelX(i) + cellSize / 2, indexToPixelY(i) + cellSize / 2, 0);
                        effects.addElement(label);
                        break;
                    }
                    case 2:
                        tileIndices[i] = 127;
                        break;
                    case 3:
                        tileIndices[i] = 140;
                        break;
                    case 12:
                        tileIndices[i] = 138;
                        break;
                    case 13:
                        tileIndices[i] = 139;
                        break;
                    case 14:
                        bonusEnabled = true;
                        addRunLabel(i, noticeCount, 0);
                        noticeCount++;
                        tileIndices[i] = 172;
                        tiles[i] = 33;
                        break;
                    case 15:
                        tiles[i] = 0;
                        tileIndices[i] = 173;
                        break;
                    default:
                        addRunLabel(i, groupCounts[group], 0);
                        cellTypes[i] = (byte) (group + 30);
                        tileIndices[i] = -3;
                        break;
                }
                // The first tile of each group above 0 gets its hotspot icon, when one is defined,
                // centred over its run.
                if (group > 0 && groupCounts[group] == 0 && group - 1 < CityMapScreen.hotspotIcons.length
                        && CityMapScreen.hotspotIcons[group - 1] != -1) {
                    ImageSprite label = new ImageSprite(CityMapScreen.hotspotIcons[group - 1], indexToPixelX(i) + spanLength(i, tiles),
                            indexToPixelY(i) + cellSize - 4, 0);
                    effects.addElement(label);
                }
                // Group 14 keeps its explicit tile 33 instead of copying a neighbour.
                if (group != 14) {
                    copyNeighborTile(i, tiles);
                }
                groupCounts[group]++;
            }
        }
        Camera.cameraLocked = false;
        GameMidlet.player.mode = 0;
        // parseLevel gets no stream and buildGameFlow false, so it keeps the cellTypes filled
        // above and only handles the special codes.
        parseLevel(null, CityMapScreen.regionId + 1, false);
        level = CityMapScreen.regionId;
        tileIndices = tiles;
        Camera.getInstance().setZone(CityMapScreen.regionId + 1);
        Game.resetScene();
        // Forgetting the cached backdrop and phase makes the next loadLevel rebuild both, since
        // the editor replaced tileSet.
        lastBackdropId = -1;
        lastDayPhase = -1;
        // Spawned objects mark their template footprint and are added as copies at pixel
        // positions, keeping the tile flag.
        if (spawnList != null && templates != null) {
            for (int i = 0; i < spawnList.size(); i++) {
                WorldObject spawn = (WorldObject) spawnList.elementAt(i);
                MapObjectTemplate template = findTemplate(spawn.spriteId);
                applyTemplate(spawn, template);
                WorldObject copy = new WorldObject(spawn.kind, spawn.x * cellSize, spawn.y * cellSize, spawn.frame, spawn.spriteId);
                copy.isTile = spawn.isTile;
                effects.addElement(copy);
            }
            sortByY(effects);
        }
        PacketSender.getInstance().sendMove(CityMapScreen.regionId, -1);
    }

    /**
     * Half the run of equal tiles starting at index, in pixels: a run of 3 gives 36 with cellSize
     * 24.
     */
    private static int spanLength(int index, short[] tiles) {
        for (int i = index; i < tiles.length; i++) {
            if (tiles[i] != tiles[i + 1]) {
                return (i - index + 1) * cellSize / 2;
            }
        }
        return 0;
    }

    // Adds a label at the centre of the run of equal tiles starting at index; only the first tile of a group is labelled.
    private static void addRunLabel(int index, byte count, int labelKind) {
        if (count != 0) {
            return;
        }
        // Horizontal runs are labelled at their centre, half a cell into the cell, a full cell in
        // editor mode, and half a cell lower again for label kind 2.
        if (index + 1 < tileIndices.length && tileIndices[index] == tileIndices[index + 1]) {
            for (int i = index; i < tileIndices.length; i++) {
                if (tileIndices[i] != tileIndices[i + 1]) {
                    addLabel(labelKind != 1 ? Strings.enterLabel : "thoat", indexToPixelX(index) + (i - index + 1) * cellSize / 2,
                            indexToPixelY(index) + (mode == -1 ? cellSize / 2 : cellSize) + (labelKind == 2 ? cellSize / 2 : 0));
                    return;
                }
            }
            return;
        }
        // Vertical runs are labelled 3 pixels in from the left edge, half way down the run.
        if (index + mapWidth < tileIndices.length && tileIndices[index] == tileIndices[index + mapWidth]) {
            for (int i = index; i < tileIndices.length; i += mapWidth) {
                if (tileIndices[i] != tileIndices[i + mapWidth]) {
                    addLabel(labelKind != 1 ? Strings.enterLabel : "thoat", indexToPixelX(index) + 3,
                            indexToPixelY(index) + ((i - index) / mapWidth + 1) * cellSize / 2);
                    return;
                }
            }
        }
    }

    /**
     * Template kind 1 marks its cells as 79, kind 2 as 67, others as 88; item positions are cell
     * offsets from the object's cell.
     */
    private static void applyTemplate(WorldObject object, MapObjectTemplate template) {
        int type = 88;
        if (template.kind == 1) {
            type = 79;
        } else if (template.kind == 2) {
            type = 67;
        }
        for (int i = 0; i < template.items.size(); i++) {
            Position cell = (Position) template.items.elementAt(i);
            cellTypes[(object.y + cell.y) * mapWidth + (object.x + cell.x)] = (byte) type;
        }
    }
}
