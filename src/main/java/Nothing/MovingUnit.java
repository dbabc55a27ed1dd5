/*
 * A farm creature that idles and then walks in a straight line to a target. Each updateAnimation
 * call advances the 12-step frame counter level and rolls a new idle state at the start of each
 * cycle. Once delayTicks runs out, it turns toward target, measures the distance and switches to
 * state 1. In state 1, moveTowardTarget places the unit along the line from its start point until
 * resetMovement returns it to state 0. paint draws the current frame and, when this is the world's
 * selected unit, its status markers.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

public class MovingUnit extends Walker {
    /**
     * Destination; it must be set, for example by createTarget, before the first walk starts.
     */
    public Position target;
    public int distanceToTarget;
    public int angle;
    public int growthStage = 0;
    public byte unitType;
    public byte variant;
    /**
     * Idle calls left before the next walk begins.
     */
    public int delayTicks;
    public boolean attacking = false;
    public int timeUsed;
    public int healthPercent;
    public boolean frozen;
    public int stepCount;

    public MovingUnit() {
        this.type = 2;
    }

    public void onSpawn() {
    }

    public MovingUnit(int x, int y, int id, byte type) {
        super();
        this.label = FarmAvatarData.findFarmObject(type).description;
        this.type = 2;
        setPosition(x, y);
        this.facing = 0;
        this.state = 0;
        this.id = id;
        this.growthStage = 0;
        this.radius = 4;
        this.velocityY = this.radius;
        this.step = 1;
        this.unitType = type;
        // Random start in the frame cycle; level also picks the frame column in paint.
        this.level = Nothing.GameUtil.nextRandom(12);
    }

    public boolean[] arrowVisible = new boolean[2];
    public byte frame;

    public void paint(Graphics g) {
        if ((this.x * scale + 30 < Nothing.Camera.getInstance().x) || (this.x * scale - 30 > Nothing.Camera.getInstance().x + Game.screenWidth))
            return;
        UnitData data;
        ImageFrame tile;
        if ((tile = ItemTable.find((data = FarmAvatarData.findFarmObject(this.unitType)).stageImageIds[this.growthStage])).frameIndex == -1) {
            return;
        }
        // Frame height is computed once, as the strip's height divided by data.category; each
        // frame sits at frame * height.
        if (this.height == 0) this.height = ((short) (tile.height / data.category));
        if (this.type != 7) this.frame = data.frameData[this.state][this.level];
        // Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP; 17 is used for rarity 4.
        g.drawRegion(tile.image, 0, this.frame * this.height, tile.width, this.height, this.facing, this.x * scale, this.y * scale + this.variant, data.rarity != 4 ? 33 : 17);
        super.paint(g);
        int headGap = this.height + 2;
        // Selected unit: arrows, health bar and remaining time
        if (Nothing.Sprite.world.selectedUnit == this) {
            if (this.type == 7) headGap = 10;
            // Both bars grow 5 px wider per growthStage.
            int extraWidth = this.growthStage * 5;
            if (this.arrowVisible[0])
                FarmScreen.iBSprite.drawFrame(0, (this.x - 10) * scale, (this.y - headGap - 22 + this.variant) * scale, 0, 3, g);
            if (this.arrowVisible[1])
                FarmScreen.iBSprite.drawFrame(1, (this.x + 10) * scale, (this.y - headGap - 22 + this.variant) * scale, 0, 3, g);
            MenuPanel.fillBox((this.x - 10 - extraWidth / 2) * scale, (this.y - headGap - 18 + this.variant) * scale, (extraWidth + 22) * scale, 4 * scale, 1, g);
            // The fill width scales with healthPercent. At 50% with growthStage 0 it is 10 of 20. 65280
            // is 0x00FF00, green.
            MenuPanel.fillBox((this.x - 9 - extraWidth / 2) * scale, (this.y - headGap - 17 + this.variant) * scale, this.healthPercent * (extraWidth + 20) / 100 * scale, 2 * scale, 65280, g);
            // Remaining time is price minutes in seconds less timeUsed, shown as minutes:seconds:
            // price 2 and timeUsed 45 give 75, drawn as 1:15.
            int secondsLeft = FarmAvatarData.findFarmObject(this.unitType).price * 60 - this.timeUsed;
            if (this.timeUsed <= FarmAvatarData.findFarmObject(this.unitType).price * 60)
                Game.timerFont.drawString(g, secondsLeft / 60 + ":" + (secondsLeft - secondsLeft / 60 * 60), this.x * scale, (this.y - headGap - 13 + this.variant) * scale, 2);
        }
    }

    public int cooldown = 0;
    /**
     * Setting paused needs pauseStartTime set to the current getTicks, or the pause may end at
     * once.
     */
    public boolean paused = false;
    public int pauseStartTime = 0;

    /**
     * While paused nothing animates, until getTicks has moved more than 10 past pauseStartTime.
     */
    public void updateAnimation() {
        if (paused) {
            if (Game.getTicks() - pauseStartTime > 10) {
                paused = false;
            }
            return;
        }
        this.level++;
        if (this.level >= 12) this.level = 0;
        onStep();
        if (this.state != 1) {
            if (this.level == 0) {
                // Only a roll of 2 is kept, with a random facing; any other roll becomes 0.
                this.state = ((byte) GameUtil.nextRandom(5 + 5 * (this.unitType - 50)));
                if (this.state == 2) {
                    this.facing = ((byte) GameUtil.randomPick(0, FACING_LEFT));
                }else{
                    this.state = 0;
                }
            }
            if (this.delayTicks > 0) {
                this.delayTicks -= 1;
                return;
            }
            onPathStart();
            // Faces right when the target is to the right, otherwise uses the mirrored FACING_LEFT.
            if (this.target.x > this.x) this.facing = 0;
            else this.facing = FACING_LEFT;
            computeTargetDistance();
            this.state = 1;
        } else {
            moveTowardTarget();
        }
        super.updateAnimation();
    }

    public void onPathStart() {
    }

    public void onStep() {
    }

    public void moveTowardTarget() {
        int dx, dy;
        // Position is the start point (targetX, targetY) plus stepCount steps along angle, shifted
        // right by 10, so it is recomputed from the start on each call rather than accumulated. y
        // is negated to match the angle, which computeTargetDistance builds from -(dy).
        dx = this.step * (this.stepCount * GameUtil.cos(GameUtil.normalizeAngle(this.angle)) >> 10);
        dy = -this.step * (this.stepCount * GameUtil.sin(GameUtil.normalizeAngle(this.angle))) >> 10;
        // A true from tryMove ends the walk. If tryWallSlide is also true, the unit first shifts
        // by its velocity.
        if (tryMove(dx, dy)) {
            if (tryWallSlide(dx, dy)) {
                this.x += this.velocityX;
                this.y += this.velocityY;
            }
            resetMovement();
            return;
        }
        this.x = (this.targetX + dx);
        this.y = (this.targetY + dy);
        int distance = GameUtil.distance(this.targetX, this.targetY, this.x, this.y);
        this.stepCount++;
        // Stops once the distance from the start exceeds distanceToTarget.
        if (distance > this.distanceToTarget) resetMovement();
    }

    public void computeTargetDistance() {
        this.distanceToTarget = GameUtil.distance(this.x, this.y, this.target.x, this.target.y);
        this.angle = GameUtil.atan2Angle(this.target.x - this.x, -(this.target.y - this.y));
    }

    public void createTarget() {
        // Coordinates come from nextRandom over six times the map size, shifted left by 2, so both
        // are multiples of 4.
        this.target = new Position(GameUtil.nextRandom(Nothing.Sprite.world.mapWidth * 6) << 2, GameUtil.nextRandom(Nothing.Sprite.world.mapHeight * 6) << 2);
    }

    public void resetMovement() {
        this.state = 0;
        // The current spot becomes the start point for the next walk's position formula.
        this.targetX = this.x;
        this.targetY = this.y;
        this.velocityX = 0;
        this.velocityY = 0;
        this.stepCount = 0;
    }
}
