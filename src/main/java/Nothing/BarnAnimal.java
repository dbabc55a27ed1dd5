/*
 * Worker kept in the strip right of the farm's field and pen. On spawn it gets a spot a few cells
 * right of the pen plus a random offset, with y at 72 plus four times nextRandom(24). moveTo picks
 * a random target up and left of a given home, and count tallies every instance built.
 */
package Nothing;

public final class BarnAnimal extends Worker {
    public static Position spawnPos;
    public static int count;

     @Override
     public final void onSpawn() {
        target = new Position();
         // The constructor sets homeRow to 0, so only id 0 takes this branch and starts at a fresh
         // random spot. Others follow onPathStart and fall back to a random spot when that point
         // is not floor.
         if(homeRow == id) {
             target.x = (targetX = (x = (FarmScreen.penWidth + 3) * LevelWorld.cellSize + randomOffset()));
             target.y = (targetY = (y = 72 + (GameUtil.nextRandom(24) << 2)));
        } else {
            onPathStart();
            if(!LevelWorld.isFloor(x, y)) {
                target = new Position((FarmScreen.penWidth + 3) * LevelWorld.cellSize + randomOffset(), 72 + (GameUtil.nextRandom(24) << 2));
            }
             x = (targetX = target.x);
             y = (targetY = target.y);
        }
    }

     private static int randomOffset() {
         // The strip width in cells, times 6, feeds nextRandom, and the result is shifted left by
         // 2. For example, mapWidth 30, fieldWidth 10 and penWidth 5 give nextRandom(60) << 2.
         return GameUtil.nextRandom((LevelWorld.mapWidth - FarmScreen.fieldWidth - FarmScreen.penWidth - 5) * 6) << 2;
    }



     public final void moveTo(Position home) {
         // The new target is offset 48 up and left of home, plus random offsets.
         target = new Position(home.x - 48 + randomOffset(), home.y - 48 + (GameUtil.nextRandom(24) << 2));
    }

     public final void createTarget() {
         super.createTarget();
    }

     public BarnAnimal(int id, byte type, byte unused) {
         super(0, 0, id, type);
         homeRow = 0;
         zone = 0;
         count++;
    }
}
