/*
 * A prize wheel drawn as a half dial on the right edge of the screen, painted over the screen it
 * was opened from. Holding fire swings a pointer from straight up (90 degrees) toward straight
 * down (270). Releasing sends the pull strength to the server and calls Game.closeScreen. The
 * server's reply arrives through onStateUpdate, which stores the won items and sets the spin
 * speed. update then slows the wheel to a stop on a slot, places up to three prizes on the left of
 * the rim and reveals them one at a time with dust bursts. When the player closes the screen after
 * the reveal, the prizes are credited; other players' results are credited as soon as they arrive.
 */
package Nothing;

import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AimWheelScreen extends BaseScreen {
    /**
     * Created on the first getInstance call; the constructor loads all the wheel images at that
     * point.
     */
    private static AimWheelScreen instance;
    private Image centerImage;
    private Image tickImage;
    private Image slotImage;
    private Image cursorImage;
    private FrameImage iconFrames;
    private int radius;
    /**
     * Wheel rotation in twentieths of a degree, kept between 0 and 7199, so spin / 20 is the angle
     * in degrees.
     */
    private int spin;
    /**
     * Degrees between neighbouring slots; sliceCount is derived from it.
     */
    private int sliceAngle;
    /**
     * Amount taken off spin each frame; zero means the wheel is at rest.
     */
    private int spinTicks;
    /**
     * Pointer direction in degrees, from 90 (up) to 270 (down); it rises while fire is held.
     */
    private int aimAngle;
    private int sliceCount;
    /**
     * Aim at the moment of the press; lockedAngle - 90, between 0 and 180, is both the strength
     * sent to the server and the extra spin speed.
     */
    private int lockedAngle;
    private Position center;
    /**
     * Set when the player's own result arrives and consumed by update on the first frame the wheel
     * is at rest.
     */
    private boolean releasing;
    /**
     * True while the prizes are being revealed; aiming input is ignored during this time.
     */
    private boolean animating;
    private boolean canFire = false;
    private BaseScreen returnScreen;
    private short itemId;
    private MenuEntry fireItem;
    private MenuEntry pickItem;
    private MenuEntry cancelItem;
    /**
     * Won items from the server; update sets their x and y to rim positions when the wheel stops.
     */
    private Vector shots = new Vector();
    /**
     * Start of the reveal, in tenths of a second.
     */
    private long animStart = 0L;
    private boolean[] revealed;
    /**
     * Dust particles held as PanelCell: column and row are the x and y velocity, and padding is
     * the age in frames.
     */
    private Vector particles;

    public static AimWheelScreen getInstance() {
        if (instance == null) {
            instance = new AimWheelScreen();
        }
        return instance;
    }

    /**
     * Clears the held fire key, so a key still down from the previous screen does not start
     * charging the pointer.
     */
    public final void enter(BaseScreen returnScreen, short itemId) {
        this.returnScreen = returnScreen;
        this.itemId = itemId;
        Nothing.main.Game.keysHeld[5] = false;
        super.show();
    }

    /**
     * Command 0 arms aiming and command 1 does nothing. Command 2 goes back to the previous
     * screen, resets the reveal state for the next use and credits the player's prizes, starting
     * at y offset 0.
     */
    public final void onCommand(int selected) {
        switch (selected) {
            case 0:
                canFire = true;
                return;
            case 1:
                return;
            case 2:
                returnScreen.show();
                animating = false;
                leftCommand = fireItem;
                // revealed has three slots, so shots must hold at most three entries.
                for (int i = 0; i < 3; i++) {
                    revealed[i] = false;
                }
                particles.removeAllElements();
                applyPrizes(shots, GameMidlet.player, 0);
                return;
            default:
                return;
        }
    }

    public AimWheelScreen() {
        ResourceLoader.load(Strings.dialLuckyPath);
        centerImage = ResourceLoader.loadImage("c");
        slotImage = ResourceLoader.loadImage("sq");
        cursorImage = ResourceLoader.loadImage("q");
        iconFrames = FrameImage.loadFromResource("st", 11 * Layout.scale, 11 * Layout.scale);
        tickImage = ResourceLoader.loadImage("cb");
        ResourceLoader.release();
        if (Nothing.main.Game.screenWidth < 200) {
            radius = 80;
        } else {
            radius = 90;
        }
        // The hub x is the screen width, so the hub sits on the right edge and only slots between
        // 82 and 278 degrees land on screen.
        center = new Position(Nothing.main.Game.screenWidth, Nothing.main.Game.centerY);
        sliceAngle = 30;
        sliceCount = 360 / sliceAngle;
        fireItem = new MenuEntry(Strings.dial, 0);
        pickItem = new MenuEntry(Strings.LABEL_PICK, 1);
        cancelItem = new MenuEntry(Strings.close, 2);
        leftCommand = fireItem;
        // The pointer starts straight up.
        aimAngle = 90;
        revealed = new boolean[3];
        particles = new Vector();
    }

    /**
     * Credits each item to the unit and shows a floating label for it. Kind 4 adds power to
     * stats[2] (gold), kind 3 adds level to the score, and kind 2 passes stats[0] + value to
     * setIndex. Kind 1 shows the item's cropped sprite. For kinds 2 to 4, y rises by 20 before the
     * text is shown, so with start 0 the labels sit at 20, 40, 60. Sprites use the current y
     * without advancing it, and other kinds show nothing.
     */
    private static void applyPrizes(Vector items, Unit player, int start) {
        int y = start;
        for (int i = 0; i < items.size(); i++) {
            ItemData item = (ItemData) items.elementAt(i);
            String text = "";
            switch (item.kind) {
                case 4:
                    text = "+" + item.power + Strings.gold;
                    player.stats[2] += item.power;
                    y += 20;
                    break;
                case 3:
                    text = "+" + item.level + " xp";
                    player.setScore(player.score + (item.level));
                    y += 20;
                    break;
                case 2:
                    text = "+" + item.value + Strings.coin;
                    player.setIndex(player.stats[0] + (item.value));
                    y += 20;
                    break;
                case 1: {
                    ItemDef sprite = ItemTable.getItem(item.id);
                    // Source coordinates of the item's region are scaled by Layout.scale before
                    // cropping from its sheet.
                    SpriteRegion region = ItemTable.regions[sprite.spriteIndex];
                    Nothing.main.Game.showFloatingAmount(0, player.x, player.y - 50, -1,
                            GameUtil.cropImage(region.srcX * Layout.scale, region.srcY * Layout.scale,
                                    region.width * Layout.scale, region.height * Layout.scale,
                                    ItemTable.get((int) region.imageIndex).image), y);
                    break;
                }
            }
            // Kind 1 leaves the text empty, so it gets no text label.
            if (!text.equals("")) {
                Nothing.main.Game.showFloatingText(text, player.x, player.y - 50, -1, 1, y);
            }
        }
    }

    public final void update() {
        // The screen underneath keeps updating behind the wheel.
        returnScreen.update();
        if (spinTicks > 0) {
            // Spin runs backwards; adding 7200, which is 360 degrees in twentieths, wraps it back
            // into range.
            spin -= spinTicks;
            if (spin < 0) {
                spin += 7200;
            }
            // While the speed is 10 or more it drops by one each frame. Once it reaches 9 it stays
            // there until spin / 20 is a multiple of 30. A step of 9 is smaller than one degree
            // (20), so the wheel always stops exactly on a slot. Example: lockedAngle 180 gives
            // speed 190, which covers 190 + 189 + ... + 10 = 18100 twentieths (905 degrees) before
            // the final crawl at 9.
            if (spinTicks < 10) {
                if ((spin / 20) % 30 == 0) {
                    spinTicks = 0;
                }
            } else {
                --spinTicks;
            }
            // Every eighth frame, dust rises from a random slot on the rim. For example, spin / 20
            // = 350 with slot 3 gives 440, which is reduced to 80.
            if (Nothing.main.Game.frameCount % 8 == 4) {
                int slice = GameUtil.randomBelow(sliceCount);
                int angle = spin / 20 + slice * sliceAngle;
                if (angle > 360) {
                    angle -= 360;
                }
                angle = GameUtil.normalizeAngle(angle);
                // The shift by 10 removes the fixed-point scale of cos and sin, and y is negated
                // because screen y grows downward.
                int xOffset = (radius * GameUtil.cos(angle)) >> 10;
                int yOffset = -(radius * GameUtil.sin(angle)) >> 10;
                spawnDust(center.x + xOffset, center.y + yOffset);
            }
        } else if (releasing) {
            releasing = false;
            animating = true;
            canFire = false;
            animStart = System.currentTimeMillis() / 100;
            for (int i = 0; i < shots.size(); i++) {
                ItemData item = (ItemData) shots.elementAt(i);
                int angle;
                if (i == 0) {
                    angle = 150;
                } else if (i == 1) {
                    angle = 180;
                } else {
                    angle = 210;
                }
                angle = GameUtil.normalizeAngle(angle);
                int xOffset = (radius * GameUtil.cos(angle)) >> 10;
                int yOffset = -(radius * GameUtil.sin(angle)) >> 10;
                item.x = center.x + xOffset;
                item.y = center.y + yOffset;
            }
        }
        // Pick changes to Close, which credits the prizes, only after all three reveal flags are
        // set.
        if (leftCommand == pickItem) {
            int count = 0;
            for (boolean revealedFlag : revealed) {
                if (revealedFlag) {
                    ++count;
                }
            }
            if (count == 3) {
                leftCommand = cancelItem;
            }
        }
        // Each particle moves by column, which loses one per frame until it reaches -1, 0 or 1. It
        // also falls, with row growing by one per frame. After 21 frames it is removed, and --i
        // keeps the loop on the element that moved into the freed index.
        for (int i = 0; i < particles.size(); i++) {
            PanelCell particle = (PanelCell) particles.elementAt(i);
            particle.x += particle.column;
            if (particle.column > 1 || particle.column < -1) {
                particle.column -= particle.column / GameUtil.abs(particle.column);
            }
            particle.y += particle.row;
            particle.row++;
            particle.padding++;
            if (particle.padding > 20) {
                particles.removeElement(particle);
                --i;
            }
        }
        if (animating) {
            for (int i = 0; i < shots.size(); i++) {
                // Shot i appears once more than (i + 1) * 5 tenths have passed, that is from 0.6,
                // 1.1 and 1.6 seconds after the wheel stopped, each with a dust burst.
                if (!revealed[i] && System.currentTimeMillis() / 100 - animStart > ((i + 1) * 5)) {
                    revealed[i] = true;
                    ItemData item = (ItemData) shots.elementAt(i);
                    spawnDust(item.x, item.y);
                }
            }
        }
    }

    /**
     * Makes ten particles: even ones fly left and odd ones right. Each gets a random sideways
     * speed and a negative row, so it starts upward until the gravity in update turns it around.
     */
    private void spawnDust(int x, int y) {
        for (int i = 0; i < 10; i++) {
            int direction = 1;
            if (i % 2 == 0) {
                direction = -1;
            }
            PanelCell particle = new PanelCell(x, y);
            particle.padding = 0;
            particle.column = direction * (GameUtil.randomBelow(80) / 10);
            particle.row = -(GameUtil.randomBelow(70) / 10);
            particles.addElement(particle);
        }
    }

    public final void handleInput() {
        // Touch state 1 maps the held and tapped flags onto key 5. Holding the key after command 0
        // swings the pointer 3 degrees per frame up to 270, and without it the pointer falls back
        // 3 per frame to 90.
        if (!animating) {
            if (Nothing.main.Game.touchInput.getState() == 1) {
                if (Nothing.main.Game.fireHeld) {
                    Nothing.main.Game.keysHeld[5] = true;
                }
                if (Nothing.main.Game.fireTapped) {
                    Nothing.main.Game.keyPressed[5] = true;
                }
            }
            if (Nothing.main.Game.keysHeld[5] && !releasing && canFire) {
                if (aimAngle < 270) {
                    aimAngle += 3;
                }
            } else if (aimAngle > 90) {
                aimAngle -= 3;
            }
            if (Nothing.main.Game.keyPressed[5]) {
                // A press fires only when the pointer is above 90, so a bare tap does nothing. The
                // press flag is cleared in every case so it is not seen again on the next frame.
                if (aimAngle > 90 && !releasing && canFire) {
                    lockedAngle = aimAngle;
                    // The reply to this request comes back through onStateUpdate.
                    RequestSender.getInstance().sendAction(itemId, lockedAngle - 90);
                    Nothing.main.Game.closeScreen();
                }
                Nothing.main.Game.keyPressed[5] = false;
            }
        }
        super.handleInput();
    }

    /**
     * Another player's result is credited at once, starting at y offset yOffset + 120, but only if
     * their unit is found. For the local player, the items are stored and the wheel spins at speed
     * 100 plus the pull strength. The releasing flag then lets update start the reveal once the
     * wheel stops.
     */
    public final void onStateUpdate(int playerId, int yOffset, Vector items) {
        if (playerId != GameMidlet.player.id) {
            Unit other = LevelWorld.findUnitById(playerId);
            if (other != null) {
                applyPrizes(items, other, yOffset + 100 + 20);
            }
        } else {
            leftCommand = pickItem;
            shots = items;
            spinTicks = 100 + (lockedAngle - 90);
            releasing = true;
            Nothing.main.Game.closeDialogOrGoBack();
        }
    }

    public final void paint(Graphics graphics) {
        returnScreen.paintOverlay(graphics);
        // The screen below may leave its own translation (the city map's scroll): the wheel is
        // drawn in screen coordinates.
        Nothing.main.Game.resetGraphics(graphics);
        Nothing.main.Game.drawStatusBar(graphics);
        // Slots turn with spin, and only those between 82 and 278 degrees are drawn. Example:
        // current 10 with slot 4 gives 130, which is drawn; slot 11 gives 340, which is hidden.
        int current = spin / 20;
        int i;
        for (i = 0; i < this.sliceCount; ++i) {
            int display = current + i * this.sliceAngle;
            if (display > 360) {
                display -= 360;
            }
            if (display >= 82 && display <= 278) {
                int angle = GameUtil.normalizeAngle(display);
                int xOffset = (this.radius * GameUtil.cos(angle)) >> 10;
                int yOffset = -(this.radius * GameUtil.sin(angle)) >> 10;
                graphics.drawImage(this.tickImage, this.center.x + xOffset, this.center.y + yOffset, 3);
            }
        }
        if (animating) {
            drawShotDisplay(graphics);
        }
        int shotIndex = 0;
        for (i = 0; i < sliceCount; ++i) {
            int display = current + i * sliceAngle;
            if (display > 360) {
                display -= 360;
            }
            if (display >= 82 && display <= 278) {
                int angle = GameUtil.normalizeAngle(display);
                int xOffset = (radius * GameUtil.cos(angle)) >> 10;
                int yOffset = -(radius * GameUtil.sin(angle)) >> 10;
                long delta = System.currentTimeMillis() / 100 - animStart;
                // Over the three prize slots (150 to 210 degrees), the cursor is drawn only in the
                // half second before that shot is revealed. shotIndex advances only when a slot is
                // skipped. Example for shotIndex 0: delta 0 skips, delta 1 to 5 draws, and delta 6
                // or more skips.
                if (animating && display >= 150 && display <= 210 && (delta > ((shotIndex + 1) * 5) || delta <= ((shotIndex + 1) * 5 - 5))) {
                    ++shotIndex;
                } else {
                    graphics.drawImage(cursorImage, center.x + xOffset, center.y + yOffset, 3);
                }
                graphics.drawImage(centerImage, center.x + xOffset, center.y + yOffset, 3);
            }
        }
        // The hub is built from two images: the 64x62 region anchored right and bottom at the
        // center, then the same region flipped vertically (transform 1) and anchored right and
        // top, giving the left half of a disc.
        graphics.drawRegion(slotImage, 0, 0, 64, 62, 0, center.x, center.y, 40);
        graphics.drawRegion(slotImage, 0, 0, 64, 62, 1, center.x, center.y, 24);
        // The pointer is a triangle whose tip lies radius / 3 + 2 along aimAngle and whose base
        // corners lie 6 px to either side (aimAngle plus and minus 90). A 12 px dot is drawn on
        // the hub.
        int angle = GameUtil.normalizeAngle(aimAngle);
        int xOffset = ((radius / 3 + 2) * GameUtil.cos(angle)) >> 10;
        int yOffset = -((radius / 3 + 2) * GameUtil.sin(angle)) >> 10;
        int leftAngle = aimAngle + 90;
        if (leftAngle > 360) {
            leftAngle -= 360;
        }
        leftAngle = GameUtil.normalizeAngle(leftAngle);
        int leftX = (6 * GameUtil.cos(leftAngle)) >> 10;
        int leftY = -(6 * GameUtil.sin(leftAngle)) >> 10;
        int rightAngle = aimAngle - 90;
        if (rightAngle < 0) {
            rightAngle += 360;
        }
        rightAngle = GameUtil.normalizeAngle(rightAngle);
        int rightX = (6 * GameUtil.cos(rightAngle)) >> 10;
        int rightY = -(6 * GameUtil.sin(rightAngle)) >> 10;
        graphics.setColor(14483456);
        graphics.fillTriangle(center.x + xOffset, center.y + yOffset, center.x + leftX, center.y + leftY, center.x + rightX, center.y + rightY);
        graphics.fillRoundRect(center.x - 6, center.y - 6, 12, 12, 12, 12);
        if (animating || spinTicks > 0) {
            drawParticles(graphics);
        }
        super.paint(graphics);
    }

    /**
     * Draws each shot whose time has come at its rim position. Kinds 2 to 4 show a unit label,
     * with the amount 17 px to its left; kind 1 shows the item's sprite and name.
     */
    private void drawShotDisplay(Graphics graphics) {
        for (int i = 0; i < shots.size(); i++) {
            if (System.currentTimeMillis() / 100 - animStart > ((i + 1) * 5)) {
                ItemData item = (ItemData) shots.elementAt(i);
                switch (item.kind) {
                    case 4:
                        Nothing.main.Game.smallFont.drawString(graphics, Strings.gold, item.x, item.y - Layout.fontHeight / 2, 2);
                        Nothing.main.Game.smallFont.drawString(graphics, "" + item.power, item.x - 17, item.y - 8, 1);
                        break;
                    case 3:
                        Nothing.main.Game.smallFont.drawString(graphics, "xp", item.x, item.y - Layout.fontHeight / 2, 2);
                        Nothing.main.Game.smallFont.drawString(graphics, "" + item.level, item.x - 17, item.y - 8, 1);
                        break;
                    case 2:
                        Nothing.main.Game.smallFont.drawString(graphics, Strings.coin, item.x, item.y - Layout.fontHeight / 2, 2);
                        Nothing.main.Game.smallFont.drawString(graphics, "" + item.value, item.x - 17, item.y - 8, 1);
                        break;
                    case 1: {
                        ItemDef sprite = ItemTable.getItem(item.id);
                        sprite.drawSprite(graphics, item.x, item.y, 3);
                        Nothing.main.Game.smallFont.drawString(graphics, item.name, item.x - 17, item.y - 7, 1);
                        break;
                    }
                }
            }
        }
    }

    private void drawParticles(Graphics graphics) {
        for (int i = 0; i < particles.size(); i++) {
            PanelCell particle = (PanelCell) particles.elementAt(i);
            // The animation frame is age / 5, so ages 0 to 20 use frames 0 to 4.
            iconFrames.drawFrame(particle.padding / 5, particle.x, particle.y, 0, 3, graphics);
        }
    }
}
