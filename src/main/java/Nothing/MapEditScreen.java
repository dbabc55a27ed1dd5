/*
 * Runs the screen for viewing and editing a house map. loadMap installs a tile grid and gives each
 * cell a free or blocked type from solidThreshold, works out a spawn point from marked bottom-row
 * tiles, and places the map's objects. While editing, handleInput moves a cell cursor and
 * paintOverlay highlights the cells where the selected tile or object may go. Painted tiles are
 * written straight into LevelWorld.tileIndices, with a backup snapshot kept so a server reply can
 * restore them, and each object's footprint is stamped into or released from LevelWorld.cellTypes.
 * Menu entries carry small integer ids that match the cases of onCommand and runCommand. The
 * screen also caches the tile image in a record named avatarTileMap, picks friends to visit, and
 * moves items between the carried and stored lists; loadMap needs mapData to be loaded first.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapEditScreen extends BaseScreen implements StringCallback {
    /**
     * Cursor position in cell units, not pixels; the player sprite is kept at cursor * cellSize +
     * 12 so dividing back by cellSize gives the same cell.
     */
    private int cursorX;
    private int cursorY;
    /**
     * -1 means nothing chosen; otherwise an index into tiles while painting the floor, or into
     * ItemTable.templates while placing or moving an object.
     */
    private int selectedType = -1;
    public static MapEditScreen instance;
    private MenuEntry paintCommand;
    private MenuEntry finishCommand;
    private MenuEntry menuCommand;
    /**
     * Tile indices below this value give free cells (type 80) and those at or above it give
     * blocked cells (type 88). It is read from the stored record and replaced by saveMapData.
     */
    private static short solidThreshold = 0;
    /**
     * When true, paintOverlay draws the chosen template's icon at the cursor; it is set from
     * outside through setPlacing.
     */
    private boolean placing = false;
    
    /**
     * The same Vector passed to loadMap, not a copy, so additions and removals here change the
     * caller's list too.
     */
    private Vector items;
    private byte playerSide = -1; //资源地面
    /**
     * -1 means no tile is being painted and hides the tile label; 1 highlights free-side cells in
     * paintOverlay.
     */
    private int editMode = -1; //为0表示修改地面
    /**
     * Index into items of the object being dragged with the cursor; -1 when none.
     */
    private int selectedItem = -1;
    private int ownerId; //拥有者的id
    private boolean editing = false;
    /**
     * Tile records indexed by tile index; they stay null until setTiles delivers them.
     */
    private TileRecord[] tiles;
    private Position moveOrigin;
    /**
     * Spawn point in map pixels; the player returns here after editing ends or the server replies.
     */
    private Position spawnPoint;
    /**
     * Holds the tile-sheet image and originY, which serves as the stored version compared with the
     * server's code.
     */
    private FrameData mapData;
    private Image handCursor;

    private int undoX = -1;
    private int undoY = -1;


    /**
     * Index 0 is the highlight colour for allowed cells and index 1 the cursor frame colour.
     */
    private int[] colors = {0x19C407, 0xE0FA01};
    /**
     * Snapshot of tileIndices taken the first time the tile list opens; it is kept until a server
     * reply or a "no" answer clears it, so every later edit compares against the same state.
     */
    private short[] backupTiles;
    /**
     * Cycles 0..5 once per paint and offsets the hand cursor vertically.
     */
    private int blinkFrame = 0;

    private Vector reserveList; //获取仓库的列表
    private Vector activeList; //获取携带物品的列表
    private int selectedPage;
    private byte filter;


    /**
     * Lazily created singleton; the constructor loads the hand image, so that load happens only on
     * first use.
     */
    public static MapEditScreen getInstance() {
        if (instance == null) {
            instance = new MapEditScreen();
        }
        return instance;
    }

    /**
     * Commands carry ids 0, 1 and 2, which land in onCommand's cases for painting, finishing and
     * the main menu. The resource pack is released right after the hand image is read.
     */
    public MapEditScreen() {
        this.paintCommand = new MenuEntry(Strings.set, 0);//选择项中的选择地图
        this.finishCommand = new MenuEntry(Strings.finish, 1);
        this.menuCommand = new MenuEntry(Strings.menu, 2);

        this.leftCommand = this.menuCommand;
        this.centerCommand = CityMapScreen.getInstance().titleButton;
        
        ResourceLoader.load(Strings.boardPack);
        this.handCursor = ResourceLoader.loadImage("hand");
        ResourceLoader.release();
    }

    /**
     * Puts the player back into the world at the spawn cell and moves the camera there, scaling
     * map pixels by Layout.scale to get screen units.
     */
    private void placePlayerAtSpawn() {
        LevelWorld.addUnit(GameMidlet.player);
        GameMidlet.player.x = spawnPoint.x;
        GameMidlet.player.y = spawnPoint.y;
        GameMidlet.player.state = 0; //人物的状态
        Camera.getInstance().setPosition(spawnPoint.x * Layout.scale, spawnPoint.y * Layout.scale);
    }

    /**
     * Switches to object editing: select (id 3) opens the move/rotate/sell menu and finish (id 4)
     * cancels the selection. The player is taken out of the world so only the cursor moves.
     */
    private void enterEditing() {
        this.centerCommand = new MenuEntry(Strings.select, 3);
        this.rightCommand = new MenuEntry(Strings.finish, 4);
        this.leftCommand = null;
        this.editing = true;
        this.cursorX = GameMidlet.player.x / LevelWorld.cellSize;
        this.cursorY = GameMidlet.player.y / LevelWorld.cellSize;
        LevelWorld.removeUnit(GameMidlet.player);
    }

    /**
     * Sets the cursor from the player's pixel position and removes the player from the world, as
     * enterEditing does, but keeps the current commands.
     */
    private void refreshFromPlayer() {
        PacketHandler.register();
        this.cursorX = GameMidlet.player.x / LevelWorld.cellSize; //根据地图的微调
        this.cursorY = GameMidlet.player.y / LevelWorld.cellSize;
        LevelWorld.removeUnit(GameMidlet.player);
    }

    /**
     * Lists every type-0 unit other than the local player, each entry wired to a kick action for
     * that unit.
     */
    private void showOtherPlayers() {
        Vector options = new Vector();

        for (int i = 0; i < LevelWorld.units.size(); i++) {
            Walker walker;
            if ((walker = (Walker) LevelWorld.units.elementAt(i)).type == 0 &&
                    walker.id != GameMidlet.player.id) {
                options.addElement(new MenuEntry(walker.label,
                        new KickPlayerAction(this, walker))); //选择人物
            }
        }

        Game.scrollMenu.show(options, 0); //取值项
    }

    /**
     * Opens the list of priced tiles for painting. The backup is taken only when none exists, so
     * reopening the list keeps the original snapshot that case 1 and onServerReply compare or
     * restore. Select (id 5) reopens this list and set (id 0) paints.
     */
    private void showTileList() {
        this.refreshFromPlayer();

        if (this.backupTiles == null) {
            this.backupTiles = new short[LevelWorld.tileIndices.length];

            for (int i = 0; i < LevelWorld.tileIndices.length; i++) { //判断条件进行复原
                this.backupTiles[i] = LevelWorld.tileIndices[i];
            }
        }

        this.placing = false;
        this.centerCommand = this.paintCommand;
        this.rightCommand = this.finishCommand;
        this.leftCommand = new MenuEntry(Strings.select, 5);
        Vector options = new Vector();

        for (int i = 0; i < this.tiles.length; i++) {
            int tileIndex = i;

            // Only tile records with a coin or gold price other than -1 are listed. The list position
            // i is the tile index itself. With no such record, no list is shown.
            if (this.tiles[i].coinPrice != -1 || this.tiles[i].goldPrice != -1) {
                options.addElement(new IconButton(this, this.tiles[i].name + "(" +
                        Game.formatPrice(this.tiles[i].coinPrice, this.tiles[i].goldPrice, true) + ")",
                        new SelectTileAction(this, tileIndex), tileIndex));
            }
        }

        // With no priced tile the menu is not shown, yet the commands above have already been
        // switched.
        if (options.size() > 0) {
            Game.scrollMenu.show(options, Game.centerX, 27 * Layout.scale, 27 * Layout.scale);
        }
    }

    /**
     * Resets every selection and edit flag and restores the normal commands. The player is
     * re-added at the spawn point only when it is missing from the world, so it is never added
     * twice.
     */
    private void cancelSelection() {
        this.selectedItem = -1;
        this.selectedType = -1;
        this.editing = false;
        this.placing = false;
        this.centerCommand = CityMapScreen.getInstance().titleButton;
        this.leftCommand = this.menuCommand;
        this.rightCommand = null;
        if (LevelWorld.findUnitById(GameMidlet.player.id) == null) {
            this.placePlayerAtSpawn();
        }
    }

    /**
     * Builds one filter entry per distinct label prefix before ':' among templates of nonzero
     * kind; a template whose label has no colon is skipped. For example, labels "A:chair" and
     * "A:table" produce a single "A" entry.
     */
    private void showOwnerMenu() {
        Vector options = new Vector();

        for (int i = 0; i < ItemTable.templates.size(); i++) {
            MapObjectTemplate entry;
            int colonIndex;
            
            if ((entry = (MapObjectTemplate) ItemTable.templates.elementAt(i)).kind != 0 &&
                    (colonIndex = entry.label.indexOf(":")) != -1) {
                int found = 0;
                String owner = entry.label.substring(0, colonIndex);

                for (int j = 0; j < options.size(); j++) {
                    if (((MenuEntry) options.elementAt(j)).label.equals(owner)) {
                        found = 1;
                    }
                }

                if (found == 0 || options.size() == 0) {
                    options.addElement(new MenuEntry(owner,
                            new FilterAction(this, owner)));
                }
            }
        }

        Game.scrollMenu.show(options, 2);
    }

    /**
     * Returns true when placement is refused, after showing the reason, and false when it is
     * allowed; confirmPlacement offers the purchase only on false.
     */
    private boolean canPlace(MapObjectTemplate entry) {
        if (entry.kind != 2) {
            // For non-kind-2 objects the anchor cell and every footprint offset cell must be free
            // (type 80).
            if (LevelWorld.cellTypes[this.cursorY * LevelWorld.mapWidth + this.cursorX] != 80) {
                Game.showMessage(Strings.cannotPutHere);
                return true;
            } else {
                for (int i = 0; i < entry.items.size(); i++) {
                    Position pos;
                    if (LevelWorld.cellTypes[(this.cursorY + (pos = (Position) entry.items.elementAt(i)).y)
                            * LevelWorld.mapWidth + this.cursorX + pos.x] != 80) {
                        Game.showMessage(Strings.cannotPutHere);
                        return true;
                    }
                }

                return false;
            }
        } else {
            // For kind 2, placement fails when another object with the same spriteId already sits
            // on the cursor cell; the object being moved (selectedItem) is excluded so it does not
            // block itself.
            String message = "";

            for (int i = 0; i < this.items.size(); i++) {
                WorldObject obj = (WorldObject) this.items.elementAt(i);
                if (i != this.selectedItem && obj.spriteId == entry.spriteId &&
                        this.cursorX == obj.x / LevelWorld.cellSize &&
                        this.cursorY == obj.y / LevelWorld.cellSize) {
                    message = Strings.haveItemHere;
                    break;
                }
            }

            if (!message.equals("")) {
                Game.showMessage(message);
                return true;
            } else {
                if (entry.kind == 2) {
                    // The cell above the cursor must be on the blocked side of solidThreshold and
                    // the cursor cell on the free side. This is the same set of cells paintOverlay
                    // highlights for kind 2.
                    int index = (this.cursorY - 1) * LevelWorld.mapWidth + this.cursorX;

                    if (LevelWorld.tileIndices[index] < solidThreshold ||
                            LevelWorld.tileIndices[this.cursorY * LevelWorld.mapWidth + this.cursorX] >=
                                    solidThreshold) {
                        Game.showMessage(Strings.nearWall);
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Shifts the object down one unit when canStandOn holds, adds it to both the item list and the
     * drawn effects, stamps its footprint, and re-sorts the effects by y.
     */
    public final void addItem(WorldObject obj) {
        if (this.canStandOn(obj)) {
            obj.y++;
        }

        this.items.addElement(obj);
        LevelWorld.effects.addElement(obj);
        this.stampFootprint(obj);
        LevelWorld.sortByY(LevelWorld.effects);
    }

    /**
     * Outside editing, input goes to map dragging and player movement. While editing, arrow keys
     * step the cursor one cell and a tap jumps it to the touched cell.
     */
    public final void handleInput() {
        super.handleInput();
        if (!this.editing) {
            Game.mapView.handleDragInput();
            GameMidlet.player.handleInput();
        } else {
            int changed = 0;
            if (Game.isKeyDown(2)) {
                // The cursor steps only when isCellOpen returns false for the target, so it never
                // moves off the map or onto the tiles that method flags. The clamps below keep it
                // in range whatever happens.
                if (!isCellOpen(this.cursorX, this.cursorY - 1)) {
                    this.cursorY--;
                }

                if (this.cursorY < 0) {
                    this.cursorY = 0;
                }

                changed = 1;
            } else if (Game.isKeyDown(4)) {
                if (!isCellOpen(this.cursorX - 1, this.cursorY)) {
                    this.cursorX--;
                }

                if (this.cursorX < 0) {
                    this.cursorX = 0;
                }

                changed = 1;
                GameMidlet.player.facing = Walker.FACING_LEFT;
            } else if (Game.isKeyDown(6)) {
                if (!isCellOpen(this.cursorX + 1, this.cursorY)) {
                    this.cursorX++;
                }

                if (this.cursorX >= LevelWorld.mapWidth) {
                    this.cursorX = LevelWorld.mapWidth - 1;
                }

                changed = 1;
                GameMidlet.player.facing = 0;
            } else if (Game.isKeyDown(8)) {
                if (!isCellOpen(this.cursorX, this.cursorY + 1)) {
                    this.cursorY++;
                }

                if (this.cursorY >= LevelWorld.mapHeight) {
                    this.cursorY = LevelWorld.mapHeight - 1;
                }

                changed = 1;
            }

            // The tap position plus the camera offset, divided by the scaled cell size, gives the
            // cell. Tapping the cell already under the cursor runs the center command, as pressing
            // select would.
            if (Game.pointerPressed) {
                int touchCellX = (Camera.getInstance().x + Game.pointerX) /
                        (LevelWorld.cellSize * Layout.scale);
                int touchCellY = (Camera.getInstance().y + Game.pointerY) /
                        (LevelWorld.cellSize * Layout.scale);
                if (touchCellX == this.cursorX && touchCellY == this.cursorY &&
                        this.centerCommand != null) {
                    this.centerCommand.action.run();
                }

                // A tap moves the cursor without the isCellOpen check or clamping that key moves
                // get.
                this.cursorX = touchCellX;
                this.cursorY = touchCellY;
                changed = 1;
                Game.pointerPressed = false;
            }

            // After any move, the player sprite and any object being dragged follow the cursor,
            // and the effects are re-sorted because the dragged object's y changed.
            if (changed != 0) {
                GameMidlet.player.x = this.cursorX * LevelWorld.cellSize + 12;
                GameMidlet.player.y = this.cursorY * LevelWorld.cellSize + 12;
                if (this.selectedItem != -1 && this.items.size() > 0) {
                    Sprite entity;
                    (entity = (WorldObject) this.items.elementAt(this.selectedItem)).x =
                            this.cursorX * LevelWorld.cellSize;
                    entity.y = this.cursorY * LevelWorld.cellSize;
                    LevelWorld.sortByY(LevelWorld.effects);
                }
            }

        }
    }

    /**
     * Returns true for positions off the map and for cells holding tile -1 or tile frameCount - 2.
     * handleInput blocks the cursor exactly where this is true.
     */
    private static boolean isCellOpen(int x, int y) {
        // A cell off the map is never stepped onto.
        if (x < 0 || y < 0 || x >= LevelWorld.mapWidth || y >= LevelWorld.mapHeight) {
            return true;
        }

        return LevelWorld.tileIndices[y * LevelWorld.mapWidth + x] ==
                LevelWorld.tileSet.frameCount - 2 || LevelWorld.tileIndices[y * LevelWorld.mapWidth + x] == -1;
    }

    /**
     * Updates the city map state each frame. When nothing is being edited or placed and the right
     * softkey is empty, it takes LevelWorld.menu, but only while CityMapScreen has a right command
     * of its own.
     */
    public final void update() {
        CityMapScreen.getInstance().update();
        if (!this.editing && !this.placing && this.rightCommand == null && CityMapScreen.getInstance().rightCommand != null) {
            this.rightCommand = LevelWorld.menu;
        }

    }

    /**
     * The overlay is drawn first so that anything the base class paints lands on top of the map.
     */
    public final void paint(Graphics graphics) {
        this.paintOverlay(graphics);
        super.paint(graphics);
    }

    /**
     * Draws in this order: map, cell highlights and cursor frame, sprites, placing icon, hand
     * cursor and tile label, then overlays. All positions are map pixels multiplied by
     * Layout.scale.
     */
    public final void paintOverlay(Graphics graphics) {
        Game.mapView.render(graphics);
        if (this.editing && !Game.scrollMenu.visible) {
            // Tile-painting highlights apply only when no object is being placed or moved.
            if (!this.placing && this.selectedItem == -1) {
                if (this.selectedType != -1) {
                    // In mode 0, priced cells on the blocked side are framed; in mode 1, free-side
                    // cells are. The selected tile frame is then previewed at the cursor.
                    for (int i = 0; i < LevelWorld.cellTypes.length; i++) {
                        if (this.editMode == 0 && LevelWorld.tileIndices[i] >= solidThreshold &&
                                LevelWorld.tileIndices[i] < this.tiles.length &&
                                (this.tiles[LevelWorld.tileIndices[i]].goldPrice != -1 ||
                                        this.tiles[LevelWorld.tileIndices[i]].coinPrice != -1) ||
                                this.editMode == 1 && LevelWorld.tileIndices[i] < solidThreshold) {
                            this.drawCell(graphics, 2 + i % LevelWorld.mapWidth * LevelWorld.cellSize, 2 + i / LevelWorld.mapWidth * LevelWorld.cellSize, 0, 20);
                        }
                    }

                    LevelWorld.tileSet.drawFrame(this.selectedType, this.cursorX * LevelWorld.cellSize * Layout.scale,
                            this.cursorY * LevelWorld.cellSize * Layout.scale, 0, 0, graphics);
                }
            } else if (this.selectedType != -1) {
                MapObjectTemplate entry;
                // For kind 2, cells are framed when they are free and the cell above is blocked; i
                // >= mapWidth skips the top row, which has no cell above.
                if ((entry = (MapObjectTemplate) ItemTable.templates.elementAt(this.selectedType)).kind == 2) {
                    for (int i = 0; i < LevelWorld.tileIndices.length; i++) {
                        if (i >= LevelWorld.mapWidth && LevelWorld.tileIndices[i] < solidThreshold &&
                                LevelWorld.tileIndices[i - LevelWorld.mapWidth] >= solidThreshold) {
                            this.drawCell(graphics, 2 + i % LevelWorld.mapWidth * LevelWorld.cellSize, 2 + i / LevelWorld.mapWidth * LevelWorld.cellSize, 0, 20);
                        }
                    }
                } else {
                    // For other kinds, every free cell is framed except the one under the cursor,
                    // which gets the cursor frame instead.
                    for (int i = 0; i < LevelWorld.cellTypes.length; i++) {
                        if (LevelWorld.cellTypes[i] == 80 &&
                                (i % LevelWorld.mapWidth != this.cursorX ||
                                        i / LevelWorld.mapWidth != this.cursorY)) {
                            this.drawCell(graphics, 2 + i % LevelWorld.mapWidth * LevelWorld.cellSize, 2 + i / LevelWorld.mapWidth * LevelWorld.cellSize, 0, 20);
                        }
                    }
                }
            }

            // The cursor frame spans a whole cell in colour 1, while highlight frames are inset by
            // 2 and 20 units wide.
            this.drawCell(graphics, this.cursorX * LevelWorld.cellSize, this.cursorY * LevelWorld.cellSize, 1, LevelWorld.cellSize);
        }

        Game.mapView.drawSprites(graphics);
        if (this.editing) {
            // The template's offsets put its icon relative to the cursor cell's top-left corner.
            if (this.placing && this.selectedType != -1) {
                MapObjectTemplate entry = (MapObjectTemplate) ItemTable.templates.elementAt(this.selectedType);
                ItemTable.drawIcon(graphics, entry.iconId, (this.cursorX * LevelWorld.cellSize +
                        entry.offsetX) * Layout.scale, (this.cursorY * LevelWorld.cellSize +
                        entry.offsetY) * Layout.scale, 0);
            }

            if (!Game.scrollMenu.visible) {
                // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the hand's bottom tip sits
                // on the cell's horizontal center and blinkFrame bobs it down by up to 5 units.
                graphics.drawImage(this.handCursor, (this.cursorX * LevelWorld.cellSize + 12) *
                        Layout.scale, (this.cursorY * LevelWorld.cellSize + this.blinkFrame) *
                        Layout.scale, 33);
            }

            // Shows the chosen tile's name and price 40 units above the cursor; any mode other
            // than -1 indexes tiles with selectedType.
            if (this.editMode != -1) {
                Game.font.drawString(graphics, this.tiles[this.selectedType].name + "(" +
                        Game.formatPrice(this.tiles[this.selectedType].coinPrice,
                                this.tiles[this.selectedType].goldPrice, true) + ")",
                        (this.cursorX * LevelWorld.cellSize + 12) * Layout.scale,
                        (this.cursorY * LevelWorld.cellSize - 40) * Layout.scale, 2);
            }

            // blinkFrame advances only while editing, so the hand's bob stops when editing ends.
            this.blinkFrame++;
            if (this.blinkFrame > 5) {
                this.blinkFrame = 0;
            }
        }

        Game.drawOverlay(graphics);
        LevelWorld.drawForeground(graphics);
        // back to screen coordinates for what is painted over the house (the container's grid)
        Game.resetGraphics(graphics);
    }

    private void drawCell(Graphics graphics, int x, int y, int colorIndex, int size) {
        graphics.setColor(this.colors[colorIndex]);
        graphics.drawRect(x * Layout.scale, y * Layout.scale, (size - 1) * Layout.scale,
                (size - 1) * Layout.scale);
    }

    /**
     * Installs a received map. Tile data is row-major, so height = length / width; for example, 60
     * tiles with width 10 give 6 rows. Cell types, the spawn point, units and object positions are
     * derived in that order, and the screen is then shown. mapData.image must already be set.
     */
    public final void loadMap(byte side, int owner, short[] tileData, byte width, Vector itemList,
                              Vector units) {
        this.playerSide = side;
        this.ownerId = owner;
        this.items = itemList;
        LevelWorld.mapWidth = width;
        LevelWorld.mapHeight = (short) (tileData.length / width);
        LevelWorld.tileIndices = tileData;
        Game.mapView.loadLevel(68 + this.playerSide);
        LevelWorld.lastDayPhase = -1;
        int firstSpawnX = -1;
        int spawnCount = 0;

        // Each column is classified top to bottom, then its bottom cell is checked for the spawn
        // marker.
        for (int col = 0; col < width; col++) {
            // 80 marks a free cell, 88 a blocked one
            for (int row = 0; row < LevelWorld.mapHeight; row++) {
                if (LevelWorld.tileIndices[row * width + col] < solidThreshold) {
                    LevelWorld.cellTypes[row * width + col] = 80;
                } else {
                    LevelWorld.cellTypes[row * width + col] = 88;
                }
            }

            // A bottom-row tile whose index equals the last frame row of the tile sheet (image
            // height / scaled cell size - 1) marks a spawn cell. It is drawn with the tile above
            // it and typed 21.
            if (LevelWorld.tileIndices[(LevelWorld.mapHeight - 1) * width + col] ==
                    this.mapData.image.getHeight() / (LevelWorld.cellSize * Layout.scale) - 1) {
                LevelWorld.tileIndices[(LevelWorld.mapHeight - 1) * width + col] =
                        LevelWorld.tileIndices[(LevelWorld.mapHeight - 2) * width + col];
                LevelWorld.cellTypes[(LevelWorld.mapHeight - 1) * width + col] = 21;
                spawnCount++;
                if (firstSpawnX == -1) {
                    firstSpawnX = col * LevelWorld.cellSize;
                }
            }
        }

        // The spawn point is the middle of the marked run. Taking cellSize as 32, marked columns 3
        // and 4 give firstSpawnX 96, spawnCount 2 and x = 96 + 2 * 32 / 2 = 128, the shared edge
        // of the two cells. y lies 30 units above the map's bottom edge.
        this.spawnPoint = new Position(firstSpawnX + spawnCount * LevelWorld.cellSize / 2,
                LevelWorld.mapHeight * LevelWorld.cellSize - 30);
        GameMidlet.player.x = this.spawnPoint.x;
        GameMidlet.player.y = this.spawnPoint.y;
        Wanderer wanderer;
        // A follower of the player is moved along with it and its movement reset, so it does not
        // walk over from the old position.
        if ((wanderer = LevelWorld.findFollower(GameMidlet.player.id)) != null) {
            wanderer.setPosition(GameMidlet.player.x, GameMidlet.player.y);
            wanderer.resetMovement();
        }

        Camera.getInstance().setZone(70 + this.playerSide);
        LevelWorld.tileSet = new FrameImage(this.mapData.image, LevelWorld.cellSize * Layout.scale,
                LevelWorld.cellSize * Layout.scale);

        // Each unit's target is set to its current position so it starts standing still; the local
        // player is not added here because placePlayerAtSpawn or the spawn logic handles it.
        for (int i = 0; i < units.size(); i++) {
            Unit unit;
            (unit = (Unit) units.elementAt(i)).targetX = unit.x;
            unit.targetY = unit.y;
            if (unit.id != GameMidlet.player.id) {
                LevelWorld.addUnit(unit);
            }
        }

        int spawnX = 0;
        int spawnY = 0;

        // Objects at (0,0) have no position yet. Each one gets the first free cell in row-major
        // order, is stamped so the next gets a different cell, and its coordinates are sent to the
        // server.
        for (int i = 0; i < this.items.size(); i++) {
            WorldObject obj;
            if ((obj = (WorldObject) this.items.elementAt(i)).x == 0 && obj.y == 0) {
                int placed = 0;

                int cell = 0;
                while (cell < LevelWorld.tileIndices.length) {
                    if (LevelWorld.cellTypes[cell] == 80) {
                        obj.x = cell % LevelWorld.mapWidth * LevelWorld.cellSize;
                        obj.y = cell / LevelWorld.mapWidth * LevelWorld.cellSize;
                        spawnX = obj.x;
                        spawnY = obj.y;
                        placed = 1;
                        this.stampFootprint(obj);
                        ServerCommands.getInstance().sendCoords(obj.spriteId, 0, 0, obj.x / LevelWorld.cellSize,
                                obj.y / LevelWorld.cellSize, obj.transform);
                        break;
                    }

                    cell++;
                }

                // With no free cell left, the object reuses the last assigned position, or (0,0)
                // if none was assigned.
                if (placed == 0) {
                    obj.x = spawnX;
                    obj.y = spawnY;
                    ServerCommands.getInstance().sendCoords(obj.spriteId, 0, 0, obj.x / LevelWorld.cellSize,
                            obj.y / LevelWorld.cellSize, obj.transform);
                }
            }

            // Objects that satisfy canStandOn are moved down one unit, as addItem does.
            if (this.canStandOn(obj)) {
                obj.y++;
            }
        }

        CityMapScreen.getInstance().recenterCamera();

        // The second pass stamps every footprint, including those stamped during auto-placement,
        // after all positions are final.
        for (int i = 0; i < this.items.size(); i++) {
            WorldObject obj = (WorldObject) this.items.elementAt(i);
            LevelWorld.effects.addElement(obj);
            this.stampFootprint(obj);
        }

        LevelWorld.sortByY(LevelWorld.effects);
        this.show();
        Game.requestRefresh();
    }

    /**
     * True for a non-kind-2 object whose anchor cell is on the free side while the cell above is
     * on the blocked side. The object is only inspected.
     */
    private static boolean canStandOn(WorldObject obj) {
        return ItemTable.findEntry(obj.spriteId).kind != 2 &&
                LevelWorld.tileIndices[(obj.y / LevelWorld.cellSize - 1) * LevelWorld.mapWidth +
                        obj.x / LevelWorld.cellSize] >= solidThreshold &&
                LevelWorld.tileIndices[obj.y / LevelWorld.cellSize * LevelWorld.mapWidth + obj.x / LevelWorld.cellSize] < solidThreshold;
    }

    /**
     * Reads the cached record: a short originY, a short solidThreshold, then the remaining bytes
     * as the image. It returns null when no record exists; mapData is assigned before parsing, so
     * a read failure leaves it partly filled.
     */
    private FrameData loadMapData() {
        DataInputStream stream;
        if ((stream = ItemTable.openStream("avatarTileMap")) == null) {
            return null;
        } else {
            this.mapData = new FrameData();

            try {
                this.mapData.originY = stream.readShort();
                solidThreshold = stream.readShort();
                byte[] bs = new byte[stream.available()];
                stream.read(bs);
                this.mapData.image = GameUtil.createImageFromBytes(bs);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return this.mapData;
        }
    }

    /**
     * Replaces the tile image and threshold with the server's data and writes them in the layout
     * loadMapData reads. It then does the pending-target-or-refresh step that onStateUpdate
     * skipped while waiting.
     */
    public final void saveMapData(byte[] bytes, int threshold) {
        solidThreshold = (short) threshold;
        this.mapData.image = GameUtil.createImageFromBytes(bytes);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);

        try {
            dos.writeShort(this.mapData.originY);
            dos.writeShort(threshold);
            dos.write(bytes);
            GameUtil.saveRecord("avatarTileMap", buffer.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CityMapScreen.targetId != -1) {
            ServerCommands.getInstance().sendIntCommand(CityMapScreen.targetId);
            CityMapScreen.targetId = -1;
        } else {
            Game.requestRefresh();
        }

    }

    /**
     * Handles ids from this screen's commands and dialogs. Ids 0–5 come from the edit commands,
     * 50/51 from the confirmation dialog built in onServerReply, 53 from runCommand 14, and
     * 100/101 from the two password prompts.
     */
    public final void onCommand(int action) {
        switch (action) {
            case 0:
                int index;
                if (this.selectedType != -1) {
                    index = this.cursorY * LevelWorld.mapWidth + this.cursorX;
                    // Painting is refused on tiles whose record has both prices -1. It is
                    // also refused when the new and old tiles fall on different sides of
                    // solidThreshold, so a cell's free or blocked type never changes by painting.
                    if (this.tiles[LevelWorld.tileIndices[index]].goldPrice == -1 &&
                            this.tiles[LevelWorld.tileIndices[index]].coinPrice == -1) {
                        Game.showMessage(Strings.cannotPutHere);
                    } else if ((this.selectedType < solidThreshold &&
                            LevelWorld.tileIndices[index] >= solidThreshold) ||
                            (this.selectedType >= solidThreshold &&
                                    LevelWorld.tileIndices[index] < solidThreshold)) {
                        Game.showMessage(Strings.cannotPutHere);
                    } else {
                        // Remembers the last painted cell before the tile index is replaced.
                        this.undoX = this.cursorX;
                        this.undoY = this.cursorY;
                        LevelWorld.tileIndices[index] = (short) this.selectedType;
                    }
                }

                break;
            // Finish painting. backupTiles must exist here, which holds because this command is
            // set only by showTileList. The grid is sent with flag 0 only when a cell differs from
            // the snapshot.
            case 1:
                this.selectedType = -1;
                this.editMode = -1;
                this.undoX = -1;
                this.undoY = -1;
                int changed = 0;

                for (int i = 0; i < this.backupTiles.length; i++) {
                    if (this.backupTiles[i] != LevelWorld.tileIndices[i]) {
                        changed = 1;
                        break;
                    }
                }

                if (changed == 1) {
                    ServerCommands.getInstance().sendShortList(LevelWorld.tileIndices, 0);
                    Game.refreshView();
                }

                this.placePlayerAtSpawn();
                this.editing = false;
                this.centerCommand = CityMapScreen.getInstance().titleButton;
                this.leftCommand = this.menuCommand;
                this.rightCommand = null;
                break;
            // Only the map owner gets the container, decorate, kick and password entries; everyone
            // gets exit. Ids 1–5 match the cases of runCommand.
            case 2:
                Vector options = new Vector();
                if (this.ownerId == GameMidlet.player.id) {
                    options.addElement(new MenuEntry(Strings.container, 1));
                    options.addElement(new MenuEntry(Strings.decorateHouse, 2));
                    // The local player counts as a type-0 unit, so kick appears only when at least
                    // one other player is present.
                    int unitCount = 0;

                    for (int i = 0; i < LevelWorld.units.size(); i++) {
                        Sprite entity;
                        if ((entity =
                                (Sprite) LevelWorld.units.elementAt(i)).type == 0) {
                            unitCount++;
                        }
                    }

                    if (unitCount > 1) {
                        options.addElement(new MenuEntry(Strings.kick, 3));
                    }

                    options.addElement(new MenuEntry(Strings.textEntryLabel, 4));
                }

                options.addElement(new MenuEntry(Strings.exitLabel, 5));
                Game.scrollMenu.show(options, 0);
                break;
            // Ids 11–13 match runCommand's move, rotate and sell cases. The menu is centered above
            // the cursor cell in screen space and clamped at 0; taking cellSize as 32 with cursorX
            // 5, camera x 40 and menu width 60, x = 160 - 40 - 30 + 12 = 102.
            case 3:
                Vector menuOptions;
                (menuOptions = new Vector()).addElement(new MenuEntry(Strings.moveAction, 11));

                menuOptions.addElement(new MenuEntry(Strings.rotate, 12));
                menuOptions.addElement(new MenuEntry(Strings.sell, 13));

                Game.scrollMenu.show(menuOptions, 2);
                ScrollMenu menu = Game.scrollMenu;
                index = this.cursorX * LevelWorld.cellSize - Camera.getInstance().x - Game.scrollMenu.width / 2 + 12;
                changed = this.cursorY * LevelWorld.cellSize - Camera.getInstance().y -
                        Game.scrollMenu.height - 12;
                menu.x = index;
                menu.y = changed;
                if (menu.x < 0) {
                    menu.x = 0;
                }

                if (menu.y < 0) {
                    menu.y = 0;
                }
                break;
            case 4:
                this.cancelSelection();
                break;
            case 5:
                this.showTileList();
                break;
            case 8:
                FormDialog.getInstance();
                Game.activeDialog = null;
                break;
            // "Yes" to the server's question resends the grid with flag 1.
            case 50:
                ServerCommands.getInstance().sendShortList(LevelWorld.tileIndices, 1);
                Game.refreshView();
                break;
            // "No" restores the grid from the snapshot and drops it, so the next tile list takes a
            // fresh backup.
            case 51:
                LevelWorld.tileIndices = this.backupTiles;
                this.backupTiles = null;
                PacketHandler.register();
                break;
            case 53:
                RequestSender.getInstance().setStatus(0);
                Game.refreshView();
                break;
            // Sends the typed password text, then closes the input.
            case 100:
                ServerCommands.getInstance().sendTextFlag(Game.inputDialog.getText(), 0, 0);
                Game.closeInput();
                Game.requestRefresh();
                break;
            case 101:
                RequestSender.getInstance().applyItem(Game.inputDialog.getText(), (byte) 0);
                Game.closeInput();
                break;
            default:
                break;
        }

    }

    /**
     * Code 0 asks the user to confirm the tile change (ids 50/51). Any other code shows the
     * message and ends tile editing; only code 2 restores the snapshot.
     */
    public final void onServerReply(short code, String message) {
        Game.requestRefresh();
        if (code == 0) {
            Vector options;
            (options = new Vector()).addElement(new MenuEntry(Strings.yes, 50));
            options.addElement(new MenuEntry(Strings.no, 51));
            Game.showDialog(message, options);
        } else {
            Game.showMessage(message);
            if (code == 2) {
                LevelWorld.tileIndices = this.backupTiles;
            }

            // The snapshot is dropped for every nonzero code, so a later edit session starts a new
            // backup.
            this.backupTiles = null;
            PacketHandler.register();
            GameMidlet.player.x = this.spawnPoint.x;
            GameMidlet.player.y = this.spawnPoint.y;
            this.centerCommand = CityMapScreen.getInstance().titleButton;
            Camera.getInstance().setZone(70 + this.playerSide);
        }
    }

    /**
     * Callback for the tile records requested in runCommand 7; it opens the tile list as soon as
     * they arrive.
     */
    public final void setTiles(TileRecord[] tiles) {
        this.tiles = tiles;
        this.showTileList();
        Game.requestRefresh();
    }

    /**
     * Counts objects whose anchor cell matches obj's, obj included. The footprint is freed only
     * when obj is the sole object there, so a shared cell stays marked for the other object.
     */
    private void releaseCells(WorldObject obj) {
        int count = 0;

        for (int i = 0; i < this.items.size(); i++) {
            Sprite entity;
            if ((entity = (WorldObject) this.items.elementAt(i)).x / LevelWorld.cellSize == obj.x / LevelWorld.cellSize &&
                    entity.y / LevelWorld.cellSize == obj.y / LevelWorld.cellSize) {
                ++count;
            }
        }

        if (count == 1) {
            MapObjectTemplate entry = ItemTable.findEntry(obj.spriteId);

            for (int i = 0; i < entry.items.size(); i++) {
                Position pos = (Position) entry.items.elementAt(i);
                LevelWorld.cellTypes[(obj.y / LevelWorld.cellSize + pos.y) * LevelWorld.mapWidth + obj.x / LevelWorld.cellSize + pos.x] = 80;
            }

        }
    }

    /**
     * obj's x and y are compared as cell coordinates against each item's pixel position divided by
     * cellSize, along with the sprite id; the first match is removed from the effects, its cells
     * and the item list.
     */
    public final void removeItem(WorldObject obj) {
        int index = 0;
        WorldObject match;
        while (true) {
            if (index >= this.items.size()) {
                match = null;
                break;
            }

            WorldObject candidate;
            if ((candidate =
                    (WorldObject) this.items.elementAt(index)).x / LevelWorld.cellSize == obj.x &&
                    candidate.y / LevelWorld.cellSize == obj.y &&
                    candidate.spriteId == obj.spriteId) {
                match = candidate;
                break;
            }

            ++index;
        }

        LevelWorld.effects.removeElement(match);
        this.releaseCells(match);
        this.items.removeElement(match);
        PacketHandler.register();
        Game.requestRefresh();
    }

    /**
     * This marks each footprint offset relative to the object's anchor cell. The value depends on
     * entry.footprintMark: 1 gives 79, 2 gives 67, and anything else gives 88.
     */
    public static void stampFootprint(WorldObject obj) {
        MapObjectTemplate entry = ItemTable.findEntry(obj.spriteId);
        int value = 88;
        if (entry.footprintMark == 1) {
            value = 79;
        } else if (entry.footprintMark == 2) {
            value = 67;
        }

        for (int i = 0; i < entry.items.size(); i++) {
            Position pos = (Position) entry.items.elementAt(i);
            // Cell index is (anchor row + offset y) * mapWidth + anchor column + offset x. Taking
            // cellSize as 32, an object at (64,32) with offset (1,0) on a 10-wide map marks cell 1
            // * 10 + 2 + 1 = 13.
            LevelWorld.cellTypes[(obj.y / LevelWorld.cellSize + pos.y) * LevelWorld.mapWidth + obj.x / LevelWorld.cellSize + pos.x] =
                    (byte) value;
        }

    }

    /**
     * Mode 0 sets the player's move type and checks the cached tile image against the server's
     * code; anything else updates friends' move types and opens the friend picker.
     */
    public final void onStateUpdate(int mode, int value, short code, Vector vector) {
        if (mode == 0) {
            GameMidlet.player.moveType = (byte) value;
            CityMapScreen.getInstance().show();
            int ready;
            // The record is read only once; after that mapData stays in memory and counts as
            // ready.
            if (this.mapData == null) {
                this.loadMapData();
                // A cached image whose originY equals code is used as is. Otherwise the image is
                // requested, and saveMapData later completes the step that ready would have done
                // here.
                if (this.mapData != null && code == this.mapData.originY) {
                    ready = 1;
                } else {
                    // With no record, a fresh FrameData records code as its originY so saveMapData
                    // writes that value.
                    if (this.mapData == null) {
                        this.mapData = new FrameData();
                        this.mapData.originY = code;
                    }

                    NetworkSender sender;
                    (sender = ServerCommands.getInstance()).openStream((byte) -73);
                    sender.flush();
                    ready = 0;
                }
            } else {
                ready = 1;
            }

            if (ready != 0) {
                if (CityMapScreen.targetId != -1) {
                    ServerCommands.getInstance().sendIntCommand(CityMapScreen.targetId);
                    CityMapScreen.targetId = -1;
                } else {
                    Game.returnMode = 1;
                    Game.requestRefresh();
                }
            } else {
                // Only returnMode is set here; the refresh waits for saveMapData.
                Game.returnMode = 1;
            }
        } else {
            // Copies moveType from each received unit onto the friend with the same id, when that
            // friend is known.
            for (int i = 0; i < vector.size(); i++) {
                Unit unit = (Unit) vector.elementAt(i);
                Unit friend = FriendListScreen.findById(unit.id);
                if (unit != null && friend != null) {
                    friend.moveType = unit.moveType;
                }
            }

            Game.requestRefresh();
            this.openFriendPicker();
        }

    }

    /**
     * Hands the key to the chat input with this screen as callback, so typed text comes back
     * through accept.
     */
    public final void onKey(int key) {
        MessageInput.getInstance().open(key, this);
        super.onKey(key);
    }

    /**
     * Blank or whitespace-only text is not sent.
     */
    public final void accept(String text) {
        if (!text.trim().equals(""))   //发送当前频道的信息
        {
            PacketSender.getInstance().sendChat(text);
        }

    }

    /**
     * Three states: the friend list is not loaded yet, so it is requested and pendingAction is set
     * to 2; the list is busy, so the flag is cleared and byte command 1 is sent; or the list is
     * ready and is filtered.
     */
    public final void openFriendPicker() {
        if (FriendListScreen.friendData == null) {
            Game.refreshView();
            GameConnection.getInstance().sendCancel();
            FriendListScreen.pendingAction = 2;
        } else if (FriendListScreen.busy) {
            FriendListScreen.busy = false;
            Game.refreshView();
            ServerCommands.getInstance().sendByteCommand(1);
        } else {
            // Keeps only friends whose moveType equals playerSide.
            Vector matches = new Vector();

            for (int i = 0; i < FriendListScreen.friendData.size(); i++) {
                Unit unit;
                if ((unit =
                        (Unit) FriendListScreen.friendData.elementAt(i)).moveType == this.playerSide) {
                    matches.addElement(unit);
                }
            }

            // With no match, the friend list screen, if it is showing, returns to its previous
            // screen before the message is shown.
            if (matches.size() == 0) {
                if (Game.currentScreen == FriendListScreen.getInstance()) {
                    FriendListScreen.getInstance().returnScreen.show();
                }

                Game.showMessage(Strings.noFriendArea);
            } else {
                FriendListScreen.getInstance().show();
                FriendListScreen.friends = matches;
                FriendListScreen.getInstance().updateScrollLayout();
                FriendListScreen.getInstance().centerCommand =
                        new MenuEntry(Strings.select, new VisitFriendAction(this));
            }
        }
    }

    /**
     * When the player's own move type matches the new side or is -1, it offers going home or
     * visiting a friend; otherwise it goes straight to the friend picker.
     */
    public final void onSideChanged(int side) {
        this.playerSide = (byte) side;
        if (GameMidlet.player.moveType == side || GameMidlet.player.moveType == -1) {
            Vector options;
            (options = new Vector()).addElement(new MenuEntry(Strings.goHome,
                    new GoHomeAction(this)));
            options.addElement(new MenuEntry(Strings.visitFriend, new OpenFriendPickerAction(this)));
            Game.scrollMenu.show(options, 2);
        } else {
            this.openFriendPicker();
        }

    }

    /**
     * Finds the first object anchored at the cursor cell; cases 11–13 act on it and show a message
     * when there is none.
     */
    public final void runCommand(int action) {
        int index = -1;

        for (int i = 0; i < this.items.size(); i++) {
            Sprite entity;
            if ((entity = (WorldObject) this.items.elementAt(i)).x / LevelWorld.cellSize == this.cursorX &&
                    entity.y / LevelWorld.cellSize == this.cursorY) {
                index = i;
                break;
            }
        }

        WorldObject selected = null;
        if (index != -1) {
            selected = (WorldObject) this.items.elementAt(index);
        }

        switch (action) {
            case 1:
                NetworkSender sender;
                (sender = RequestSender.getInstance()).openStream((byte) -87);
                sender.flush();
                break;
            // The move/sell entry (id 8) appears only when the map holds at least one object.
            case 2:
                Vector options;
                (options = new Vector()).addElement(new MenuEntry(Strings.buyFurniture, 6));
                options.addElement(new MenuEntry(Strings.floorWallpaper, 7));
                if (this.items.size() > 0) {
                    options.addElement(new MenuEntry(Strings.moveSell, 8));
                }

                Game.scrollMenu.show(options, 2);
                break;
            case 3:
                this.showOtherPlayers();
                break;
            case 4:
                Game.inputDialog.show(Strings.passwordWord + ":", 100, 2);
                break;
            case 5:
                CityMapScreen.getInstance().onCancel();
                break;
            case 6:
                this.showOwnerMenu();
                break;
            // Floor painting: tile records are requested once from the server and setTiles opens
            // the list on arrival; later calls open the list directly.
            case 7:
                this.editing = true;
                if (this.tiles == null) {
                    if (this.tiles == null) {
                        PacketHandler.register();
                        NetworkSender sender1;
                        (sender1 = ServerCommands.getInstance()).openStream((byte) -43);
                        sender1.flush();
                        Game.refreshView();
                    }

                    return;
                }

                this.showTileList();
                break;
            case 8:
                // Starts object editing; control falls into case 9, which just breaks.
                this.enterEditing();
            case 9:
            case 10:
            default:
                break;
            // Move: the object is selected, selectedType is set to the first template with the
            // same spriteId, and its cells are freed so canPlace does not see it as blocking. The
            // start cell is kept in moveOrigin, and the OK command confirms.
            case 11:
                if (index == -1) {
                    Game.showMessage(Strings.noItemsHere);
                    return;
                }

                this.selectedItem = index;

                for (int i = 0; i < ItemTable.templates.size(); i++) {
                    MapObjectTemplate entry;
                    if ((entry = (MapObjectTemplate) ItemTable.templates.elementAt(i)).spriteId == selected.spriteId) {
                        this.selectedType = i;
                        break;
                    }
                }

                this.leftCommand = null;
                this.rightCommand = null;
                this.releaseCells(selected);
                this.moveOrigin = new Position(this.cursorX, this.cursorY, selected.spriteId);
                this.centerCommand = new MenuEntry(Strings.ok, new ConfirmTask(this, selected));
                break;
            // Rotate toggles transform between 0 and 2 and reports the same cell as both old and
            // new position.
            case 12:
                if (index == -1) {
                    Game.showMessage(Strings.noItemsHere);
                } else {
                    if (selected.transform == 0) {
                        selected.transform = 2;
                    } else {
                        selected.transform = 0;
                    }

                    ServerCommands.getInstance().sendCoords(selected.spriteId, this.cursorX,
                            this.cursorY, this.cursorX, this.cursorY, selected.transform);
                }
                break;
            case 13:
                if (index == -1) {
                    Game.showMessage(Strings.noItemsHere);
                    return;
                }

                Game.showConfirm(Strings.sellItemQuestion, new SellFurnitureAction(this, selected));
                break;
            // Upgrade: the grid menu closes first, and the confirmation returns id 53 to
            // onCommand.
            case 14:
                GridMenuScreen.getInstance().goBack();
                Game.showConfirm(Strings.upgradeCofferQuestion, 53);
                break;
            // Password form: three fields of at most two characters each, the first focused. Close
            // uses id 8, which clears the active dialog in onCommand.
            case 15:
                TextInput[] inputs = new TextInput[3];

                for (int i = 0; i < 3; i++) {
                    inputs[i] = new TextInput();
                    inputs[i].setMaxLength(2);
                }

                inputs[0].setFocused(true);
                MenuEntry tradeItem = new MenuEntry(Strings.finish,
                        new HousePasswordAction(this, inputs));
                GridMenuScreen.getInstance().goBack();
                FormDialog.getInstance().setup(inputs, Strings.changePassword, Strings.credentialLabels,
                        tradeItem);
                Game.activeDialog = FormDialog.getInstance();
                FormDialog.getInstance().leftCommand = new MenuEntry(Strings.close, 8);
        }

    }

    /**
     * Drops the trade lists and resets lastDayPhase to -1, as loadMap does.
     */
    public final void onExit() {
        this.reserveList = null;
        this.activeList = null;
        PacketSender.getInstance().sendMove(21, 0);
        LevelWorld.lastDayPhase = -1;
    }

    /**
     * Stores the lists and page so refreshTrade can rebuild the dialog. It builds a two-page grid
     * of carried and stored items, but does nothing while the scroll menu screen is current.
     */
    public final void openTradeDialog(Vector active, Vector reserve, int page, byte filterType) {
        this.activeList = active;
        this.reserveList = reserve;
        this.selectedPage = page;
        this.filter = filterType;
        Vector activeItems = CityMapScreen.getInstance().buildItemList(active,
                GameMidlet.player.id, 3);
        Vector reserveItems = CityMapScreen.getInstance().buildItemList(reserve,
                GameMidlet.player.id, 2);
        if (Game.currentScreen != ScrollMenuScreen.instance) {
            GridMenuScreen.getInstance().compact = true;
            GridMenuScreen.getInstance().setPages(new String[]{Strings.myself, Strings.container},
                    new Vector[]{activeItems, reserveItems}, null);
            MenuEntry item1 = CityMapScreen.getInstance().createItemButton(active, 1, 1);
            MenuEntry item2 = new MenuEntry(Strings.menu, new OpenMenuAction(this));
            GridMenuScreen.getInstance().setPageAction(item1, 0);
            GridMenuScreen.getInstance().setPageAction(item2, 1);
            // The grid is shown only when it is not already the current screen, so a rebuild does
            // not push it twice.
            if (Game.currentScreen != GridMenuScreen.getInstance()) {
                GridMenuScreen.getInstance().show();
            }

        }
    }

    /**
     * Password prompt whose result returns as id 101 and is applied by onCommand.
     */
    public static void promptInput() {
        Game.inputDialog.show(Strings.passwordWord, 101, 2);
    }

    /**
     * On success, the item under the grid cursor moves to the other list: page 0 moves it from
     * carried to stored, any other page the reverse. The dialog is then rebuilt.
     */
    public final void onMoveResult(boolean ok, String message) {
        if (!ok) {
            Game.showMessage(message);
        } else {
            int page = GridMenuScreen.pageIndex;
            int cursor = GridMenuScreen.cursor;
            OwnedItem moved;
            if (page == 0) {
                moved =
                        (OwnedItem) this.activeList.elementAt(cursor);
                this.reserveList.addElement(moved);
                this.activeList.removeElement(moved);
            } else {
                moved =
                        (OwnedItem) this.reserveList.elementAt(cursor);
                this.activeList.addElement(moved);
                this.reserveList.removeElement(moved);
            }

            this.refreshTrade();
            Game.requestRefresh();
        }
    }

    /**
     * Page and cursor are read before goBack and the rebuild, then restored. If the list shrank,
     * the cursor resets to 0: with 3 items and cursor 2, after a move leaves 2 items, 2 >= 2 gives
     * 0.
     */
    public final void refreshTrade() {
        int page = GridMenuScreen.pageIndex;
        int cursor = GridMenuScreen.cursor;
        GridMenuScreen.getInstance().goBack();
        this.openTradeDialog(this.activeList, this.reserveList, this.selectedPage, this.filter);
        GridMenuScreen.pageIndex = page;
        GridMenuScreen.getInstance().resetPage();
        if (cursor >= GridMenuScreen.getInstance().itemPages[page].size()) {
            cursor = 0;
        }

        GridMenuScreen.cursor = cursor;
        GridMenuScreen.getInstance().updateSelection();
        Game.cursorMenu.setIndex(GridMenuScreen.cursor);
    }

    /**
     * Package-level static accessors take the editor as an argument and give other classes in the
     * package access to its private fields and methods.
     */
    static int getUndoX(MapEditScreen editor) {
        return editor.undoX;
    }

    static void setCursorX(MapEditScreen editor, int value) {
        editor.cursorX = value;
    }

    static int getUndoY(MapEditScreen editor) {
        return editor.undoY;
    }

    static void setCursorY(MapEditScreen editor, int value) {
        editor.cursorY = value;
    }

    static void setSelectedType(MapEditScreen editor, int value) {
        editor.selectedType = value;
    }

    static int getSelectedType(MapEditScreen editor) {
        return editor.selectedType;
    }

    static short getSolidThreshold() {
        return solidThreshold;
    }

    static void setEditMode(MapEditScreen editor, int value) {
        editor.editMode = value;
    }

    /**
     * Clears any selection, then lists every template of nonzero kind whose label contains query,
     * showing the text after ':' and its price. Each row's choose action keeps the template index
     * and the query.
     */
    static void applySearch(MapEditScreen editor, String query) {
        editor.cancelSelection();
        Vector results = new Vector();
        int maxWidth = 0;
        int rowWidth = 30;

        for (int i = 0; i < ItemTable.templates.size(); i++) {
            MapObjectTemplate entry;
            int matchIndex = (entry = (MapObjectTemplate) ItemTable.templates.elementAt(i)).label.indexOf(query);
            if (entry.kind != 0 && matchIndex != -1) {
                String label = entry.label.substring(entry.label.indexOf(":") + 1);
                String display = Game.formatPrice(entry.coinPrice, entry.goldPrice, true);
                SpriteRegion region;
                // Width tracking: an icon wider than the current maximum sets it to icon width +
                // 40, and a text wider than it sets it to text width + 2.
                if ((region = ItemTable.regions[entry.iconId]).width * Layout.scale > maxWidth) {
                    maxWidth = region.width * Layout.scale + 40;
                }

                // rowWidth becomes 70 * scale once anything matches. Afterwards both widths take
                // the larger value; for example, with scale 2, rowWidth 140 and maxWidth 100, both
                // become 140.
                rowWidth = 70 * Layout.scale;
                int labelWidth;
                if ((labelWidth = Game.font.stringWidth(label)) > maxWidth) {
                    maxWidth = labelWidth + 2;
                }

                int displayWidth;
                if ((displayWidth = Game.smallFont.stringWidth(display)) > maxWidth) {
                    maxWidth = displayWidth + 2;
                }

                results.addElement(new LabelPanel(editor, "", new ChooseFurnitureAction(editor, i, query), entry, rowWidth, display, label));
            }
        }

        if (results.size() > 0) {
            if (maxWidth > rowWidth) {
                rowWidth = maxWidth;
            } else {
                maxWidth = rowWidth;
            }

            Game.scrollMenu.show(results, Game.centerX, maxWidth, rowWidth);
            // The listener is installed only when the menu is actually shown.
            ScrollMenu.listener = new RefreshAction(editor);
        }
    }

    static void callRefreshFromPlayer(MapEditScreen editor) {
        editor.refreshFromPlayer();
    }

    static void setPlacing(MapEditScreen editor, boolean value) {
        editor.placing = value;
    }

    static void setEditing(MapEditScreen editor, boolean value) {
        editor.editing = value;
    }

    static int getCursorX(MapEditScreen editor) {
        return editor.cursorX;
    }

    static void setUndoX(MapEditScreen editor, int value) {
        editor.undoX = value;
    }

    static int getCursorY(MapEditScreen editor) {
        return editor.cursorY;
    }

    static void setUndoY(MapEditScreen editor, int value) {
        editor.undoY = value;
    }

    /**
     * The purchase dialog, offering coin or gold payment and a reset action, appears only when
     * canPlace allows the cursor cell; otherwise canPlace has already shown why not.
     */
    static void confirmPlacement(MapEditScreen editor, int index, String text) {
        MapObjectTemplate entry = (MapObjectTemplate) ItemTable.templates.elementAt(index);
        if (!editor.canPlace(entry)) {
            Game.showDialog(entry.coinPrice, entry.goldPrice, new BuyFurnitureWithCoinsAction(editor, entry, text),
                    new BuyFurnitureWithGoldAction(editor, entry, text), new ResetBoardAction(editor));
        }
    }

    static void callShowOwnerMenu(MapEditScreen editor) {
        editor.showOwnerMenu();
    }

    static void callCancelSelection(MapEditScreen editor) {
        editor.cancelSelection();
    }

    /**
     * Wraps canPlace, so true means refused.
     */
    static boolean canPlaceFor(MapEditScreen editor, MapObjectTemplate entry) {
        return editor.canPlace(entry);
    }

    static Position getMoveOrigin(MapEditScreen editor) {
        return editor.moveOrigin;
    }

    static void clearSelectedItem(MapEditScreen editor, int value) {
        editor.selectedItem = -1;
    }

    /**
     * Static wrapper for canStandOn; the editor argument is not used by the check.
     */
    static boolean canStandFor(MapEditScreen editor, WorldObject obj) {
        return canStandOn(obj);
    }

    static void callEnterEditing(MapEditScreen editor) {
        editor.enterEditing();
    }
}
