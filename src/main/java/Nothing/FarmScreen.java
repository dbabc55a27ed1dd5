/*
 * Runs the farm scene. Farm state lives in static fields: the plot, seed, goods, stock,
 * pending-sale and animal lists. enterFarm builds a widened farm map, and showAll lays GrowingPlot
 * effects over the plot cells, which it marks with cell type 51. Each frame, update moves a hover
 * cursor over those cells and picks the centre prompt for plots, animals or feeding. Menu choices
 * either call setAction, which walks the player to a target cell and ends in resetAction, or send
 * ServerClient requests directly. Static methods such as harvestPlot, collectProduct, addItem,
 * finishSale and removeAnimal update the shared lists from the values passed to them.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A lazily created singleton. Most of its state is public static, so code outside the instance
 * reads and changes the same lists and cursor; instance fields hold only per-visit details such as
 * the owner label and deferred visitor actions.
 */
public final class FarmScreen extends BaseScreen
{
    private static FarmScreen instance;
    /**
     * Id of the farm being shown. It is compared with GameMidlet.player.id to tell the owner from
     * a visitor, and it is passed as the farm argument of the ServerClient requests made here.
     */
    public static int farmId;
    private String ownerName;
    /**
     * GrowingPlot objects in slot order. Slot i lies in plot area i / plotSize at position i %
     * plotSize within it (see plotIndexAt). A slot index equal to size() is the first unowned
     * slot.
     */
    public static Vector plots;
    /**
     * Seed Items; showSeedMenu labels them "name(count)", and plantCrop decrements the count and
     * drops the entry when it reaches zero. Replaced wholesale by loadInventory.
     */
    private static Vector seeds = new Vector();
    /**
     * Usable goods; addItem stores ids of 111 and up here, merging counts by id. Their definitions
     * come from findItemDef.
     */
    public static Vector goods = new Vector();
    /**
     * Items listed after the stock entries in the products page; finishSale removes an entry when
     * its id is not found in stock.
     */
    private static Vector pendingSales = new Vector();
    /**
     * Harvested crops and animal products. loadInventory treats ids under 50 as crops (tree info)
     * and ids 50 to 99 as farm objects.
     */
    public static Vector stock;
    /**
     * One Position per distinct barn animal type, with the type stored in z; placeAnimals fills it
     * and collectProduct looks up the floating-text spot in it.
     */
    public static Vector barnSlots;
    public static Vector coopSlots;
    public static Vector animals = new Vector();
    /**
     * Feed particles thrown but still held: index 0 holds feed for rarity-1 animals and index 1
     * for rarity-4 animals, as showAnimalMenu maps them. Their sizes are subtracted from item
     * counts so the same unit of feed is not thrown twice.
     */
    public static Vector[] feedQueues = new Vector[2];
    public static Image[] icons;
    public static Image buyLandIcon;
    public static Image coinIcon;
    public static FrameImage vpSprite;
    public static FrameImage wgSprite;
    public static FrameImage mSprite;
    public static FrameImage tcSprite;
    public static FrameImage cutSprite;
    public static FrameImage iBSprite;
    /**
     * Top-left cell of each plot area; enterFarm allocates four. Each area spans plotColumns
     * columns and plotSize / plotColumns rows.
     */
    public Position[] plotOrigins;
    private Vector pendingActions;
    public static int penWidth;
    public static int fieldWidth;
    /**
     * Tile values written into LevelWorld.tileIndices for plot states: [1] cleared and ready to
     * plant, [2] an empty plot, [3] watered crop, [4] unwatered crop. [0] is only compared in
     * showAll, where it stops the tiling of unowned slots.
     */
    private byte[] tileCodes;
    /**
     * Cell under the hover prompt, in column and row units; update sets it to -1,-1 when no plot
     * cell is ahead of the player.
     */
    public static Position cursor;
    public static Position labelPos;
    public static Position farmEnd;
    public static Position farmStart;
    /**
     * -1 when idle, else a actionFrames row 0..4.
     */
    public static byte actionType;
    /**
     * Animation frame taken from actionFrames for the current tick while an action runs.
     */
    public static byte spriteFrame;
    /**
     * Cell the current action aims at; resetAction matches it against GrowingPlot col/row and
     * nulls it when done.
     */
    private Position targetCell;
    private int tick;
    /**
     * With plotSize 12 and plotColumns 6, each plot area is 6 columns wide and 2 rows tall.
     */
    private static int plotSize;
    private static int plotColumns;
    /**
     * Item id carried by the current action, or -1. resetAction applies local plot changes only
     * when it is -1.
     */
    private static int actionItemId;
    /**
     * Frames since the action began; resetAction runs when it passes 20.
     */
    private int actionTimer;
    /**
     * Time of the last farm request; update asks the server again once more than 300 seconds have
     * passed on the farm levels.
     */
    private long lastSaveTime;
    /**
     * Frame counter for animal status bubbles; it wraps after passing 250.
     */
    private static int hintTimer;
    /**
     * Five rows of ten frame numbers. Each row shows one frame for five ticks and the next for
     * five, so row 2, for example, alternates 4 and 5.
     */
    private static final byte[][] actionFrames;
    private static MenuEntry plotCommand;
    private static MenuEntry menuCommand;
    private static MenuEntry animalCommand;
    private static MenuEntry feedCommand;
    /**
     * Entries for the left-command menu: the city map button and a seed-store entry whose id 20
     * runCommand handles.
     */
    public Vector menuItems;
    /**
     * An animal held still while the player walks up; it is unpaused and dropped when the action
     * starts.
     */
    MovingUnit focusedAnimal;
    /**
     * Start of the running action in tenths of a second, or -1 while it has not begun; it is
     * restarted at each state toggle for actions 0, 1 and 2.
     */
    private long actionStart;
    public static boolean touchActive;
    /**
     * True after a tap on a plot cell until the player stops at its target, where handleInput
     * turns the player to face 0.
     */
    private boolean stepping;
    /**
     * Cursor bob counter, kept in 0..7 by paintOverlay.
     */
    private int animStep;
    
    /**
     * The feed queues are created before anything uses them. The coin and "iB" images are loaded
     * between ResourceLoader.load and release, so the farm resource pack is open only for those
     * two reads.
     */
    public FarmScreen() {
        this.tileCodes = new byte[] { 33, 34, 35, 36, 37 };
        this.menuItems = new Vector();
        this.actionStart = -1L;
        this.animStep = 0;
        FarmScreen.feedQueues[0] = new Vector();
        FarmScreen.feedQueues[1] = new Vector();
        this.initCursors();
        ResourceLoader.load(Strings.farmPath);
        FarmScreen.coinIcon = ResourceLoader.loadImage("coin");
        FarmScreen.iBSprite = FrameImage.loadFromResource("iB", 9 * Layout.scale, 13 * Layout.scale);
        ResourceLoader.release();
        this.menuItems.addElement(CityMapScreen.getInstance().menuButton);
        this.menuItems.addElement(new MenuEntry(Strings.seedStore, 20));
    }
    
    /**
     * Creates the screen on first use; later calls return the same object.
     */
    public static FarmScreen getInstance() {
        if (FarmScreen.instance == null) {
            FarmScreen.instance = new FarmScreen();
        }
        return FarmScreen.instance;
    }
    
    public final void show() {
        super.show();
    }
    
    /**
     * Returns early once cutSprite is set, so the assets load once. clearSprites nulls cutSprite
     * and several others, so the next call reloads the whole set; mSprite and tcSprite are
     * replaced then too.
     */
    public static void loadAssets() {
        if (FarmScreen.cutSprite != null) {
            return;
        }
        ResourceLoader.load(Strings.farmPath);
        FarmScreen.buyLandIcon = ResourceLoader.loadImage("buyLand");
        FarmScreen.cutSprite = FrameImage.loadFromResource("cut", 24 * Layout.scale, 24 * Layout.scale);
        FarmScreen.vpSprite = FrameImage.loadFromResource("vp", 16 * Layout.scale, 16 * Layout.scale);
        (FarmScreen.icons = new Image[2])[0] = ResourceLoader.loadImage("w");
        FarmScreen.icons[1] = ResourceLoader.loadImage("g");
        FarmScreen.wgSprite = FrameImage.loadFromResource("wg", 13 * Layout.scale, 9 * Layout.scale);
        FarmScreen.mSprite = FrameImage.loadFromResource("m", 27 * Layout.scale, 17 * Layout.scale);
        FarmScreen.tcSprite = FrameImage.loadFromResource("tc", 13 * Layout.scale, 13 * Layout.scale);
        ResourceLoader.release();
    }
    
    /**
     * The ids 0 to 3 given here are the numbers onCommand switches on. Only the menu entry becomes
     * the left command; update assigns the other three as the centre command. The animal and feed
     * entries carry no label.
     */
    public final void initCursors() {
        FarmScreen.plotCommand = new MenuEntry(Strings.select, 0);
        FarmScreen.menuCommand = new MenuEntry(Strings.menu, 1);
        FarmScreen.animalCommand = new MenuEntry(null, 2);
        FarmScreen.feedCommand = new MenuEntry(null, 3);
        super.leftCommand = FarmScreen.menuCommand;
    }
    
