/*
 * Runs a timed key-entry round for the player on the city map. startPlayback loads the prompt
 * images and sizes the key log. handleInput fills the log with presses, and update adds an empty
 * key when the delay passes. Once the log is full it is sent, and stopPlayback and removeSlot
 * close the round. Every unit's round is a FishingLine in CityMapScreen.effects, looked up by unit
 * id. Map updates, drawing and keys outside a round go to CityMapScreen, and the singleton keeps
 * playerLine, keyLog and the timing between calls.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton screen that drives the key-sequence round. The player's FishingLine slot and the recorded
 * keys are kept here between calls from the network side.
 */
public final class FishingScene extends BaseScreen {
    private static FishingScene instance;
    /**
     * idleState carries 0, recordState 1 and playState 2, the same numbers as the cases of
     * onCommand.
     */
    private MenuEntry idleState;
    private MenuEntry playState;
    private MenuEntry recordState;
    public Image backgroundImage;
    public FrameImage spriteSheet;
    /**
     * openEntry replaces this when the player's own slot is made. Input, update and paint act on
     * the round only while it is active and not done.
     */
    private FishingLine playerLine = new FishingLine();
    /**
     * imageX and imageY are map coordinates without Layout.scale applied, taken from playerLine in
     * startPlayback.
     */
    private int imageX;
    private int imageY;
    private int timerBase;
    private Image[] frames;
    /**
     * This is the index of the next key to store and of the prompt frame paint shows.
     * startPlayback and tapAt reset it to 0.
     */
    private int recordedCount = 0;
    /**
     * Holds one byte per prompt frame: 0 for a timeout, 1 for key 4, 2 for key 2, 3 for key 6 and
     * 4 for key 8.
     */
    private byte[] keyLog;
    private long lastKeyTime;
    /**
     * This is the time in milliseconds allowed for each key before update stores a 0.
     */
    private short keyDelay;
    private int idleTicks;
    private int menuX;
    private int menuY;

    public static FishingScene getInstance() {
        if (instance == null) {
            return instance = new FishingScene();
        }
        return instance;
    }

    /**
     * Gets its result only through side effects. Command 0 leaves the round, command 1 sends a
     * ping, and command 2 undoes the move and then pings.
     */
    public final void onCommand(int action) {
        switch (action) {
            case 0: {
                // The player leaves for the city map only outside states 2 and 13, the states
                // addSlot and stopPlayback accept for a round.
                if (GameMidlet.player.state != 2 && GameMidlet.player.state != 13) {
                    CityMapScreen.getInstance().show();
                }
                NetworkSender sender;
                (sender = PacketSender.getInstance()).openStream((byte) 82);
                sender.flush();
                Game.flushInput();
                // The exit entry stays gone until removeSlot or onLoadResult sets idleState again.
                leftCommand = null;
                return;
            }
            case 1: {
                PacketSender.getInstance().sendPing();
                Game.flushInput();
                return;
            }
            case 2: {
                this.undoLastMove();
                PacketSender.getInstance().sendPing();
                break;
            }
        }
    }

    public FishingScene() {
        this.idleState = new MenuEntry(Strings.exitLabel, 0);
        this.recordState = new MenuEntry(Strings.toss, 1);
        this.playState = new MenuEntry(Strings.playLabel, 2);
        this.leftCommand = this.idleState;
        // Both images are read between load and release, from the resource set named by fishPath;
        // the frames are 14 px square times Layout.scale.
        ResourceLoader.load(Strings.fishPath);
        this.backgroundImage = ResourceLoader.loadImage("cucphao");
        this.spriteSheet = FrameImage.loadFromResource("ca", 14 * Layout.scale, 14 * Layout.scale);
        ResourceLoader.release();
        this.timerBase = 530;
    }

    protected final void undoLastMove() {
        GameMidlet.player.releaseTile();
        if (GameMidlet.player.facing == 0) {
            // The player steps back 18 px against the side it faced (facing 0 moves left) and
            // 10 px up.
            GameMidlet.player.x -= 18;
        } else {
            GameMidlet.player.x += 18;
        }
        GameMidlet.player.y -= 10;
        // The camera shakes by a tenth of the screen width, so 24 on a 240 px wide screen.
        Camera.shake(Game.screenWidth / 10);
        // With playerLine out of effects, findSlot no longer finds the player's slot.
        CityMapScreen.effects.removeElement(this.playerLine);
        CityMapScreen.getInstance().show();
    }

