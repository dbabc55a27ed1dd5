package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

/**
 * A wandering unit that repeatedly waits, picks a target and walks toward it in a straight line.
 */
public class MovingUnit extends Walker {
    public Position target;
    public int distanceToTarget;
    public int angle;
    public int level3 = 0;
    public byte unitType;
    public byte variant;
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
        this.defaultState = 0;
        this.state = 0;
        this.id = id;
        this.level3 = 0;
        this.radius = 4;
        this.velocityY = this.radius;
        this.step = 1;
        this.unitType = type;
        // level is the 12-step animation counter. A random start keeps units from animating in
        // step.
        this.level = Nothing.GameUtil.nextRandom(12);
    }

    public boolean[] arrowVisible = new boolean[2];
    public byte frame;

    public void paint(Graphics g) {
        // Skipped when it is more than 30 px left or right of the camera view.
        if ((this.x * scale + 30 < Nothing.Camera.getInstance().x) || (this.x * scale - 30 > Nothing.Camera.getInstance().x + Game.screenWidth))
            return;
        UnitData data;
        ImageFrame tile;
        // A frameIndex of -1 means the strip image is not available.
        if ((tile = ItemTable.find((data = FarmAvatarData.findFarmObject(this.unitType)).stageImageIds[this.level3])).frameIndex == -1) {
            return;
        }
        // Computed once: strip height divided by frame count, so a 96-px strip with 4 frames gives
        // 24.
        if (this.height == 0) this.height = ((short) (tile.height / data.category));
        if (this.type != 7) this.frame = data.frameData[this.state][this.level];
        // Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP.
        g.drawRegion(tile.image, 0, this.frame * this.height, tile.width, this.height, this.defaultState, this.x * scale, this.y * scale + this.variant, data.rarity != 4 ? 33 : 17);
        super.paint(g);
        MovingUnit miniMob = this;
        int i = this.height + 2;
        // Selected unit: arrows, health bar and remaining time
        if (Nothing.Sprite.world.selectedUnit == miniMob) {
            if (miniMob.type == 7) i = 10;
            // Both bars grow 5 px wider per level3.
            int j = miniMob.level3 * 5;
            if (miniMob.arrowVisible[0])
                FarmScreen.iBSprite.drawFrame(0, (miniMob.x - 10) * scale, (miniMob.y - i - 22 + miniMob.variant) * scale, 0, 3, g);
            if (miniMob.arrowVisible[1])
                FarmScreen.iBSprite.drawFrame(1, (miniMob.x + 10) * scale, (miniMob.y - i - 22 + miniMob.variant) * scale, 0, 3, g);
            MenuPanel.fillBox((miniMob.x - 10 - j / 2) * scale, (miniMob.y - i - 18 + miniMob.variant) * scale, (j + 22) * scale, 4 * scale, 1, g);
            // The fill width scales with healthPercent. At 50% with level3 0 it is 10 of 20. 65280
            // is 0x00FF00, green.
            MenuPanel.fillBox((miniMob.x - 9 - j / 2) * scale, (miniMob.y - i - 17 + miniMob.variant) * scale, miniMob.healthPercent * (j + 20) / 100 * scale, 2 * scale, 65280, g);
            // Remaining seconds are price*60 minus timeUsed, shown as minutes:seconds with no zero
            // padding, so 125 shows as 2:5.
            int k = FarmAvatarData.findFarmObject(miniMob.unitType).price * 60 - miniMob.timeUsed;
            if (miniMob.timeUsed <= FarmAvatarData.findFarmObject(miniMob.unitType).price * 60)
                Game.timerFont.drawString(g, k / 60 + ":" + (k - k / 60 * 60), miniMob.x * scale, (miniMob.y - i - 13 + miniMob.variant) * scale, 2);
        }
    }

    public int cooldown = 0;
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
                // This runs at each new cycle while the unit is not walking. Only a roll of 2
                // picks a facing; any other roll becomes state 0.
                this.state = ((byte) GameUtil.nextRandom(5 + 5 * (this.unitType - 50)));
                if (this.state == 2) {
                    this.defaultState = ((byte) GameUtil.randomPick(0, MOVE_STATE));
                }else{
                    this.state = 0;
                }
            }
            if (this.delayTicks > 0) {
                this.delayTicks -= 1;
                return;
            }
            onPathStart();
            // Faces right when the target is to the right, otherwise uses the mirrored MOVE_STATE.
            if (this.target.x > this.x) this.defaultState = 0;
            else this.defaultState = MOVE_STATE;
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

    /**
     * Trig values are scaled by 1024, hence the shift by 10. When tryMove returns true the unit
     * may slide along a wall, then it stops.
     */
    public void moveTowardTarget() {
        int i, j;
        i = this.step * (this.stepCount * GameUtil.cos(GameUtil.normalizeAngle(this.angle)) >> 10);
        j = -this.step * (this.stepCount * GameUtil.sin(GameUtil.normalizeAngle(this.angle))) >> 10;
        if (tryMove(i, j)) {
            if (tryWallSlide(i, j)) {
                this.x += this.velocityX;
                this.y += this.velocityY;
            }
            resetMovement();
            return;
        }
        // Position is recomputed from the path start each step rather than accumulated, so
        // rounding does not build up.
        this.x = (this.targetX + i);
        this.y = (this.targetY + j);
        int k = GameUtil.distance(this.targetX, this.targetY, this.x, this.y);
        this.stepCount++;
        // Walking stops once the unit passes the target distance.
        if (k > this.distanceToTarget) resetMovement();
    }

    public void computeTargetDistance() {
        this.distanceToTarget = GameUtil.distance(this.x, this.y, this.target.x, this.target.y);
        this.angle = GameUtil.atan2Angle(this.target.x - this.x, -(this.target.y - this.y));
    }

    public void createTarget() {
        // Coordinates are multiples of 4, up to 24 times the map size less 4.
        this.target = new Position(GameUtil.nextRandom(Nothing.Sprite.world.mapWidth * 6) << 2, GameUtil.nextRandom(Nothing.Sprite.world.mapHeight * 6) << 2);
    }

    /**
     * The current spot becomes the start of the next path.
     */
    public void resetMovement() {
        this.state = 0;
        this.targetX = this.x;
        this.targetY = this.y;
        this.velocityX = 0;
        this.velocityY = 0;
        this.stepCount = 0;
    }
}