    /**
     * Lists goods whose definition has flags 5 and kind 4 or 101; choosing one runs
     * ThrowFeedAction for that item.
     */
    private void showFeedMenu() {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.goods.size(); ++i) {
            final Item item = (Item)FarmScreen.goods.elementAt(i);
            final DrawableItem itemDef;
            if ((itemDef = findItemDef(item.id)).flags == 5 && (itemDef.kind == 4 || itemDef.kind == 101)) {
                vector.addElement(new SpriteMenuItem(this, itemDef.label, new ThrowFeedAction(this, item), itemDef));
            }
        }
        // Menu cells are one map cell scaled, enlarged by a third for touch; for example 30
        // becomes 40.
        int menuSize = LevelWorld.cellSize * Layout.scale;
        if (Game.touchMode) {
            menuSize += menuSize / 3;
        }
        Game.scrollMenu.show(vector, Game.centerX, menuSize, menuSize);
    }
    
    /**
     * An empty seed list shows a message instead of an empty menu.
     */
    private void showSeedMenu() {
        if (FarmScreen.seeds.size() == 0) {
            Game.showMessage(Strings.storeEmpty);
            return;
        }
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.seeds.size(); ++i) {
            final Item item = (Item)FarmScreen.seeds.elementAt(i);
            // PlantMenuAction keeps the seed's index, which plantSelectedSeed later reads back
            // from seeds, so the list must not be reordered while the menu is open.
            vector.addElement(new SeedMenuItem(this, new StringBuffer(String.valueOf(item.name)).append("(").append(item.count).append(")").toString(), new PlantMenuAction(this, i), item));
        }
        int menuSize = LevelWorld.cellSize * Layout.scale;
        if (Game.touchMode) {
            menuSize += menuSize / 3;
        }
        Game.scrollMenu.show(vector, Game.centerX, menuSize, menuSize);
    }
    
    /**
     * Yes and No map to commands 51 and 52, which onCommand sends as repair modes 1 and 2 before
     * requesting a farm refresh.
     */
    public static void showDialog(final String s) {
        final Vector vector = new Vector();
        vector.addElement(new MenuEntry(Strings.yes, 51));
        vector.addElement(new MenuEntry(Strings.no, 52));
        vector.addElement(Game.cancelEntry);
        Game.showMenu(s, vector);
    }
    
    /**
     * The watering entry is always added. Clearing is offered to the owner, or to anyone when the
     * plot is empty or dead (imageIndex 6 or more), so a visitor cannot clear a live crop. Kind-0
     * goods are listed only for a live crop.
     */
    private void showPlotMenu(final GrowingPlot growingPlot) {
        final Vector vector = new Vector();
        final WaterPlotButton waterButton = new WaterPlotButton(this, Strings.watering, 1);
        if (FarmScreen.farmId == GameMidlet.player.id || growingPlot.cropId == -1 || growingPlot.imageIndex >= 6) {
            vector.addElement(new ClearPlotButton(this, Strings.clear, new ClearPlotAction(this, growingPlot)));
        }
        vector.addElement(waterButton);
        if (growingPlot.cropId != -1 && growingPlot.imageIndex < 6) {
            for (int i = 0; i < FarmScreen.goods.size(); ++i) {
                final Item item = (Item)FarmScreen.goods.elementAt(i);
                final DrawableItem itemDef;
                if ((itemDef = findItemDef(item.id)).kind == 0) {
                    final String s = new StringBuffer(String.valueOf(itemDef.label)).append("(").append(item.count).append(")").toString();
                    vector.addElement(new PlotItemMenuItem(this, s, new UsePlotItemAction(this, item), itemDef));
                }
            }
        }
        int menuSize = LevelWorld.cellSize * Layout.scale;
        if (Game.touchMode) {
            menuSize += menuSize / 3;
        }
        Game.scrollMenu.show(vector, Game.centerX, menuSize, menuSize);
    }
    
    /**
     * Id 1 matches the watering button and id 2 the sell button of the animal menu; id 20 is the
     * seed-store entry in menuItems.
     */
    public final void runCommand(final int command) {
        switch (command) {
            case 1: {
                // When idle, actionItemId is -1, so the watering action ends with resetAction's
                // local watering and its item-100 request.
                this.setAction((byte)1, FarmScreen.actionItemId);
                return;
            }
            case 2: {
                if (LevelWorld.selectedUnit != null) {
                    Game.closePopup();
                    // Needs the selected unit to be a Walker; its id is narrowed to a byte for the
                    // request.
                    ServerClient.getInstance().sendUpgrade(FarmScreen.farmId, (byte) ((Walker)LevelWorld.selectedUnit).id);
                    return;
                }
                break;
            }
            case 20: {
                Game.closeMenus();
                RequestSender.getInstance().requestScreen(8);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * LevelWorld.selectedUnit must be a Walker whose id is in animals, since the lookup result and
     * its farm object are used without checks.
     */
    private void showAnimalMenu() {
        final Vector vector = new Vector();
        final MovingUnit animal = findAnimal(((Walker)LevelWorld.selectedUnit).id);
        final UnitData farmObject = FarmAvatarData.findFarmObject(animal.unitType);
        vector.addElement(new SellAnimalButton(this, Strings.sell, 2));
        for (int i = 0; i < FarmScreen.goods.size(); ++i) {
            final Item item = (Item)FarmScreen.goods.elementAt(i);
            final DrawableItem itemDef;
            // Feed goods have flags 5 and a kind equal to the animal's rarity, and only rarities 4
            // and 1 take feed.
            if ((itemDef = findItemDef(item.id)).kind == farmObject.rarity && itemDef.flags == 5 && (farmObject.rarity == 4 || farmObject.rarity == 1)) {
                int count = item.count;
                if (farmObject.rarity == 4) {
                    // The shown count excludes feed already in flight; for example, 5 held with 2
                    // particles in queue 1 shows "(3)".
                    count -= FarmScreen.feedQueues[1].size();
                }
                else if (farmObject.rarity == 1) {
                    count -= FarmScreen.feedQueues[0].size();
                }
                vector.addElement(new SpriteMenuItem(this, new StringBuffer(String.valueOf(itemDef.label)).append("(").append(count).append(")").toString(), new FeedAnimalAction(this, item, farmObject), itemDef));
            }
        }
        for (int j = 0; j < FarmScreen.goods.size(); ++j) {
            final Item item2 = (Item)FarmScreen.goods.elementAt(j);
            final DrawableItem itemDef2;
            // Other non-feed goods of a non-zero kind: those matching the rarity, kind 101 for
            // every animal, and kind 100 for any animal except rarity 4.
            if ((itemDef2 = findItemDef(item2.id)).flags != 5 && itemDef2.kind != 0 && (itemDef2.kind == farmObject.rarity || itemDef2.kind == 101 || (itemDef2.kind == 100 && farmObject.rarity != 4))) {
                vector.addElement(new SpriteMenuItem(this, new StringBuffer(String.valueOf(itemDef2.label)).append("(").append(item2.count).append(")").toString(), new UseOnAnimalAction(this, itemDef2, item2), itemDef2));
            }
        }
        int menuSize = LevelWorld.cellSize * Layout.scale;
        if (Game.touchMode) {
            menuSize += menuSize / 3;
        }
        Game.scrollMenu.show(vector, Game.centerX, menuSize, menuSize);
    }
    
    /**
     * Throws up to three particles from 40 px above the player, and never more than the count not
     * already queued; for example, count 4 with 2 queued throws 2.
     */
    protected final void addToQueue(final Item item, final int queue) {
        final int direction = (GameMidlet.player.facing == 0) ? 1 : -1;
        final int size = FarmScreen.feedQueues[queue].size();
        // When every held unit is already in flight, a food-empty message is shown and nothing is
        // thrown.
        if (item.count - size <= 0) {
            Game.showMessage(Strings.foodEmpty);
            return;
        }
        for (int i = 0; i < 3 && i < item.count - size; ++i) {
            final PanelCell particle = new PanelCell(GameMidlet.player.x, GameMidlet.player.y - 40);
            final DrawableItem itemDef = findItemDef(item.id);
            // The particle keeps the item id in weight, so consumers can tell which feed it
            // carries.
            particle.weight = item.id;
            particle.width = 2;
            particle.height = 2;
            // row is given a negative value and column a value whose sign follows direction, so
            // particles leave toward the side the player faces.
            particle.row = -(4 + GameUtil.nextRandom(3));
            particle.column = direction * (2 + GameUtil.nextRandom(3));
            particle.spacing = GameMidlet.player.y - 20 + GameUtil.nextRandom(4) * 5;
            // Kind-4 feed thrown while tile 14 lies 23 px below the player gets a different
            // spacing range and a smaller column value.
            if (itemDef.kind == 4) {
                final int cellIndex = LevelWorld.cellIndexAt(GameMidlet.player.x, GameMidlet.player.y + 23);
                if (LevelWorld.tileIndices[cellIndex] == 14) {
                    particle.spacing = 50 + GameUtil.nextRandom(50);
                    particle.column = direction * GameUtil.nextRandom(3);
                }
            }
            particle.content = new ParticleRenderer(this, particle);
            // Each particle is stored both in the feed queue, which holds back the count, and in
            // LevelWorld.projectiles.
            FarmScreen.feedQueues[queue].addElement(particle);
            LevelWorld.projectiles.addElement(particle);
        }
    }
    
    /**
     * Acts on the plot under the cursor and sends the request at once. The action carries the
     * item's spriteId, so resetAction makes no local change for it.
     */
    protected final void useItem(final Item item) {
        final int plotIndex;
        if ((plotIndex = this.plotIndexAt(FarmScreen.cursor.x, FarmScreen.cursor.y)) >= FarmScreen.plots.size() || FarmScreen.goods.size() == 0) {
            return;
        }
        byte flags;
        final DrawableItem itemDef;
        // Flags 7 is played as action 3; whatever value results becomes actionType, which must be
        // 0 to 4 to index actionFrames.
        if ((flags = (itemDef = findItemDef(item.id)).flags) == 7) {
            flags = 3;
        }
        this.setAction(flags, itemDef.spriteId);
        ServerClient.getInstance().useItem(FarmScreen.farmId, plotIndex, itemDef.spriteId);
    }
    
    /**
     * Shows the signed change between two values; for example, 3 then 5 gives "+2", and 5 then 3
     * gives "-2" with the minus coming from the number. Nothing is shown when they are equal. A
     * plot, when given, sets the spot above its cell centre; otherwise the text goes 30 px above
     * the unit.
     */
    public static void showDelta(final int oldValue, final int newValue, final GrowingPlot growingPlot, final MovingUnit movingUnit) {
        if (oldValue != newValue) {
            String s = "";
            if (newValue - oldValue > 0) {
                s = new StringBuffer(String.valueOf(s)).append("+").toString();
            }
            int textX;
            int textY;
            if (growingPlot != null) {
                textX = growingPlot.col * LevelWorld.cellSize + LevelWorld.cellSize / 2;
                textY = growingPlot.row * LevelWorld.cellSize - LevelWorld.cellSize / 2;
            }
            else {
                textX = movingUnit.x;
                textY = movingUnit.y - 30;
            }
            Game.showFloatingText(new StringBuffer(String.valueOf(s)).append(newValue - oldValue).toString(), textX, textY, -1, 0, -1);
        }
    }
    
    // Returns the plot slot index of the given cell, or -1 when the cell is not part of a plot area.
    private int plotIndexAt(final int col, final int row) {
        for (int i = 0; i < this.plotOrigins.length; ++i) {
            for (int j = 0; j < FarmScreen.plotSize; ++j) {
                // Slot j sits j % 6 columns right of and j / 6 rows below the origin; for example,
                // j 8 in area 1 is at origin+(2,1) and returns 1*12+8 = 20.
                final int slotCol = this.plotOrigins[i].x + j % FarmScreen.plotColumns;
                final int slotRow = this.plotOrigins[i].y + j / FarmScreen.plotColumns;
                if (col == slotCol && row == slotRow) {
                    return i * FarmScreen.plotSize + j;
                }
            }
        }
        return -1;
    }
    
    /**
     * Clears the player's action state, target and partner ids so that only the new walk target
     * applies.
     */
    private void setAction(final byte actionType, final int actionItemId) {
        FarmScreen.actionItemId = actionItemId;
        FarmScreen.actionType = actionType;
        GameMidlet.player.actionState = -1;
        GameMidlet.player.targetId = -1;
        GameMidlet.player.partnerId = -1;
        if (FarmScreen.actionType == 4) {
            // Action 4 aims at the cell holding the selected unit; the others aim at the cursor
            // cell.
            this.targetCell = new Position(LevelWorld.selectedUnit.x / LevelWorld.cellSize, LevelWorld.selectedUnit.y / LevelWorld.cellSize);
        }
        else {
            this.targetCell = new Position(FarmScreen.cursor.x, FarmScreen.cursor.y);
        }
        // Destination is the cell's left edge at mid height, one cell further right when facing
        // Walker.FACING_LEFT.
        GameMidlet.player.targetY = this.targetCell.y * LevelWorld.cellSize + LevelWorld.cellSize / 2;
        // For example, with a cell size of 20, cell (3,2) gives targetX 60 (80 when facing left)
        // and targetY 50.
        GameMidlet.player.targetX = this.targetCell.x * LevelWorld.cellSize;
        if (GameMidlet.player.facing == Walker.FACING_LEFT) {
            GameMidlet.player.targetX += LevelWorld.cellSize;
        }
    }
    
    /**
     * Lays plot objects over every slot of the four areas, marking each cell with type 51 so
     * update and handleInput treat it as plot ground.
     */
    private void showAll() {
        for (int i = 0; i < this.plotOrigins.length; ++i) {
            for (int j = 0; j < FarmScreen.plotSize; ++j) {
                final int col = this.plotOrigins[i].x + j % FarmScreen.plotColumns;
                final int row = this.plotOrigins[i].y + j / FarmScreen.plotColumns;
                LevelWorld.markCell(col, row, (byte)51);
                // Slots below plots.size() are owned: the plot gets its cell, a pixel position at
                // the cell's horizontal centre and 18 px down, and its tile from updatePlot.
                if (i * FarmScreen.plotSize + j < FarmScreen.plots.size()) {
                    final GrowingPlot growingPlot = (GrowingPlot)FarmScreen.plots.elementAt(i * FarmScreen.plotSize + j);
                    growingPlot.col = col;
                    growingPlot.row = row;
                    growingPlot.x = col * LevelWorld.cellSize + LevelWorld.cellSize / 2;
                    growingPlot.y = row * LevelWorld.cellSize + 18;
                    this.updatePlot(i * FarmScreen.plotSize + j);
                    LevelWorld.effects.addElement(growingPlot);
                }
                else {
                    // the first free slot shows the buy-land marker
                    if (i * FarmScreen.plotSize + j == FarmScreen.plots.size()) {
                        LevelWorld.effects.addElement(new MapObject(-3, col * LevelWorld.cellSize + 20, row * LevelWorld.cellSize + 20, FarmScreen.buyLandIcon.getWidth()));
                    }
                    // An unowned slot whose tile already equals tileCodes[0] ends the whole method
                    // after sorting, so no later slot is touched; otherwise the slot's tile
                    // becomes 4.
                    if (LevelWorld.tileIndices[row * LevelWorld.mapWidth + col] == this.tileCodes[0]) {
                        LevelWorld.sortByY(LevelWorld.effects);
                        return;
                    }
                    LevelWorld.tileIndices[row * LevelWorld.mapWidth + col] = 4;
                }
            }
        }
        // Effects are sorted by y on both exits, including the early return.
        LevelWorld.sortByY(LevelWorld.effects);
    }
    
    /**
     * Runs each frame in this order: animation tick, action timeout, periodic refresh, world
     * update, hover prompt, action start and state toggling, and animal status bubbles.
     */
    public final void update() {
        ++this.tick;
        // tick cycles 0..9 and is the column into actionFrames, so each row there needs 10 entries.
        if (this.tick >= 10) {
            this.tick = 0;
        }
        // While an action runs, actionType must be 0..4 to index actionFrames. After 21 frames the
        // action ends through resetAction whether or not the animation finished.
        if (FarmScreen.actionType != -1) {
            FarmScreen.spriteFrame = FarmScreen.actionFrames[FarmScreen.actionType][this.tick];
            ++this.actionTimer;
            if (this.actionTimer > 20) {
                this.actionTimer = 0;
                this.resetAction();
            }
        }
        // On levels 24 and 53 the farm is requested again after 300 seconds; onCommand's repair
        // cases also reset this timer.
        if ((LevelWorld.level == 24 || LevelWorld.level == 53) && (System.currentTimeMillis() - this.lastSaveTime) / 1000L > 300L) {
            this.lastSaveTime = System.currentTimeMillis();
            ServerClient.getInstance().requestFarm(FarmScreen.farmId);
        }
        Game.mapView.updateWorld();
        hoverCheck: {
            if (LevelWorld.level != 25) {
                // Probes the cell 23 px ahead of the player: toward smaller x when facing
                // Walker.FACING_LEFT, larger x otherwise.
                final int lookX = (GameMidlet.player.facing == Walker.FACING_LEFT) ? (GameMidlet.player.x - 23) : (GameMidlet.player.x + 23);
                final int col = lookX / LevelWorld.cellSize;
                final int row = GameMidlet.player.y / LevelWorld.cellSize;
                // Indexes the flat cell array row-major with mapWidth, which enterFarm widens.
                final byte cellType = LevelWorld.cellTypes[row * LevelWorld.mapWidth + col];
                final int plotIndex = this.plotIndexAt(col, row);
                // Using <= lets the first unowned slot (index equal to plots.size()) take the
                // cursor too; onCommand sends sendClear for that slot.
                if (cellType == 51 && plotIndex <= FarmScreen.plots.size()) {
                    FarmScreen.cursor.x = col;
                    FarmScreen.cursor.y = row;
                    // Actions 0 and 1 are the clear and watering actions; while either runs there
                    // is no centre prompt.
                    if (FarmScreen.actionType == 0 || FarmScreen.actionType == 1) {
                        this.centerCommand = null;
                    }
                    else {
                        this.centerCommand = FarmScreen.plotCommand;
                    }
                }
                else {
                    // Only the plot and feed prompts are dropped here, so an animal prompt set
                    // earlier can stay.
                    if (this.centerCommand == FarmScreen.plotCommand || this.centerCommand == FarmScreen.feedCommand) {
                        this.centerCommand = null;
                    }
                    FarmScreen.cursor.x = -1;
                    FarmScreen.cursor.y = -1;
                    if (LevelWorld.selectedUnit == null) {
                        // Feed prompt: tile 100 12 px to the right while facing 0, or tile 14 just
                        // below the player.
                        final int frontCell = LevelWorld.cellIndexAt(GameMidlet.player.x + 12, GameMidlet.player.y);
                        final int belowCell = LevelWorld.cellIndexAt(GameMidlet.player.x, GameMidlet.player.y + 12);
                        boolean nearFeedSpot;
                        if ((LevelWorld.tileIndices[frontCell] == 100 && GameMidlet.player.facing == 0) || LevelWorld.tileIndices[belowCell] == 14) {
                            this.centerCommand = FarmScreen.feedCommand;
                            nearFeedSpot = true;
                        }
                        else {
                            this.centerCommand = null;
                            nearFeedSpot = false;
                        }
                        // Leaving the labelled block skips the animal-prompt checks, so the feed
                        // prompt stays.
                        if (nearFeedSpot) {
                            break hoverCheck;
                        }
                    }
                    // A selected unit gets the animal prompt only when nothing else is hovered; its
                    // icon is set once and cleared with the prompt.
                    if (LevelWorld.selectedUnit != null && this.centerCommand == null) {
                        if (this.centerIcon == null) {
                            this.centerIcon = LevelWorld.selectIcon;
                        }
                        this.centerCommand = FarmScreen.animalCommand;
                    }
                    if (LevelWorld.selectedUnit == null && this.centerCommand == FarmScreen.animalCommand) {
                        this.centerCommand = null;
                        this.centerIcon = null;
                    }
                }
            }
        }
        startAction: {
            // An action begins once it is set, has not started, and the player's state is 0;
            // actionStart then marks it as begun.
            if (FarmScreen.actionType != -1 && this.actionStart == -1L && GameMidlet.player.state == 0) {
                this.actionStart = System.currentTimeMillis() / 100L;
                int index = -1;
                if (this.targetCell != null) {
                    index = this.plotIndexAt(this.targetCell.x, this.targetCell.y);
                }
                // Feeding targets the selected unit rather than a plot, so index 0 keeps it from
                // aborting below.
                if (FarmScreen.actionType == 4) {
                    index = 0;
                }
                // Turns the player toward the target cell's left edge and keeps lastDirection in
                // step.
                if (this.targetCell.x * LevelWorld.cellSize < GameMidlet.player.x) {
                    GameMidlet.player.facing = Walker.FACING_LEFT;
                }
                else {
                    GameMidlet.player.facing = 0;
                }
                GameMidlet.player.lastDirection = GameMidlet.player.facing;
                if (this.focusedAnimal != null) {
                    this.focusedAnimal.paused = false;
                    this.focusedAnimal = null;
                }
                // A target that is not a plot cell ends the action at once through resetAction.
                if (index == -1) {
                    this.resetAction();
                    break startAction;
                }
                // A kind -2 marker drawn beside the player; resetAction removes every kind -2
                // object. It sits 10 px to the facing side, or 15 px and 3 px higher for action 0.
                final MapObject mapObject = new MapObject(-2, GameMidlet.player.x, GameMidlet.player.y - 5, FarmScreen.cutSprite.frameWidth);
                LevelWorld.effects.addElement(mapObject);
                int offset = 0;
                if (FarmScreen.actionType == 0) {
                    offset = 5;
                    mapObject.y = GameMidlet.player.y - 8;
                }
                if (GameMidlet.player.facing == 0) {
                    mapObject.x = GameMidlet.player.x + 10 + offset;
                }
                else {
                    mapObject.x = GameMidlet.player.x - 10 - offset;
                }
            }
            // For actions 0, 1 and 2 the player's state flips between 6 and 0 whenever more than
            // two tenths have passed; for example, started at 100, it flips at 103 and again at
            // 106.
            if (this.actionStart != -1L && (FarmScreen.actionType == 1 || FarmScreen.actionType == 0 || FarmScreen.actionType == 2) && System.currentTimeMillis() / 100L - this.actionStart > 2L) {
                this.actionStart = System.currentTimeMillis() / 100L;
                if (GameMidlet.player.state == 6) {
                    GameMidlet.player.setState((byte)0);
                }
                else {
                    GameMidlet.player.setState((byte)6);
                }
            }
        }
        // On levels 24 and 53 with animals present, every 251st frame one random animal gets a
        // bubble 45 px above it listing its problems joined by ", ". For example, hungry and flu
        // give the hungry label, a comma, then the flu label. No bubble appears when nothing
        // applies.
        if ((LevelWorld.level == 24 || LevelWorld.level == 53) && FarmScreen.animals.size() > 0 && ++FarmScreen.hintTimer > 250) {
            FarmScreen.hintTimer = 0;
            final int nextRandom = GameUtil.nextRandom(FarmScreen.animals.size());
            final MovingUnit movingUnit = (MovingUnit)FarmScreen.animals.elementAt(nextRandom);
            String s = "";
            if (movingUnit.arrowVisible[0]) {
                s = new StringBuffer(String.valueOf(s)).append(Strings.hungry).toString();
            }
            if (movingUnit.arrowVisible[1]) {
                if (!s.equals("")) {
                    s = new StringBuffer(String.valueOf(s)).append(", ").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(Strings.tired).toString();
            }
            if (movingUnit.frozen) {
                if (!s.equals("")) {
                    s = new StringBuffer(String.valueOf(s)).append(", ").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(Strings.flu).toString();
            }
            // Health below 20 percent adds the diarrhea label.
            if (movingUnit.healthPercent < 20) {
                if (!s.equals("")) {
                    s = new StringBuffer(String.valueOf(s)).append(", ").toString();
                }
                s = new StringBuffer(String.valueOf(s)).append(Strings.diarrhea).toString();
            }
            if (!s.equals("")) {
                movingUnit.bubble = new MessageBubble(25, s, (byte)0);
                movingUnit.bubble.setPosition(movingUnit.x, movingUnit.y - 45);
            }
        }
    }
    
    /**
     * Ends the current action: removes the action marker, finds the target plot, applies local
     * results, and returns the player to idle.
     */
    private void resetAction() {
        for (int i = 0; i < LevelWorld.effects.size(); ++i) {
            final MapObject mapObject = (MapObject)LevelWorld.effects.elementAt(i);
            if (mapObject.kind == -2) {
                LevelWorld.effects.removeElementAt(i);
                if (i > 0) {
                    --i;
                }
            }
        }
        this.actionStart = -1L;
        int index = -1;
        // Finds the plot by the col/row that showAll stored on it, not by slot arithmetic.
        if (this.targetCell != null) {
            final int col = this.targetCell.x;
            final int row = this.targetCell.y;
            final int size = FarmScreen.plots.size();
            for (int i = 0; i < size; ++i) {
                final GrowingPlot growingPlot = (GrowingPlot)FarmScreen.plots.elementAt(i);
                if (growingPlot.col == col && growingPlot.row == row) {
                    index = i;
                    break;
                }
            }
        }
        // With no plot at the target, only the action and the player state are reset; actionItemId
        // and targetCell stay as they were.
        if (index == -1) {
            FarmScreen.actionType = -1;
            GameMidlet.player.state = 0;
            GameMidlet.player.actionState = 0;
            return;
        }
        // Local results apply only when the action carries no item (actionItemId -1); actions with
        // an item id change nothing here.
        if (FarmScreen.actionItemId == -1) {
            final GrowingPlot growingPlot2 = (GrowingPlot)FarmScreen.plots.elementAt(index);
            switch (FarmScreen.actionType) {
                case 0: {
                    // Clearing sets the cleared tile and frame 0, and tells the server the plot
                    // now holds crop -1 only when a crop was there.
                    growingPlot2.stage = this.tileCodes[1];
                    growingPlot2.imageIndex = 0;
                    LevelWorld.tileIndices[growingPlot2.row * LevelWorld.mapWidth + growingPlot2.col] = growingPlot2.stage;
                    if (growingPlot2.cropId != -1) {
                        ServerClient.getInstance().plant(FarmScreen.farmId, index, -1);
                    }
                    growingPlot2.cropId = -1;
                    break;
                }
                case 1: {
                    // Watering marks the plot watered, sets the watered tile, and sends the plot's
                    // slot index with item 100.
                    growingPlot2.stage = this.tileCodes[3];
                    growingPlot2.watered = true;
                    LevelWorld.tileIndices[growingPlot2.row * LevelWorld.mapWidth + growingPlot2.col] = growingPlot2.stage;
                    ServerClient.getInstance().useItem(FarmScreen.farmId, index, 100);
                    break;
                }
                default:
                    break;
            }
        }
        FarmScreen.actionItemId = -1;
        this.targetCell = null;
        FarmScreen.actionType = -1;
        GameMidlet.player.actionState = 0;
        GameMidlet.player.state = 0;
    }
    
    /**
     * Touch handling runs first, then key 5, then the base class, map drag, and the player's own
     * input.
     */
    public final void handleInput() {
        if (Game.touchMode) {
            // A tap-started step ends when the player is idle at its target; the player then faces
            // 0.
            if (this.stepping && GameMidlet.player.actionState == 0 && GameMidlet.player.x == GameMidlet.player.targetX && GameMidlet.player.y == GameMidlet.player.targetY) {
                this.stepping = false;
                GameMidlet.player.facing = 0;
            }
            if (Game.pointerPressed) {
                FarmScreen.touchActive = false;
                // Screen coordinates plus the camera offset give world coordinates, which are
                // divided by the scaled cell size to get a cell.
                final int touchX = Game.pointerX + Camera.getInstance().x;
                final int touchY = Game.pointerY + Camera.getInstance().y;
                final int cell = LevelWorld.cellSize * Layout.scale;
                // A tap on the cursor cell while a prompt shows activates that prompt directly.
                if (this.centerCommand != null && FarmScreen.cursor != null && touchX / cell == FarmScreen.cursor.x && touchY / cell == FarmScreen.cursor.y) {
                    this.centerCommand.activate();
                }
                else if (touchY / cell * LevelWorld.mapWidth + touchX / cell >= 0 && touchY / cell * LevelWorld.mapWidth + touchX / cell < LevelWorld.cellTypes.length) {
                    final byte cellType = LevelWorld.cellTypes[touchY / cell * LevelWorld.mapWidth + touchX / cell];
                    if (cellType == 51) {
                        Game.lastTouchX = Game.pointerX -= cell;
                        this.stepping = true;
                    }
                }
            }
        }
        // On levels 24 and 53, key 5 opens the left command only when no centre prompt claims it.
        if ((LevelWorld.level == 24 || LevelWorld.level == 53) && super.leftCommand != null && this.centerCommand == null && Game.isKeyPressed(5)) {
            super.leftCommand.activate();
        }
        super.handleInput();
        Game.mapView.handleDragInput();
        // The player takes no movement input while an action runs, so it stays at the target until
        // resetAction.
        if (FarmScreen.actionType == -1) {
            GameMidlet.player.handleInput();
        }
    }
    
    /**
     * The farm scene is drawn first so the base screen's commands appear on top.
     */
    public final void paint(final Graphics graphics) {
        this.paintOverlay(graphics);
        super.paint(graphics);
    }
    
    public final void paintOverlay(final Graphics graphics) {
        Game.mapView.render(graphics);
        Game.mapView.drawSprites(graphics);
        // The cursor icon is centred on the cell (anchor 3 is HCENTER|VCENTER) and bobs down by
        // animStep/2, from -4 to -1 px above the cell top.
        if (FarmScreen.cursor != null && FarmScreen.cursor.x != -1 && LevelWorld.level != 25) {
            if (this.animStep >= 8) {
                this.animStep = 0;
            }
            graphics.drawImage(CityMapScreen.cityIcon, (FarmScreen.cursor.x * LevelWorld.cellSize + LevelWorld.cellSize / 2) * Layout.scale, (FarmScreen.cursor.y * LevelWorld.cellSize - 4 + this.animStep / 2) * Layout.scale, 3);
            ++this.animStep;
        }
        if (LevelWorld.level != 25) {
            // The owner label is placed from labelPos in unscaled units, with (scale-1)*7 px added
            // to line up at larger scales.
            Game.font.drawString(graphics, this.ownerName, (FarmScreen.labelPos.x + 26) * Layout.scale, (FarmScreen.labelPos.y - 14) * Layout.scale + (Layout.scale - 1) * 7, 2);
        }
        Game.drawOverlay(graphics);
        LevelWorld.drawForeground(graphics);
    }
    
    /**
     * Keeps the given vectors as the live lists rather than copying them, then fills display names
     * and icons.
     */
    public static void loadInventory(final Vector seedList, final Vector stockList, final Vector goodsList, final Vector salesList) {
        FarmScreen.seeds = seedList;
        for (int size = seedList.size(), i = 0; i < size; ++i) {
            final Item item = (Item)FarmScreen.seeds.elementAt(i);
            final TreeInfo treeInfo = FarmAvatarData.findTreeInfo(item.id);
            if (treeInfo != null) {
                item.name = treeInfo.name;
            }
        }
        FarmScreen.stock = stockList;
        for (int size2 = stockList.size(), j = 0; j < size2; ++j) {
            final Item item2 = (Item)FarmScreen.stock.elementAt(j);
            // Ids under 50 take name and icon from tree info; ids 50 to 99 take the farm-object
            // image, and only 50 and 51 get names, milk and chicken egg.
            if (item2.id < 50) {
                item2.pairs[0] = FarmAvatarData.findTreeInfo(item2.id).iconRef;
                item2.name = FarmAvatarData.findTreeInfo(item2.id).name;
            }
            else if (item2.id < 100) {
                item2.pairs[0] = FarmAvatarData.findFarmObject(item2.id).imageId;
                if (item2.id == 51) {
                    item2.name = Strings.chickenEgg;
                }
                else if (item2.id == 50) {
                    item2.name = Strings.milk;
                }
            }
        }
        FarmScreen.goods = goodsList;
        FarmScreen.pendingSales = salesList;
    }
    
    /**
     * Linear search of goodsDefinitions by spriteId; returns null when no definition has that id.
     */
    public static DrawableItem findItemDef(final int id) {
        for (int i = 0; i < FarmAvatarData.goodsDefinitions.size(); ++i) {
            final DrawableItem drawableItem = (DrawableItem)FarmAvatarData.goodsDefinitions.elementAt(i);
            if (drawableItem.spriteId == id) {
                return drawableItem;
            }
        }
        return null;
    }
    
    /**
     * The stat is set before any count check, so it updates even when no item is added.
     */
    public static void addItem(final Item item, final int value, final byte statIndex) {
        GameMidlet.player.stats[statIndex] = value;
        if (item.count <= 0) {
            return;
        }
        // Ids of 111 and up are goods: the count is added to an existing entry, or the item itself
        // is stored with its definition label as name.
        if (item.id >= 111) {
            final Item existing = Item.find(FarmScreen.goods, item.id);
            if (existing != null) {
                existing.count += item.count;
                return;
            }
            item.name = findItemDef(item.id).label;
            FarmScreen.goods.addElement(item);
            return;
        }
        // Ids under 50 are seeds, merged by id or stored with the tree name; ids 50 to 110 are not
        // stored.
        if (item.id <= 100 && item.id < 50) {
            final Item existing2 = Item.find(FarmScreen.seeds, item.id);
            if (existing2 != null) {
                existing2.count += item.count;
            }
            else {
                FarmScreen.seeds.addElement(item);
                item.name = FarmAvatarData.findTreeInfo(item.id).name;
            }
            if (FarmScreen.seeds.size() == 0) {
                FarmScreen.seeds.addElement(item);
            }
        }
    }
    
    /**
     * Sets the farm id and owner label, replaces the plot list, and recomputes animal stages. The
     * map is rebuilt only when the current level is neither 24 nor 53; plot objects are then
     * redrawn on every call.
     */
    public final void enterFarm(final int farmId, final Vector plots, final Vector animals, final byte penColumns, final byte fieldColumns) {
        FarmScreen.farmId = farmId;
        FarmerSprite.greeted = false;
        if (farmId != GameMidlet.player.id) {
            final Unit owner = FriendListScreen.findById(farmId);
            // A visitor whose owner is not in the friend list gets a message and the method stops.
            if (owner == null) {
                Game.showMessage(Strings.cannotEnterFarm);
                return;
            }
            if (owner.shortName == null) {
                owner.setName(owner.label);
            }
            this.ownerName = owner.shortName;
            // A visitor starts with empty feed queues, so no particles thrown elsewhere hold back
            // counts here.
            FarmScreen.feedQueues[0].removeAllElements();
            FarmScreen.feedQueues[1].removeAllElements();
        }
        else {
            this.ownerName = GameMidlet.player.shortName;
        }
        FarmScreen.plots = plots;
        // The passed animal list is taken only off the farm levels and only when the current list
        // is empty.
        if (LevelWorld.level != 24 && LevelWorld.level != 53 && FarmScreen.animals.size() == 0) {
            FarmScreen.animals = animals;
        }
        refreshAnimals();
        if (LevelWorld.level != 24 && LevelWorld.level != 53) {
            FarmScreen.cursor = new Position();
            FarmScreen.actionType = -1;
            this.actionTimer = 0;
            CoopAnimal.targetIndex = -1;
            FarmerSprite.targetSlot = -1;
            this.plotOrigins = new Position[4];
            Game.mapView.loadLevel(25);
            // readyState is 0 while the map is built and 1 once animals are spawned.
            Game.readyState = 0;
            try {
                // fieldWidth and penWidth are the full field and pen widths in columns: the base
                // widths plus the extra columns this farm has.
                FarmScreen.fieldWidth = PulsingSprite.baseFieldColumns + fieldColumns;
                FarmScreen.penWidth = CoopAnimal.maxSpawn + penColumns;
                final int fieldColumn = FarmScreen.farmStart.x / LevelWorld.cellSize;
                final int penColumn = FarmScreen.farmEnd.x / LevelWorld.cellSize + 2;
                final InputStream stream = LevelWorld.openLevelStream(25);
                // Reads one byte per tile from the level stream, sized by available().
                LevelWorld.tileIndices = new short[stream.available()];
                for (int i = 0; i < LevelWorld.tileIndices.length; ++i) {
                    LevelWorld.tileIndices[i] = (short)stream.read();
                }
                stream.close();
                // widen the map by repeating the tiles of the two insertion columns
                final short[] widened = new short[LevelWorld.tileIndices.length + LevelWorld.mapHeight * (fieldColumns + penColumns)];
                int pos = 0;
                for (int j = 0; j < LevelWorld.tileIndices.length; ++j) {
                    widened[pos] = LevelWorld.tileIndices[j];
                    ++pos;
                    if (j % LevelWorld.mapWidth == fieldColumn) {
                        for (int k = 0; k < fieldColumns; ++k) {
                            widened[pos] = LevelWorld.tileIndices[j];
                            ++pos;
                        }
                    }
                    if (j % LevelWorld.mapWidth == penColumn) {
                        for (int l = 0; l < penColumns; ++l) {
                            widened[pos] = LevelWorld.tileIndices[j];
                            ++pos;
                        }
                    }
                }
                // The width must grow only after the copy loop, since the loop reads positions
                // with the old width.
                LevelWorld.mapWidth += fieldColumns + penColumns;
                LevelWorld.tileIndices = widened;
                LevelWorld.effects.removeAllElements();
                Game.mapView.parseLevel(null, LevelWorld.level + 1, true);
                // The player moves right by the inserted pen columns, in pixels.
                GameMidlet.player.x += penColumns * LevelWorld.cellSize;
                LevelWorld.spawnEffect(849, FarmScreen.farmStart.x + 12 + GameUtil.nextRandom(FarmScreen.fieldWidth - 2) * LevelWorld.cellSize, FarmScreen.farmStart.y + 12 + GameUtil.nextRandom(3) * LevelWorld.cellSize);
            }
            catch (final Exception ex) {
                // A failure while reading the level only prints a line; the slots and animals
                // below are still set up.
                System.out.println("ERROR FARM");
            }
            FarmScreen.barnSlots = new Vector();
            FarmScreen.coopSlots = new Vector();
            // Barn slots use rarity 1 with cell type 87 and effect -8; coop slots use rarity 2
            // with cell type 86 and effect -7.
            placeAnimals(1, BarnAnimal.spawnPos, (byte)87, -8, FarmScreen.barnSlots);
            placeAnimals(2, CoopAnimal.homePoint, (byte)86, -7, FarmScreen.coopSlots);
            for (int size = FarmScreen.animals.size(), n = 0; n < size; ++n) {
                final MovingUnit movingUnit = (MovingUnit)FarmScreen.animals.elementAt(n);
                movingUnit.onSpawn();
                LevelWorld.units.addElement(movingUnit);
            }
            Game.readyState = 1;
            Game.closePopup();
        }
        // Removes effects of kinds 100 to 799, buy-land markers (-3) and plot objects before
        // showAll adds them again, so repeated entries do not stack duplicates.
        for (int n = 0; n < LevelWorld.effects.size(); ++n) {
            final MapObject mapObject = (MapObject)LevelWorld.effects.elementAt(n);
            if ((mapObject.kind < 800 && mapObject.kind >= 100) || mapObject.kind == -3 || mapObject instanceof GrowingPlot) {
                LevelWorld.effects.removeElement(mapObject);
                --n;
            }
        }
        this.showAll();
        this.lastSaveTime = System.currentTimeMillis();
        if (Game.currentScreen != this) {
            super.show();
        }
    }
    
    /**
     * Gives each distinct unit type of the given rarity with a targetId other than -1 one slot.
     * Slots run right from position, one cell apart; for types A, A, B, A gets x and B gets x plus
     * one cell. Each slot's cell gets cellType and an effect.
     */
    private static void placeAnimals(final int rarity, final Position position, final byte cellType, final int effectKind, final Vector vector) {
        int placed = 0;
        for (int i = 0; i < FarmScreen.animals.size(); ++i) {
            final MovingUnit movingUnit = (MovingUnit)FarmScreen.animals.elementAt(i);
            final UnitData farmObject = FarmAvatarData.findFarmObject(movingUnit.unitType);
            if (farmObject.rarity == rarity && farmObject.targetId != -1) {
                boolean found = false;
                for (int j = 0; j < vector.size(); ++j) {
                    if (((Position)vector.elementAt(j)).z == movingUnit.unitType) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    final int slotX = position.x + placed * LevelWorld.cellSize;
                    vector.addElement(new Position(slotX, position.y, movingUnit.unitType));
                    LevelWorld.cellTypes[LevelWorld.cellIndexAt(slotX, position.y)] = cellType;
                    LevelWorld.spawnEffect(effectKind, slotX, position.y);
                    ++placed;
                }
            }
        }
    }
    
    /**
     * Workers of the same unit type share one homeRow: the first one found uses its own id and
     * later ones copy it from the temporary list.
     */
    public static void refreshAnimals() {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.animals.size(); ++i) {
            final MovingUnit movingUnit = (MovingUnit)FarmScreen.animals.elementAt(i);
            final UnitData farmObject = FarmAvatarData.findFarmObject(movingUnit.unitType);
            if (movingUnit instanceof Worker) {
                boolean found = false;
                for (int j = 0; j < vector.size(); ++j) {
                    final Position position = (Position)vector.elementAt(j);
                    if (position.z == movingUnit.unitType) {
                        ((Worker)movingUnit).homeRow = position.x;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ((Worker)movingUnit).homeRow = movingUnit.id;
                    vector.addElement(new Position(movingUnit.id, 0, movingUnit.unitType));
                }
            }
            // Each growth stage lasts price*60/3; for example, price 10 gives 200, so timeUsed 450
            // is stage 2 and 150 is stage 0. A zero stage time leaves the stage unchanged.
            final int stageTime = farmObject.price * 60 / 3;
            if (stageTime > 0) {
                movingUnit.growthStage = movingUnit.timeUsed / stageTime;
            }
            if (movingUnit.growthStage > 2) {
                movingUnit.growthStage = 2;
            }
            // An unused timer (-1) or rarity 3 forces stage 0.
            if (movingUnit.timeUsed == -1 || farmObject.rarity == 3) {
                movingUnit.growthStage = 0;
            }
        }
    }
    
    /**
     * Runs only on levels 24 and 53 and only when the seed is in the seed list; otherwise nothing
     * changes.
     */
    public final void plantCrop(final int index, final int cropId) {
        if (LevelWorld.level != 24 && LevelWorld.level != 53) {
            return;
        }
        final Item seed;
        if ((seed = Item.find(FarmScreen.seeds, cropId)) != null) {
            final GrowingPlot growingPlot = (GrowingPlot)FarmScreen.plots.elementAt(index);
            growingPlot.cropId = cropId;
            // A new crop starts unwatered at frame 0 with growth 100, no wilt, no bird, no
            // fertilizer and zeroed timers.
            growingPlot.stage = this.tileCodes[4];
            LevelWorld.tileIndices[growingPlot.row * LevelWorld.mapWidth + growingPlot.col] = growingPlot.stage;
            growingPlot.imageIndex = 0;
            growingPlot.hasBird = false;
            growingPlot.fertilized = false;
            growingPlot.readyTime = 0;
            growingPlot.startTime = 0L;
            growingPlot.growth = 100;
            growingPlot.wiltLevel = 0;
            --seed.count;
            if (seed.count <= 0) {
                FarmScreen.seeds.removeElement(seed);
            }
        }
    }
    
    /**
     * Derives the plot's frame and tile from its crop and timers.
     */
    public final void updatePlot(final int index) {
        final GrowingPlot growingPlot = (GrowingPlot)FarmScreen.plots.elementAt(index);
        if (growingPlot.cropId == -1) {
            growingPlot.stage = this.tileCodes[2];
        }
        else {
            final TreeInfo treeInfo = FarmAvatarData.treeInfoAt(growingPlot.cropId);
            // Five stages fill the crop time; for example, 10 minutes gives 120 s per stage, so
            // readyTime 300 is frame 2 and 700 is capped at 5.
            final int stageTime = treeInfo.minutes * 60 / 5;
            growingPlot.imageIndex = growingPlot.readyTime / stageTime;
            if (growingPlot.imageIndex >= 5) {
                growingPlot.imageIndex = 5;
            }
            // Frame 6 is dead: a negative time or frame, wilt 100, or more than witherMinutes past
            // ripeness; for example, with 10 and 5 minutes, readyTime 901 is 301 s past and is
            // dead.
            if (growingPlot.readyTime < 0 || growingPlot.readyTime - treeInfo.minutes * 60 > treeInfo.witherMinutes * 60 || growingPlot.wiltLevel == 100 || growingPlot.imageIndex < 0) {
                growingPlot.imageIndex = 6;
            }
            if (growingPlot.watered) {
                growingPlot.stage = this.tileCodes[3];
            }
            else {
                growingPlot.stage = this.tileCodes[4];
            }
        }
        LevelWorld.tileIndices[growingPlot.row * LevelWorld.mapWidth + growingPlot.col] = growingPlot.stage;
    }
    
    /**
     * On the owner's farm the harvested plot becomes dead with wilt 100; a visitor's harvest
     * leaves the plot state alone.
     */
    public static void harvestPlot(final int index, final int amount) {
        final GrowingPlot growingPlot = (GrowingPlot)FarmScreen.plots.elementAt(index);
        if (FarmScreen.farmId == GameMidlet.player.id) {
            growingPlot.imageIndex = 6;
            growingPlot.wiltLevel = 100;
            growingPlot.hasBird = false;
            growingPlot.fertilized = false;
        }
        if (amount > 0) {
            final TreeInfo treeInfo = FarmAvatarData.findTreeInfo(growingPlot.cropId);
            // The floating amount uses the crop's frame 5 image, cut from the big avatar sheet at
            // the current scale.
            final SpriteRegion spriteRegion = FarmAvatarData.imageRegions[treeInfo.frameIndices[5]];
            Game.showFloatingAmount(amount, growingPlot.col * LevelWorld.cellSize + 11, growingPlot.row * LevelWorld.cellSize, -1, GameUtil.cropImage(spriteRegion.srcX * Layout.scale, spriteRegion.srcY * Layout.scale, spriteRegion.width * Layout.scale, spriteRegion.height * Layout.scale, FarmAvatarData.bigAvatarImages[spriteRegion.imageIndex]), -1);
        }
        // Adds to the stock entry with the same crop id, or stores a new one whose id and count
        // are narrowed to bytes.
        final Item existing = Item.find(FarmScreen.stock, growingPlot.cropId);
        if (existing != null) {
            existing.count += amount;
            return;
        }
        final Item item = new Item();
        item.id = (byte)growingPlot.cropId;
        item.count = (byte)amount;
        item.pairs[0] = FarmAvatarData.findTreeInfo(growingPlot.cropId).iconRef;
        item.name = FarmAvatarData.findTreeInfo(growingPlot.cropId).name;
        FarmScreen.stock.addElement(item);
    }
    
    /**
     * Ignored for a count of zero or less and for unknown animals. Stock is keyed by the animal's
     * unit type.
     */
    public static void collectProduct(final int animalId, final int count) {
        final MovingUnit animal = findAnimal(animalId);
        if (count <= 0 || animal == null) {
            return;
        }
        final UnitData farmObject = FarmAvatarData.findFarmObject(animal.unitType);
        final Item existing = Item.find(FarmScreen.stock, animal.unitType);
        if (existing != null) {
            existing.count += count;
        }
        else {
            final Item item = new Item();
            item.id = animal.unitType;
            item.count = count;
            item.name = farmObject.description;
            item.pairs[0] = farmObject.imageId;
            FarmScreen.stock.addElement(item);
        }
        // The floating icon appears 25 px above the barn or coop slot of that type, and only when
        // the target item exists and a slot was placed.
        if (ItemTable.find(farmObject.targetId) != null) {
            Position position = null;
            if (farmObject.rarity == 1) {
                position = findEntry(FarmScreen.barnSlots, animal.unitType);
            }
            else if (farmObject.rarity == 2) {
                position = findEntry(FarmScreen.coopSlots, animal.unitType);
            }
            if (position != null) {
                Game.showFloatingAmount(count, position.x, position.y - 25, -1, ItemTable.find(farmObject.targetId).image, -1);
            }
        }
    }
    
    private static Position findEntry(final Vector vector, final int tag) {
        for (int i = 0; i < vector.size(); ++i) {
            final Position position = (Position)vector.elementAt(i);
            if (position.z == tag) {
                return position;
            }
        }
        return null;
    }
    
    /**
     * Updates the stat and shows the message only when the farm is the one on screen.
     */
    public static void setStatAndNotify(final int targetFarmId, final int value, final byte statIndex, final String s) {
        if (targetFarmId != FarmScreen.farmId) {
            return;
        }
        GameMidlet.player.stats[statIndex] = value;
        Game.showMessage(s);
    }
    
    public static void requestFarmSync(final int id) {
        ServerClient.getInstance().requestFarm(id);
    }
    
    /**
     * The shop has three pages: seeds and farm objects on the first, then priced goods, then the
     * products for sale.
     */
    public final void buildShopMenu() {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmAvatarData.treeInfos.length; ++i) {
            vector.addElement(new SeedShopButton(this, Strings.select, new BuySeedAction(this, i), i));
        }
        for (int size = FarmAvatarData.farmObjects.size(), j = 0; j < size; ++j) {
            final UnitData unitData = (UnitData)FarmAvatarData.farmObjects.elementAt(j);
            vector.addElement(new FarmObjectButton(this, Strings.select, new BuyFarmObjectAction(this, unitData), unitData, j));
        }
        GridMenuScreen.getInstance().show();
        GridMenuScreen.getInstance().setPages(new String[] { Strings.seeds, Strings.animalsTab, Strings.productsTab }, new Vector[] { vector, this.buildAnimalList(), this.buildProductList() }, null);
    }
    
    private Vector buildAnimalList() {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmAvatarData.goodsDefinitions.size(); ++i) {
            final DrawableItem drawableItem = (DrawableItem)FarmAvatarData.goodsDefinitions.elementAt(i);
            // Only visible definitions with a coin or gold price are sold.
            if (drawableItem.visible && (drawableItem.goldPrice > 0 || drawableItem.coinPrice > 0)) {
                vector.addElement(new GoodsShopButton(this, Strings.select, new BuyGoodsAction(this, drawableItem), drawableItem, i));
            }
        }
        return vector;
    }
    
    private Vector buildProductList() {
        final Vector vector = new Vector();
        // Stock entries come first and pending sales after them, each button holding its own
        // index.
        for (int size = FarmScreen.stock.size(), i = 0; i < size; ++i) {
            final Item item = (Item)FarmScreen.stock.elementAt(i);
            vector.addElement(new StockMenuItem(this, Strings.sell, new ConfirmSellStockAction(this, item), item, i));
        }
        for (int j = 0; j < FarmScreen.pendingSales.size(); ++j) {
            final Item item2 = (Item)FarmScreen.pendingSales.elementAt(j);
            final DrawableItem itemDef = findItemDef(item2.id);
            vector.addElement(new PendingSaleMenuItem(this, "", new ConfirmSellPendingAction(this, itemDef), itemDef, j, item2));
        }
        return vector;
    }
    
    /**
     * Only the owner opens it; its pages are the products and the seed and goods slots by index.
     */
    public final void showInventoryMenu() {
        if (GameMidlet.player.id != FarmScreen.farmId) {
            Game.showMessage(Strings.cannotEnterOther);
            return;
        }
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.seeds.size(); ++i) {
            vector.addElement(new SeedSlotButton(this, "", new EmptyAction(this), i));
        }
        for (int j = 0; j < FarmScreen.goods.size(); ++j) {
            vector.addElement(new GoodsSlotButton(this, "", new NoopAction(this), j));
        }
        GridMenuScreen.getInstance().show();
        GridMenuScreen.getInstance().setPages(new String[] { Strings.productsTab, Strings.item }, new Vector[] { this.buildProductList(), vector }, null);
    }
    
    public final void onCommand(final int command) {
        switch (command) {
            case 0: {
                // An empty plot not yet cleared gets the plot menu; an empty cleared one gets the
                // seed menu.
                final int index = this.plotIndexAt(FarmScreen.cursor.x, FarmScreen.cursor.y);
                if (index >= 0 && index < FarmScreen.plots.size()) {
                    final GrowingPlot growingPlot = (GrowingPlot)FarmScreen.plots.elementAt(index);
                    if (growingPlot.cropId == -1 && growingPlot.stage != this.tileCodes[1]) {
                        this.showPlotMenu(growingPlot);
                        break;
                    }
                    if (growingPlot.cropId == -1 && growingPlot.stage == this.tileCodes[1]) {
                        this.showSeedMenu();
                        break;
                    }
                }
                if (LevelWorld.level != 25) {
                    final int plotIndex = this.plotIndexAt(FarmScreen.cursor.x, FarmScreen.cursor.y);
                    final int size = FarmScreen.plots.size();
                    // A cursor on the first unowned slot sends sendClear; the owned-slot branch
                    // below then does not match.
                    if (plotIndex - size == 0) {
                        Game.closeMenus();
                        ServerClient.getInstance().sendClear(FarmScreen.farmId);
                    }
                    if (plotIndex >= 0 && plotIndex < size) {
                        final GrowingPlot growingPlot2 = (GrowingPlot)FarmScreen.plots.elementAt(plotIndex);
                        if (growingPlot2.cropId == -1) {
                            this.showSeedMenu();
                            break;
                        }
                        // Frame 5 is ripe. A visitor helps each ripe plot once, marked by
                        // wiltLevel 20; while FarmerSprite.spawnCount is positive the harvest is
                        // queued for resetFarm instead of sent now.
                        if (growingPlot2.imageIndex == 5) {
                            final int harvestIndex = this.plotIndexAt(FarmScreen.cursor.x, FarmScreen.cursor.y);
                            final GrowingPlot ripePlot = (GrowingPlot)FarmScreen.plots.elementAt(harvestIndex);
                            if (GameMidlet.player.id != FarmScreen.farmId) {
                                FarmerSprite.visiting = true;
                                if (ripePlot.wiltLevel >= 20) {
                                    Game.showMessage(Strings.dontBeGreedy);
                                    return;
                                }
                                ripePlot.wiltLevel = 20;
                                Game.showFloatingText(Strings.helped, ripePlot.col * LevelWorld.cellSize + 11, ripePlot.row * LevelWorld.cellSize, -1, 1, -1);
                                if (FarmerSprite.spawnCount > 0) {
                                    if (this.pendingActions == null) {
                                        this.pendingActions = new Vector();
                                    }
                                    this.pendingActions.addElement(new HarvestPlotAction(this, harvestIndex));
                                    return;
                                }
                            }
                            ServerClient.getInstance().harvest(FarmScreen.farmId, harvestIndex);
                            break;
                        }
                        // Any other owned plot, growing or dead, gets the plot menu.
                        this.showPlotMenu(growingPlot2);
                    }
                }
                return;
            }
            case 1: {
                // A visitor on the farm levels gets no left menu.
                if (FarmerSprite.visiting && (LevelWorld.level == 24 || LevelWorld.level == 53)) {
                    break;
                }
                Game.scrollMenu.show(this.menuItems, 0);
                return;
            }
            case 2: {
                this.showAnimalMenu();
                return;
            }
            case 3: {
                this.showFeedMenu();
                return;
            }
            case 51: {
                // Modes 1 and 2 come from the Yes and No of showDialog; the refresh timer restarts
                // because a farm request follows.
                ServerClient.getInstance().sendRepair(FarmScreen.farmId, 1);
                this.lastSaveTime = System.currentTimeMillis();
                ServerClient.getInstance().requestFarm(FarmScreen.farmId);
                return;
            }
            case 52: {
                ServerClient.getInstance().sendRepair(FarmScreen.farmId, 2);
                this.lastSaveTime = System.currentTimeMillis();
                ServerClient.getInstance().requestFarm(FarmScreen.farmId);
                return;
            }
            case 53: {
                // Command 53 is the confirmation shown by clearPlot for a live crop.
                this.setAction((byte)0, -1);
                Game.closePopup();
                return;
            }
            case 54: {
                // Command 54 is the notice shown by openStore.
                this.resetFarm();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Passes the object's two prices from values[0] and values[1] to the purchase dialog.
     */
    protected final void confirmPurchase(final UnitData unitData) {
        Game.showDialog(unitData.values[0], unitData.values[1], new OpenItemAction(this, unitData), new BuyItemAction(this, unitData), null);
    }
    
    /**
     * Hides the scroll menu and asks to leave; confirming sends command 54, which onCommand turns
     * into resetFarm.
     */
    public static void openStore() {
        if (LevelWorld.level == 24 || LevelWorld.level == 53) {
            Game.scrollMenu.active = false;
            Game.scrollMenu.visible = false;
            Game.showNotice(Strings.leaveFarm, 54);
        }
    }
    
    /**
     * Sends the use request only when the item is in goods; both paths return false.
     */
    public static boolean rewardItem(final short itemId, final int targetId) {
        if (Item.find(FarmScreen.goods, itemId) == null) {
            return false;
        }
        ServerClient.getInstance().useItem(FarmScreen.farmId, targetId, itemId);
        return false;
    }
    
    public final void showItemsByType(final byte kind, final byte unused) {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.goods.size(); ++i) {
            final Item item = (Item)FarmScreen.goods.elementAt(i);
            final DrawableItem itemDef;
            // Lists feed (flags 5) of the given kind plus kind 101, each selecting a slot through
            // SelectSlotAction.
            if (((itemDef = findItemDef(item.id)).kind == kind || itemDef.kind == 101) && itemDef.flags == 5) {
                vector.addElement(new SpriteMenuItem(this, new StringBuffer(String.valueOf(itemDef.label)).append("(").append(item.count).append(")").toString(), new SelectSlotAction(this, kind, item), itemDef));
            }
        }
        Game.scrollMenu.show(vector, Game.centerX, LevelWorld.cellSize * Layout.scale, LevelWorld.cellSize * Layout.scale);
    }
    
    /**
     * A visitor's collection is deferred into pendingActions while FarmerSprite.spawnCount is
     * positive; onSlotTapped creates that vector first.
     */
    private void handleAnimalTap(final MovingUnit movingUnit, final Position position) {
        if (FarmerSprite.visiting && FarmScreen.farmId != GameMidlet.player.id) {
            Game.showFloatingText(Strings.helped, position.x, position.y - 25, -1, 1, -1);
            if (FarmerSprite.spawnCount > 0) {
                this.pendingActions.addElement(new CollectProductAction(this, movingUnit));
                return;
            }
            ServerClient.getInstance().collectProduct(FarmScreen.farmId, movingUnit.id);
            return;
        }
        // The owner, or a player not marked visiting, collects at once.
        ServerClient.getInstance().collectProduct(FarmScreen.farmId, movingUnit.id);
    }
    
    /**
     * Any index outside the slot vector is ignored. A visitor is marked visiting, and the
     * deferred-action list is created before handleAnimalTap may append to it.
     */
    public final void onSlotTapped(final int rarity, final int index, final Vector vector) {
        if (index < 0 || index >= vector.size()) {
            return;
        }
        if (GameMidlet.player.id != FarmScreen.farmId) {
            FarmerSprite.visiting = true;
        }
        if (FarmerSprite.visiting && this.pendingActions == null) {
            this.pendingActions = new Vector();
        }
        final Position position = (Position)vector.elementAt(index);
        for (int i = 0; i < FarmScreen.animals.size(); ++i) {
            final MovingUnit animal = (MovingUnit)FarmScreen.animals.elementAt(i);
            final UnitData farmObject = FarmAvatarData.findFarmObject(animal.unitType);
            // Each animal of the slot's type with a positive cooldown is handled, not only the
            // first; its cooldown is zeroed so a second tap does not collect again.
            if (animal.cooldown > 0 && position.z == animal.unitType) {
                animal.cooldown = 0;
                if (rarity == 1 && farmObject.rarity == rarity) {
                    this.handleAnimalTap(animal, BarnAnimal.spawnPos);
                }
                if (rarity == 2 && farmObject.rarity == rarity) {
                    this.handleAnimalTap(animal, CoopAnimal.homePoint);
                }
            }
        }
    }
    
    /**
     * Removes the sold item from stock, or else from pending sales, then rebuilds the open grid
     * menu. On level 25 it returns to the shop's products page (page 2); elsewhere it reopens the
     * inventory.
     */
    public final void finishSale(final int earned, final int coins, final short itemId) {
        GameMidlet.player.stats[1] = coins;
        Game.showMessage(new StringBuffer(String.valueOf(Strings.productSellMoney)).append(earned).append(Strings.coin).toString());
        final Item item;
        if ((item = Item.find(FarmScreen.stock, itemId)) == null) {
            final Item pending = Item.find(FarmScreen.pendingSales, itemId);
            FarmScreen.pendingSales.removeElement(pending);
        }
        else {
            FarmScreen.stock.removeElement(item);
        }
        if (Game.currentScreen == GridMenuScreen.getInstance()) {
            GridMenuScreen.getInstance().goBack();
            if (LevelWorld.level == 25) {
                this.buildShopMenu();
                GridMenuScreen.getInstance().changePage(2);
            }
            else {
                this.showInventoryMenu();
            }
        }
        Game.closePopup();
    }
    
    /**
     * The floating amount is the coin change; for example, 150 coins over a stat of 100 shows 50,
     * with the animal's current frame cut from its stage image. The coin stat is set even when no
     * animal matches.
     */
    public static void removeAnimal(final int animalId, final int coins) {
        final MovingUnit animal;
        if ((animal = findAnimal(animalId)) != null) {
            final int delta = coins - GameMidlet.player.stats[1];
            LevelWorld.selectedUnit = null;
            final UnitData farmObject = FarmAvatarData.findFarmObject(animal.unitType);
            final Image image = ItemTable.find(farmObject.stageImageIds[animal.growthStage]).image;
            Game.showFloatingAmount(delta, animal.x, animal.y - 7, -1, GameUtil.cropImage(0, animal.frame * animal.height, image.getWidth(), animal.height, image), -1);
            FarmScreen.animals.removeElement(animal);
            LevelWorld.units.removeElement(animal);
        }
        GameMidlet.player.stats[1] = coins;
    }
    
    public final void showMessage(final byte type, final String s) {
        Game.showQuestion(s, new ByteAction(this, type));
    }
    
    /**
     * Runs deferred visitor actions first, so their requests go out before the move to level 25.
     * It then drops them and empties the plot list.
     */
    public final void resetFarm() {
        if (this.pendingActions != null) {
            for (int i = 0; i < this.pendingActions.size(); ++i) {
                ((Action)this.pendingActions.elementAt(i)).run();
            }
        }
        CoopAnimal.targetIndex = -1;
        FarmerSprite.targetSlot = -1;
        this.pendingActions = null;
        this.centerIcon = null;
        FarmScreen.plots.removeAllElements();
        PacketSender.getInstance().sendMove(25, 0);
    }
    
    public static void clearSprites() {
        FarmScreen.cutSprite = null;
        FarmScreen.buyLandIcon = null;
        FarmScreen.vpSprite = null;
        FarmScreen.icons = null;
        FarmScreen.wgSprite = null;
    }
    
    /**
     * Drops deferred actions before resetting, so none of them run.
     */
    public final void reloadFarm() {
        this.pendingActions = null;
        this.resetFarm();
    }
    
    public static MovingUnit findAnimal(final int id) {
        for (int i = 0; i < FarmScreen.animals.size(); ++i) {
            final MovingUnit movingUnit = (MovingUnit)FarmScreen.animals.elementAt(i);
            if (movingUnit.id == id) {
                return movingUnit;
            }
        }
        return null;
    }
    
    /**
     * Only sends the plant request; the local plot changes come later through plantCrop. The seed
     * index must still point at the chosen seed.
     */
    static void plantSelectedSeed(final FarmScreen screen, final int seedIndex) {
        final int plotIndex;
        if ((plotIndex = screen.plotIndexAt(FarmScreen.cursor.x, FarmScreen.cursor.y)) < FarmScreen.plots.size()) {
            final Item item = (Item)FarmScreen.seeds.elementAt(seedIndex);
            ServerClient.getInstance().plant(FarmScreen.farmId, plotIndex, item.id);
        }
    }
    
    /**
     * A live crop needs confirmation (command 53) before the clear action; an empty or dead plot
     * starts clearing at once.
     */
    static void clearPlot(final FarmScreen screen, final GrowingPlot growingPlot) {
        if (growingPlot.cropId != -1 && growingPlot.imageIndex < 6) {
            Game.showConfirm(Strings.plantsBreak, 53);
            return;
        }
        screen.setAction((byte)0, -1);
        Game.closePopup();
    }
    
    /**
     * kind is unused; the item id becomes actionItemId, so resetAction makes no local plot change
     * for feeding.
     */
    static void startFeeding(final FarmScreen screen, final byte kind, final int itemId) {
        screen.setAction((byte)4, itemId);
    }
    
    /**
     * For categories other than 3, the first call opens the detail view and returns; the next call
     * prices the chosen quantity. Category 0 uses tree prices, 2 farm-object values, and 4 goods
     * prices; other categories price at 0. For example, price 5 with quantity 4 shows 20.
     */
    static void confirmBuy(final FarmScreen screen, final int itemId, final int category) {
        if (category != 3 && !GridMenuScreen.isDetailOpen()) {
            GridMenuScreen.openDetail();
            return;
        }
        final int quantity = GridMenuScreen.getQuantity();
        int coinPrice = 0;
        int premiumPrice = 0;
        if (category == 0) {
            final TreeInfo treeInfo = FarmAvatarData.treeInfoAt(itemId);
            coinPrice = treeInfo.prices[0];
            premiumPrice = treeInfo.prices[1];
        }
        else if (category == 2) {
            coinPrice = FarmAvatarData.findFarmObject(itemId).values[0];
            premiumPrice = FarmAvatarData.findFarmObject(itemId).values[1];
        }
        else {
            final DrawableItem itemDef;
            if (category == 4 && (itemDef = findItemDef(itemId)) != null) {
                coinPrice = itemDef.coinPrice;
                premiumPrice = itemDef.goldPrice;
            }
        }
        Game.showDialog(coinPrice * quantity, premiumPrice * quantity, new BuyWithCoinsAction(screen, itemId, quantity, coinPrice), new BuyWithGemsAction(screen, itemId, quantity, premiumPrice), null);
    }
    
    /**
     * Asks before selling; SellAllAction carries the item id.
     */
    static void confirmSell(final FarmScreen screen, final short itemId) {
        Game.showQuestion(Strings.sellItemQuestion, new SellAllAction(screen, itemId));
    }
    
    static Vector getSeeds() {
        return seeds;
    }
    
    static {
        // Idle action state and no action item at startup.
        FarmScreen.actionType = -1;
        FarmScreen.plotSize = 12;
        FarmScreen.plotColumns = 6;
        FarmScreen.actionItemId = -1;
        FarmScreen.hintTimer = 0;
        // Row r holds frames 2r and 2r+1, five ticks each, matching the ten-step tick cycle in
        // update.
        actionFrames = new byte[][] { { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 }, { 2, 2, 2, 2, 2, 3, 3, 3, 3, 3 }, { 4, 4, 4, 4, 4, 5, 5, 5, 5, 5 }, { 6, 6, 6, 6, 6, 7, 7, 7, 7, 7 }, { 8, 8, 8, 8, 8, 9, 9, 9, 9, 9 } };
        FarmScreen.touchActive = false;
    }
}