    public final boolean tapAt(int x, int y) {
        // The menu sits three quarters down the screen but never lower than 70*scale above the
        // bottom. With height 200 and scale 1, 150 is capped to 130.
        this.menuY = Game.screenHeight - Game.screenHeight / 4;
        if (this.menuY > Game.screenHeight - 70 * Layout.scale) {
            this.menuY = Game.screenHeight - 70 * Layout.scale;
        }
        // menuX is at least 60 and at least 50*scale right of the centred map's left edge. With
        // width 240 and a map 160 px wide, (240-160)/2+50 gives 90.
        this.menuX = 60;
        if (this.menuX < (Game.screenWidth - LevelWorld.mapWidth * LevelWorld.cellSize) / 2 + 50 * Layout.scale) {
            this.menuX = (Game.screenWidth - LevelWorld.mapWidth * LevelWorld.cellSize) / 2 + 50 * Layout.scale;
        }
        this.recordedCount = 0;
        int cellIndex = LevelWorld.cellIndexAt(x, y);
        // Certain tiles to the right of the tapped cell make the player face the other way
        if (LevelWorld.tileIndices[cellIndex + 1] == 100 || LevelWorld.tileIndices[cellIndex + 1] == 16 || LevelWorld.tileIndices[cellIndex + 1] == 13) {
            GameMidlet.player.facing = 0;
            // For this facing, menuX is mirrored to the right side of the screen.
            this.menuX = Game.screenWidth - this.menuX;
        } else {
            GameMidlet.player.facing = Walker.FACING_LEFT;
        }
        GameMidlet.player.interact(x, y);
        NetworkSender sender;
        (sender = PacketSender.getInstance()).openStream((byte) 86);
        sender.flush();
        Game.flushInput();
        // The right key now offers command 2. The method always returns true, so every tap counts
        // as handled.
        this.rightCommand = this.playState;
        Game.invalidate();
        return true;
    }

    public final void update() {
        // The city map updates first, so it keeps running during a round.
        CityMapScreen.getInstance().update();
        if (this.playerLine.active && !this.playerLine.done) {
            // Record an empty key when the player waits too long
            if (this.recordedCount < this.keyLog.length && System.currentTimeMillis() - this.lastKeyTime > this.keyDelay) {
                // With keyDelay 1500 and no key for 1600 ms, a 0 is stored, and recordKey restarts
                // lastKeyTime.
                this.recordKey(0);
            }
            // idleTicks starts at 2 from recordKey or startPlayback and drops below 0 on the third
            // update in state 2. The slot then goes to state 1, and the count stays at 0, so this
            // repeats on each later update.
            if (GameMidlet.player.state == 2) {
                --this.idleTicks;
                if (this.idleTicks < 0) {
                    this.idleTicks = 0;
                    this.playerLine.setState(1);
                }
            }
        }
    }

    public final void onKey(int key) {
        if (this.playerLine.active && !this.playerLine.done) {
            // Codes 50 to 56 are the characters '2' to '8', so key - 48 gives the digit
            // handleInput tests. The case falls into default, so while a round runs no key reaches
            // the city map.
            switch (key) {
                case 50:
                case 52:
                case 54:
                case 56: {
                    Game.keys[key - 48] = true;
                }
                default: {
                    return;
                }
            }
        }
        CityMapScreen.getInstance().onKey(key);
    }

    public final void handleInput() {
        if (this.playerLine.active && !this.playerLine.done) {
            // Only one key is stored per call, checked in the order 2, 4, 6, 8.
            if (Game.isKeyDown(2)) {
                this.recordKey(2);
            } else if (Game.isKeyDown(4)) {
                this.recordKey(1);
            } else if (Game.isKeyDown(6)) {
                this.recordKey(3);
            } else if (Game.isKeyDown(8)) {
                this.recordKey(4);
            }
        }
        super.handleInput();
    }

    private void recordKey(int key) {
        // One press gives one key: the key is let go here, or each frame it is held records it again.
        if (key != 0) {
            Game.flushInput();
        }
        // Every call, a timeout's 0 included, restarts the wait update measures and the 50 ms
        // colour change in paint.
        this.lastKeyTime = System.currentTimeMillis();
        // This guard keeps writes inside keyLog, though the count still grows.
        if (this.recordedCount < this.keyLog.length) {
            this.keyLog[this.recordedCount] = (byte) key;
        }
        ++this.recordedCount;
        if (GameMidlet.player.state == 2) {
            // A key in state 2, where update counts down, restarts the slot and the idle countdown.
            this.playerLine.setState(0);
            this.idleTicks = 2;
        }
        // All keys entered: send the sequence to the server
        if (this.recordedCount >= this.keyLog.length) {
            // Setting done stops update, input and paint from acting on the round, so the log is
            // sent once.
            this.playerLine.setState(0);
            this.playerLine.done = true;
            PacketSender.getInstance().sendData(true, this.keyLog);
            Game.flushInput();
        }
    }

