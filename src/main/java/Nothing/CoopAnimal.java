/*
 * Pen animal whose static fields are shared by every instance: each construction bumps spawnCount,
 * and onSpawn and onPathStart pick random spots in the pen laid out from FarmScreen.farmEnd and
 * penWidth, in steps of 4. Once a frozen animal sees targetIndex set, it turns to attacking and
 * heads for playerPos. resetMovement then clears both flags and calls FarmScreen.rewardItem when
 * it is within 20 by 15 units of the player.
 */
package Nothing;

public final class CoopAnimal extends MovingUnit {

    public static Position playerPos;
    public static Position homePoint;
    public static byte spawnCount = 0;
    public static byte maxSpawn = 5;
    public static short targetIndex = -1;

    public CoopAnimal() {
    }

    public CoopAnimal(int id, byte type) {
        super(0, 0, id, type);
        spawnCount++;
    }

    public final void onSpawn() {
        setPosition(FarmScreen.farmEnd.x + 48 + (GameUtil.nextRandom(6 * (FarmScreen.penWidth - 2)) << 2), FarmScreen.farmEnd.y + 24 + (GameUtil.nextRandom(12) << 2));
    }

    public final void onPathStart() {
        target = new Position();
        
        if (!attacking) {
            target = new Position(FarmScreen.farmEnd.x + 12 + (GameUtil.nextRandom(FarmScreen.penWidth * 6) << 2), FarmScreen.farmEnd.y + 12 + (GameUtil.nextRandom(18) << 2));
        } else {
            target = playerPos;
        }
    }

    public final void onStep() {
        if (frozen && !attacking) {
            if (targetIndex != -1) {
                attacking = true;
            }
        }
    }

    public final void resetMovement() {
        super.resetMovement();
        if (attacking && GameUtil.abs(playerPos.x - x) < 20 && GameUtil.abs(playerPos.y - y) < 15) {
            attacking = false;
            frozen = false;
            FarmScreen.getInstance();
            FarmScreen.rewardItem(targetIndex, id);
        }
        // Delay rises by 50 for each type above 50: unitType 52 gives 100 + 100 = 200.
        delayTicks = 100 + 50 * (unitType - 50);
    }
}
