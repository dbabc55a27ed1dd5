/*
 * Zone-1 Worker tied to the field laid out from FarmScreen.farmStart and fieldWidth. Spawn and
 * wander targets are random field cells, and follow targets get up to 10 units of jitter. tryMove
 * and findWork replace the base movement and work checks, and the ring's anchor and size live in
 * pulse.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Worker that plays a random flash animation while idle and, when growthStage is 2, draws a pulsing
 * ring near itself.
 */
public final class PulsingSprite extends Worker {

    /**
     * pulse.x and y anchor the ring and z is its size, which starts random, cycles 6..17 and is
     * drawn while below 16; an x of -10 marks an unset anchor.
     */
    private Position pulse;
    private byte flashTimer = 0;
    public static int baseFieldColumns = 5;

    public PulsingSprite(int id, byte type, byte ignored) {
        super(0, 0, id, type);
        homeRow = 0;
        zone = 1;
        this.step = 7;
        this.pulse = new Position(-10, 0, GameUtil.nextRandom(8));
    }

    public final void updateAnimation() {
        if (growthStage == 2) {
            // The anchor is taken 3 units toward the facing side each time the cycle restarts at
            // 6.
            if (pulse.z == 6 || pulse.x == -10) {
                pulse.x = x + (facing == 0 ? 3 : -3);
                pulse.y = y + 2;
            }
            pulse.z++;
            if (pulse.z > 17) {
                pulse.z = 6;
            }
        }
        frame = FarmAvatarData.findFarmObject(unitType).frameData[state][level];
        int rand = GameUtil.nextRandom(100);
        if (rand == 2 && flashTimer <= 0 && state == 0) {
            flashTimer = 8;
        }
        if (flashTimer > 0) {
            // The flash frame counts up as the timer runs down: timer 8 gives frame 2, 5 gives 3,
            // and 2 and 1 give 4. variant, taken after the decrement, runs -6..-9 for timer 7..4
            // and -8..-5 for 3..0.
            frame = (byte) (2 - flashTimer / 3 + 2);			//flash frame
            flashTimer--;
            variant = flashTimer;
            if (variant >= 4) {
                variant = (byte) (4 - flashTimer % 4);
            }

            variant += 5;
            variant = (byte) -variant;
        } else {
            variant = 0;
        }
        super.updateAnimation();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (growthStage == 2) {
            if (pulse.z < 16) {
                g.setColor(LevelWorld.ambientColors[LevelWorld.dayPhase]);
                // Ring is an ellipse z wide and z/2 high centred on the anchor, coloured from
                // LevelWorld.ambientColors for the current dayPhase.
                g.drawRoundRect((pulse.x - pulse.z / 2) * scale, (pulse.y - pulse.z / 4) * scale, pulse.z * scale, pulse.z / 2 * scale, pulse.z * scale, pulse.z * scale);
            }
        }
    }

    public final void onSpawn() {
        target = new Position();
        // Spawns standing on its target: a random field column and one of three rows, 12 below
        // farmStart.
        target.x = FarmScreen.farmStart.x + GameUtil.nextRandom(FarmScreen.fieldWidth - 1) * LevelWorld.cellSize;
        targetX = target.x;
        x = target.x;
        target.y = FarmScreen.farmStart.y + 12 + GameUtil.nextRandom(3) * LevelWorld.cellSize;
        targetY = target.y;
        y = targetY;
    }

    public final void createTarget() {
        target = new Position(FarmScreen.farmStart.x + 30 + GameUtil.nextRandom(FarmScreen.fieldWidth - 2) * LevelWorld.cellSize, FarmScreen.farmStart.y + 12 + GameUtil.nextRandom(3) * LevelWorld.cellSize);
    }

    public final void moveTo(Position target) {
        this.target = new Position(target.x - 10 + GameUtil.nextRandom(20), target.y - 10 + GameUtil.nextRandom(20));
    }

    /**
     * Only states 0 and 1 move, and both become 1; other states stop and return true. A floor
     * destination also stops and returns true, while a non-floor one returns false and sets step
     * speed on each axis that changed.
     */
    public final boolean tryMove(int dx, int dy) {
        if (state == -1) {
            velocityX = 0;
            velocityY = 0;
            return true;
        }
        if (state == 0 || state == 1) {
            state = 1;
        } else {
            velocityX = 0;
            velocityY = 0;
            return true;
        }
        boolean moved = true;
        if (!LevelWorld.isFloor(targetX + dx, targetY + dy)) {
            moved = false;
            if (dx != 0) {
                if (dx > 0) {
                    this.velocityX = step;
                } else {
                    this.velocityX = -step;
                }
            }
            if (dy != 0) {
                if (dy > 0) {
                    this.velocityY = step;
                } else {
                    this.velocityY = -step;
                }
            }
        } else {
            velocityX = 0;
            velocityY = 0;
        }
        return moved;
    }

    public final PanelCell findWork() {
        PanelCell cell;
        cell = (PanelCell) (FarmScreen.feedQueues[zone].elementAt(GameUtil.nextRandom(FarmScreen.feedQueues[zone].size())));
        // Takes a random queued cell for this zone and rejects it when it is floor or its column
        // is nonzero; the queue must be non-empty, which Worker.onPathStart checks before calling.
        if (LevelWorld.isFloor(cell.x, cell.y) || cell.column != 0) {
            return null;
        }
        return cell;
    }
}