    public final void paint(Graphics graphics) {
        // The city map is drawn first, then the prompt, and super.paint draws last over both.
        CityMapScreen.getInstance().paintOverlay(graphics);
        if (this.playerLine.active && !this.playerLine.done) {
            Game.resetGraphics(graphics);
            // After this translation, imageX and imageY are map positions that scroll with the
            // camera.
            graphics.translate(-Camera.getInstance().x, -Camera.getInstance().y);
            graphics.setColor(8575990);
            // When recordedCount has reached the number of frames, no prompt is drawn.
            if (this.frames != null && this.recordedCount < this.frames.length) {
                // For 50 ms after each key the frame takes a second colour, so every entry gives a
                // brief flash.
                if (System.currentTimeMillis() - this.lastKeyTime > 50L) {
                    graphics.setColor(1423411);
                } else {
                    graphics.setColor(15612731);
                }
                // Both are multiplied by Layout.scale here, because startPlayback stores them
                // unscaled.
                graphics.fillRoundRect(this.imageX * Layout.scale - 1, this.imageY * Layout.scale - 1, this.frames[this.recordedCount].getWidth() + 2, this.frames[this.recordedCount].getHeight() + 2, 5, 5);
                graphics.drawImage(this.frames[this.recordedCount], this.imageX * Layout.scale, this.imageY * Layout.scale, 0);
            }
        }
        super.paint(graphics);
    }

    public final void openEntry(int unitId) {
        Unit unit;
        if ((unit = LevelWorld.findUnitById(unitId)) != null) {
            FishingLine slot;
            // The slot found for this unit is removed before the new one is added.
            if ((slot = FishingScene.findSlot(unit.id)) != null) {
                CityMapScreen.effects.removeElement(slot);
            }
            FishingLine newSlot = new FishingLine();
            if (unit.id == GameMidlet.player.id) {
                Game.refresh();
                // The player's slot becomes playerLine, which the input and drawing code use.
                this.playerLine = newSlot;
            } else {
                newSlot = new FishingLine();
            }
            CityMapScreen.effects.addElement(newSlot);
            // Outside state 2 the slot is not bound. Another unit's slot only stores the unit and
            // is marked remote, while the player's own slot gets no unit.
            if (unit.state != 2) {
                if (unit.id != GameMidlet.player.id) {
                    newSlot.unit = unit;
                    newSlot.remote = true;
                    return;
                }
                return;
            }
            newSlot.bind(unit);
            return;
        }
    }

    public final void startPlayback(int slotId, int itemId, short keyDelay, byte[][] frameData) {
        FishingLine slot;
        // This starts only for a slot whose mode is set, as addSlot does, whose unit is in state 2
        // or 13 and which is not yet active, so a repeated call does nothing.
        if ((slot = FishingScene.findSlot(slotId)) != null && slot.mode != 0) {
            if (slot.unit.state != 13 && slot.unit.state != 2 || slot.active) {
                return;
            }
            slot.active = true;
            slot.setState(0);
            slot.unit.state = 2;
            slot.itemId = itemId;
            Game.showFloatingText(Strings.bitten, slot.unit.x, slot.unit.y - 60, -1, 1, -1);
            if (slotId == GameMidlet.player.id) {
                this.lastKeyTime = System.currentTimeMillis();
                this.recordedCount = 0;
                this.idleTicks = 2;
                // The round needs one key per entry of frameData: each entry gives one prompt
                // image and one log byte.
                this.frames = new Image[frameData.length];
                this.keyLog = new byte[frameData.length];
                for (int i = 0; i < this.frames.length; ++i) {
                    this.frames[i] = GameUtil.createImageFromBytes(frameData[i]);
                }
                this.keyDelay = keyDelay;
                // The prompt is placed at playerLine's second-to-last point, so count must be at
                // least 2.
                this.imageX = this.playerLine.points[this.playerLine.count - 2].x;
                this.imageY = this.playerLine.points[this.playerLine.count - 2].y - 30;
                return;
            }
            return;
        }
    }

    public final void stopPlayback(int slotId, int result) {
        FishingLine slot;
        if ((slot = FishingScene.findSlot(slotId)) != null) {
            if (slot.unit.state != 2 && slot.unit.state != 13) {
                // A slot whose unit has left states 2 and 13 is dropped with no result shown.
                CityMapScreen.effects.removeElement(slot);
                return;
            }
            if (result < 0) {
                Game.showFloatingText(Strings.missed, slot.unit.x, slot.unit.y - 60, -1, 1, -1);
            }
            // itemId keeps the result so removeSlot can show the item when it is positive.
            slot.itemId = result;
            slot.done = true;
            slot.setState(0);
            if (slot.unit.id == GameMidlet.player.id) {
                // The player's right key switches to the toss entry, command 1.
                this.rightCommand = this.recordState;
                Game.refresh();
            }
        }
    }

