/*
 * A moving farm unit steered by static state shared by every instance. While visiting a farm that
 * is not the player's, it chases the player and shows a dialog once near. Otherwise it wanders,
 * and while attacking it walks to homePosition, where coming within 18 units ends the attack and
 * calls FarmScreen.rewardItem with targetSlot. A targetSlot of -1 turns attacking off on each
 * step.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

public final class FarmerSprite extends MovingUnit
{

    public static boolean visiting;
    public static boolean greeted;
    public static Position homePosition;
    public static byte spawnCount;
    public static short targetSlot;

    public FarmerSprite()
    {

        super();

    }

    /**
     * Only this constructor counts up spawnCount; the no-argument one does not.
     */
    public FarmerSprite(final int id, final byte type)
    {

        super(0, 0, id, type);

        ++FarmerSprite.spawnCount;

    }

    public final void randomizePosition()
    {

        // x starts 3 cells past the pen plus a random offset shifted left by 2, a multiple of 4; y
        // is 48 plus a multiple of 4.
        final int span = LevelWorld.mapWidth - FarmScreen.fieldWidth - FarmScreen.penWidth - 5;
        this.setPosition((FarmScreen.penWidth + 3) * LevelWorld.cellSize + (GameUtil.nextRandom(span * 6) << 2), 48 + (GameUtil
                .nextRandom(30) << 2));

    }

    public final void onStep()
    {

        if (FarmerSprite.visiting && FarmScreen.farmId != GameMidlet.player.id)
        {
            if (this.step < 3)
            {
                this.resetMovement();
            }
            // greeted is static, so only the first sprite to come within 24 units on both axes
            // opens the dialog, and no other does until greeted is reset.
            if (!FarmerSprite.greeted && GameUtil.abs(GameMidlet.player.x - this.x) <= 24 && GameUtil.abs(GameMidlet.player.y - this.y) <= 24)
            {
                FarmerSprite.greeted = true;
                Game.showDialog(Strings.arrestedWhileHound, new ReloadFarmAction(this));
                Game.popup.startTimer(20);
            }
        }
        if (FarmerSprite.targetSlot == -1)
        {
            this.attacking = false;
            return;
        }
        // A frozen sprite turns to attacking on its next step.
        if (this.frozen && !this.attacking)
        {
            this.attacking = true;
            return;
        }

    }

    public final void onPathStart()
    {

        this.target = new Position();
        this.createTarget();

    }

    public final void createTarget()
    {

        // When chasing the player, step is 8 if health is above 20 percent and the sprite is not
        // frozen, otherwise 6.
        if (FarmerSprite.visiting && FarmScreen.farmId != GameMidlet.player.id)
        {
            if (this.healthPercent > 20 && !this.frozen)
            {
                this.step = 8;
            }
            else
            {
                this.step = 6;
            }
            this.target = new Position(GameMidlet.player.x, GameMidlet.player.y);
            return;
        }
        if (this.attacking)
        {
            this.step = 2;
            this.target = FarmerSprite.homePosition;
            return;
        }
        // Wander target: x from 288 and y from 24, each plus a random multiple of 4.
        this.target = new Position(288 + (GameUtil.nextRandom(126) << 2), 24 + (GameUtil.nextRandom(36) << 2));

    }

    public final void resetMovement()
    {

        if (!this.attacking && GameUtil.randomBelow(2) == 0)
        {
            this.delayTicks = 200;
        }
        // Reaching home while attacking ends the attack, unfreezes the sprite, pauses it for 200
        // ticks and grants the reward for targetSlot.
        if (this.attacking && GameUtil.distance(FarmerSprite.homePosition.x, FarmerSprite.homePosition.y, this.x, this.y) < 18)
        {
            this.attacking = false;
            this.frozen = false;
            this.delayTicks = 200;
            FarmScreen.getInstance();
            FarmScreen.rewardItem(FarmerSprite.targetSlot, this.id);
        }
        super.resetMovement();
        // Cleared after super.resetMovement, so it overrides any delay set above or by the
        // superclass while chasing.
        if (FarmerSprite.visiting && FarmScreen.farmId != GameMidlet.player.id)
        {
            this.delayTicks = 0;
        }

    }

    static
    {

        FarmerSprite.visiting = false;
        FarmerSprite.greeted = false;
        FarmerSprite.homePosition = null;
        FarmerSprite.spawnCount = 0;
        FarmerSprite.targetSlot = -1;

    }
}
