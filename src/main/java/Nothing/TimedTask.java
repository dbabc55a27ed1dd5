package Nothing;

/**
 * A periodic emitter of AnimSprites (packet -84), kept in LevelWorld.timers: every period ticks
 * it spawns packed sprite spriteId into list listType, at a fixed point or following unit ownerId.
 */
public final class TimedTask {
   public short spriteId;
   /** 0 units (follows ownerId), 1 effects, 2 midEffects, 3 topEffects. */
   public byte listType;
   /**
    * Only used when listType is 0; the other lists emit at x and y.
    */
   public int ownerId;
   public short x;
   public short y;
   /** Counts up to period; starts at period so the first update emits. */
   public int tick;
   public int period;
   /** Number of emissions, -1 forever. */
   public short lifetime;
   /** 0 fixed, 1 random within radius, 2 offset tables. */
   public byte motion;
   /**
    * Only used when motion is 1.
    */
   public short radius;
   /**
    * offsetXs and offsetYs are parallel tables, used when motion is 2.
    */
   public short[] offsetXs;
   public short[] offsetYs;
   public int elapsed;
   public int frameIndex;
}