    /**
     * Linear search that returns the first match. Every element of effects must be a FishingLine with
     * a non-null unit.
     */
    public static FishingLine findSlot(int id) {
        for (int i = 0; i < CityMapScreen.effects.size(); ++i) {
            FishingLine slot;
            if ((slot = (FishingLine) CityMapScreen.effects.elementAt(i)).unit.id == id) {
                return slot;
            }
        }
        return null;
    }

    public final void removeSlot(int slotId) {
        FishingLine slot = FishingScene.findSlot(slotId);
        // The player's keys are reset even when no slot is found.
        if (slotId == GameMidlet.player.id) {
            this.leftCommand = this.idleState;
            this.rightCommand = this.playState;
            Game.refresh();
        }
        if (slot != null) {
            ItemDef item;
            // Show the won item's icon above the unit
            if (slot.itemId > 0 && (item = (SpecialUnit) ItemTable.getItem((short) slot.itemId)) != null) {
                SpriteRegion region;
                // The item's sprite region, scaled by Layout.scale, is cut from its sheet image.
                Image image = Image.createImage(ItemTable.get((region = ItemTable.regions[item.spriteIndex]).imageIndex).image, region.srcX * Layout.scale, region.srcY * Layout.scale, region.width * Layout.scale, region.height * Layout.scale, 0);
                // The icon is drawn 50 px above the unit, including its jumpOffset.
                Game.showFloatingAmount(1, slot.unit.x, slot.unit.y + slot.unit.jumpOffset - 50, -1, image, -1);
            }
            CityMapScreen.effects.removeElement(slot);
        }
    }

    public final void onLoadResult(boolean success, String message) {
        if (success) {
            this.playerLine.reset();
            this.leftCommand = this.idleState;
            this.show();
            // On success the camera shakes by a third of the width, so 80 on a 240 px screen; on
            // failure only the message is shown.
            Camera.shake(Game.screenWidth / 3);
            Game.refresh();
            return;
        }
        Game.showMessage(message, new UndoMoveAction(this));
    }

    public static void addSlot(int unitId, int mode) {
        Unit found;
        if ((found = LevelWorld.findUnitById(unitId)) != null && (found.state == 2 || found.state == 13)) {
            FishingLine slot = new FishingLine();
            CityMapScreen.effects.addElement(slot);
            slot.bind(found);
            slot.prepare();
            // The last point goes 70 px right of the unit, plus 35 px for each scale step above 1,
            // plus up to 24 px from nextRandom(25). At scale 2 that is 105 px plus the random
            // part.
            slot.slots[slot.count - 1].x = found.x + 70 + (Layout.scale - 1) * 35 + GameUtil.nextRandom(25);
            slot.slots[slot.count - 1].y = found.y;
            slot.mode = 1;
            slot.lastIndex = -1;
            slot.setState(1);
            // Mode 2 makes the slot active, so startPlayback will not restart it. Mode 3 also
            // marks it done at phase 2, and other modes leave it inactive.
            if (mode == 2) {
                slot.active = true;
                return;
            }
            if (mode == 3) {
                slot.active = true;
                slot.done = true;
                slot.phase = 2;
                return;
            }
            return;
        }
    }

    public final void sendRequest(int unitId, byte col, byte row, int quantity, short amount) {
        Unit unit;
        // When the unit is not on the map, the friend list is searched. The loop does not stop at
        // a match, so the last friend with that id wins.
        if ((unit = LevelWorld.findUnitById(unitId)) == null && FriendListScreen.friends != null) {
            for (int i = 0; i < FriendListScreen.friends.size(); ++i) {
                Unit friend;
                if ((friend = (Unit) FriendListScreen.friends.elementAt(i)).id == unitId) {
                    unit = friend;
                }
            }
        }
        if (unit != null) {
            Vector vector;
            (vector = new Vector()).addElement(new ResultPanel(this, null, new FishingNoopAction(this), unit, col, row, quantity, amount));
            // There is one page, titled menuTitle, whose content holds the single ResultPanel; the
            // only entry of the Vector array is null.
            GridMenuScreen.getInstance().setPages(new String[]{Strings.menuTitle}, new Vector[1], vector);
            GridMenuScreen.getInstance().show();
        }
        // The screen refreshes even when no unit was found and no menu opened.
        Game.refresh();
    }
}
